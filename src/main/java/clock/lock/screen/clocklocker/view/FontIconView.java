/*
 * Loads the typeface of a text view from a .ttf file in the app assets. The file is named by the
 * iconFont attribute or a constructor argument, and defaults to icomoon when neither is given.
 * Each new view loads the file again through loadTypeface.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class FontIconView extends AppCompatTextView {

    private static Map<String, Bitmap> glyphCache = new HashMap<>();


    public FontIconView(Context context) {
        super(context);
        loadTypeface(context, "icomoon");
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontIconView, 0, 0);
        try {
            // The iconFont attribute. It is null when the attribute is unset, and loadTypeface
            // then falls back.
            String fontName = array.getString(R.styleable.FontIconView_iconFont);
            loadTypeface(context, fontName);
        } finally {
            array.recycle();
        }
    }

    public FontIconView(Context context, String font) {
        super(context);
        loadTypeface(context, font);
    }

    private void loadTypeface(Context context, String font) {
        // A null name falls back to icomoon, which becomes the asset path icomoon.ttf;
        // Typeface.createFromAsset throws if no such asset exists.
        font = (font == null ? "icomoon" : font);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
        this.setTypeface(tf);
    }

}
