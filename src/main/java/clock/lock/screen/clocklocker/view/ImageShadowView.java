/*
 * Draws a blurred black shadow rectangle behind an image view's picture, then the image itself.
 * onDraw works out where the drawable lands inside the padding when scaled to fit, and insets the
 * rectangle on the axis with leftover room. The left padding leaves space for the blur.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ImageShadowView extends AppCompatImageView {

    private Paint shadowPaint;

    public ImageShadowView(Context context) {
        this(context, null);
    }

    public ImageShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);

        // Software rendering is used because, on many Android versions, hardware rendering does
        // not draw setShadowLayer on shapes such as rectangles.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at -1 shrinks the rectangle by 1 px per side, and without a drawable it stays
        // at that size, just inside the padding.
        int diffX = -1;
        int diffY = -1;
        if (getDrawable() != null) {
            int dw = getDrawable().getIntrinsicWidth();
            int dh = getDrawable().getIntrinsicHeight();
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();

            // Example: a 100x200 drawable in a 200x200 view gives scaleX 0.5 and scaleY 1, so
            // diffX = (100/1 - 200)/2 - 1 = -51. The rect then shrinks 51 px per side to the
            // image width.
            float scaleX = (float) dw / vw;
            float scaleY = (float) dh / vh;

            // The axis with the smaller ratio has leftover room once the image is fitted, so only
            // that axis is inset and the other keeps -1.
            if (scaleX < scaleY) {
                if (0.0F != scaleY) {
                    diffX = (int) ((dw / scaleY - vw) / 2f) - 1;
                }
            } else {
                if (0.0F != scaleX) {
                    diffY = (int) ((dh / scaleX - vh) / 2f) - 1;
                }
            }
        }

        // The blur radius is the left padding minus 2, so 10 px of padding gives an 8 px blur,
        // with no x or y offset.
        shadowPaint.setShadowLayer(getPaddingLeft() - 2, 0, 0, 0x99000000);
        canvas.drawRect(getPaddingLeft() - diffX, getPaddingTop() - diffY, getWidth() - getPaddingRight() + diffX,
                getHeight() - getPaddingBottom() + diffY, shadowPaint);

        super.onDraw(canvas);
    }

}
