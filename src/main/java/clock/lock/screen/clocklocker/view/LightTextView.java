/*
 * Paints a text view's glyphs with a horizontal gradient, dim at both ends and bright in the
 * middle, that slides across the text as a moving shine. The shader is built once the width is
 * known, either in onSizeChanged or in setTextColor. Each onDraw then moves it by a tenth of the
 * width and schedules the next frame 100 ms later.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class LightTextView extends AppCompatTextView {

    private int textWidth = 0;
    private int offset = 0;
    private boolean animating = true;
    private Paint textPaint;
    private Matrix gradientMatrix;
    private LinearGradient gradient;

    private int startColor = 0x64ffffff;
    private int midColor = 0xffffffff;

    public LightTextView(Context context) {
        this(context, null);
    }

    public LightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateGradient() {
        // This runs only while no width is stored, so a later size change keeps the first width
        // and shader.
        if (textWidth == 0) {
            textWidth = getMeasuredWidth();
            if (textWidth > 0) {
                textPaint = getPaint();
                // The gradient spans -textWidth to 0, so at offset 0 its bright middle lies half a
                // width left of x = 0. CLAMP paints startColor beyond both ends.
                gradient = new LinearGradient(-textWidth, 0, 0, 0,
                        new int[]{startColor, midColor,
                                startColor}, new float[]{0, 0.5f, 1},
                        Shader.TileMode.CLAMP);
                textPaint.setShader(gradient);
                gradientMatrix = new Matrix();
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating) {
            if (gradientMatrix != null) {
                // With a width of 200 the step is 20, and once the offset passes 400 it restarts
                // at -200, so one sweep takes about 30 frames or 3 s.
                offset += textWidth / 10;
                if (offset > textWidth * 2) {
                    offset = -textWidth;
                    postInvalidate();
                } else {
                    gradientMatrix.setTranslate(offset, 0);
                    gradient.setLocalMatrix(gradientMatrix);
                    postInvalidateDelayed(100);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }

    /**
     * The new colors apply at once if the view is measured; otherwise only the colors are stored,
     * and updateGradient uses them on the first size change.
     */
    public void setTextColor(int startColor, int midColor) {
        this.startColor = startColor;
        this.midColor = midColor;

        textWidth = getMeasuredWidth();
        if (textWidth > 0) {
            textPaint = getPaint();
            gradient = new LinearGradient(-textWidth, 0, 0, 0,
                    new int[]{startColor, midColor, startColor}, new float[]{0, 0.5f, 1},
                    Shader.TileMode.CLAMP);
            textPaint.setShader(gradient);
            gradientMatrix = new Matrix();
        }
    }
}
