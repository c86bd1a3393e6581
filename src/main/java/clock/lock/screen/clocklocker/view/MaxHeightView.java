/*
 * Caps a FrameLayout's own measured height at maxHeight. maxHeight starts from a default built
 * from the screen height in 56 dp steps, and the maxHeightDimen attribute can replace it.
 * clampMaxHeight then limits it to heightRatio times the display height, and onMeasure applies the
 * cap before FrameLayout measures the children.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;
import unnamed.DensityUtil;

public class MaxHeightView extends FrameLayout {
    private final float stepHeight = Math.abs(DensityUtil.dp2px(56.0f));
    /**
     * The default is the screen height less 196 dp, rounded down to whole steps, plus half a step.
     * With DensityUtil.screenHeight 1920, dp2px(196.0f) 588 and a step of 168: (1920 - 588) / 168
     * = 7.93, floored to 7, gives 7 × 168 + 84 = 1260.
     */
    private final float defaultMaxHeight = (((float) ((int) ((Math.abs(DensityUtil.screenHeight) - Math.abs(DensityUtil.dp2px(196.0f))) / stepHeight))) * stepHeight) + (stepHeight / 2.0f);
    private float heightRatio = 1.0f;
    private float maxHeight = this.defaultMaxHeight;

    public MaxHeightView(Context context) {
        super(context);
        clampMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read before clamping, because the clamp uses both the ratio and
        // the dimension.
        readAttributes(context, attrs);
        clampMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        clampMaxHeight();
    }

    private int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * A value of 0 or less is replaced by the ratio bound. For example, ratio 0.5 on a 1920 px
     * display gives 960, which also caps a default of 1260.
     */
    private void clampMaxHeight() {
        if (this.maxHeight <= 0.0f) {
            this.maxHeight = this.heightRatio * ((float) getScreenHeight(getContext()));
        } else {
            this.maxHeight = Math.min(this.maxHeight, this.heightRatio * ((float) getScreenHeight(getContext())));
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        int attrCount = typedArray.getIndexCount();
        // Only attributes actually set in the layout are visited, so unset ones keep their field
        // defaults.
        for (int i = 0; i < attrCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.MaxHeightView_maxHeightRatio) {
                this.heightRatio = typedArray.getFloat(attr, 1.0f);
            } else if (attr == R.styleable.MaxHeightView_maxHeightDimen) {
                this.maxHeight = typedArray.getDimension(attr, this.defaultMaxHeight);
            }
        }
        typedArray.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The size is capped in every mode.
        if (mode == MeasureSpec.AT_MOST && heightSize > this.maxHeight) {
            heightSize = (int) this.maxHeight;
        }
        if (mode == MeasureSpec.UNSPECIFIED && heightSize > this.maxHeight) {
            heightSize = (int) this.maxHeight;
        }
        if (mode == MeasureSpec.EXACTLY && heightSize > this.maxHeight) {
            heightSize = (int) this.maxHeight;
        }
        // The capped size keeps the parent's mode, so EXACTLY 2000 with a 1260 cap becomes EXACTLY
        // 1260.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, mode));
    }
}
