/*
 * Creates a FloatToast whose window holds an inflated transparent container view, shown for the
 * given duration.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import clock.lock.screen.clocklocker.view.ViewContainer;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class TransparentFloatToast extends FloatToast {

    public TransparentFloatToast(Context context) {
        super(context);
    }

    public static TransparentFloatToast makeText(Context context, CharSequence text, long duration) {
        TransparentFloatToast result = new TransparentFloatToast(context);
        // The view is inflated without a parent, so handleShow can add it directly to the window.
        ViewContainer transparentView = (ViewContainer) LayoutInflater.from(context).inflate(R.layout.layout_transparent_float, null);
        transparentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtil.e("TransparentFloatView", "KEYCODE_BACK");
                }
                // Returning false leaves the back key to normal handling; the key press is only
                // logged.
                return false;
            }
        });
        result.view = transparentView;
        result.duration = duration;
        return result;
    }

    @Override
    protected void init(Context context) {
        // This override runs inside the FloatToast constructor, and the base init sets the shared
        // params first.
        super.init(context);

        this.layoutParams.windowAnimations = R.style.Transparent;
        this.layoutParams.flags = 0;
    }

}
