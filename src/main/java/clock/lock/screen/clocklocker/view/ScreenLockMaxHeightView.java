/*
 * A frame layout that caps its own measured height. The cap starts at a default of three and a
 * half 64dp units plus 24dp (248dp in pixels). A layout attribute can replace it, and it is then
 * limited by a ratio of the screen height. The limit is fixed once in the constructor, and
 * onMeasure shrinks any larger height spec to it.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import unnamed.DensityUtil;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class ScreenLockMaxHeightView extends FrameLayout {
  private final float unitSize = Math.abs(DensityUtil.dp2px(64f));
  private final float defaultMaxHeight = unitSize * 3f
                                       + unitSize / 2
                                       + Math.abs(DensityUtil.dp2px(24f));

  private float maxHeight;
  private float heightRatio;

  private int getScreenHeight(Context ctx) {
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay().getHeight();
  }

  /**
   * A non-positive maxHeight falls back to ratio times screen height; otherwise the smaller value
   * wins. For example, with a screen of 2000px, a ratio of 0.5 and a maxHeight of 700, the result
   * stays 700, while a maxHeight of 0 becomes 1000.
   */
  private void clampMaxHeight() {
    if (maxHeight <= 0) {
      maxHeight = heightRatio * getScreenHeight(getContext());
    } else {
      maxHeight = Math.min(maxHeight, heightRatio * getScreenHeight(getContext()));
    }
  }

  /**
   * Reads no attributes, so only the default and the full screen height apply.
   */
  public ScreenLockMaxHeightView(Context context) {
    super(context);
    heightRatio = 1f;
    maxHeight = defaultMaxHeight;
    clampMaxHeight();
  }

  public ScreenLockMaxHeightView(Context context, AttributeSet attrs) {
    super(context, attrs);
    heightRatio = 1f;
    maxHeight = defaultMaxHeight;
    readAttributes(context, attrs);
    clampMaxHeight();
  }

  public ScreenLockMaxHeightView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    heightRatio = 1f;
    maxHeight = defaultMaxHeight;
    readAttributes(context, attrs);
    clampMaxHeight();
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
    int n = a.getIndexCount();
    for (int i = 0; i < n; ++i) {
      int attr = a.getIndex(i);
      // A missing ratio falls back to 1. A dimension attribute replaces the default entirely
      // before clamping.
      if (attr == R.styleable.MaxHeightView_maxHeightRatio)
        heightRatio = a.getFloat(attr, 1f);
      else if (attr == R.styleable.MaxHeightView_maxHeightDimen)
        maxHeight = a.getDimension(attr, defaultMaxHeight);
    }
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // In every mode, a size above the limit is truncated to the integer limit. The mode itself is
    // kept, so an EXACTLY spec stays exact at the smaller size.
    if (mode == MeasureSpec.EXACTLY && !(heightSize <= maxHeight))
      heightSize = (int) maxHeight;
    if (mode == MeasureSpec.UNSPECIFIED && !(heightSize <= maxHeight))
      heightSize = (int) maxHeight;
    if (mode == MeasureSpec.AT_MOST && !(heightSize <= maxHeight))
      heightSize = (int) maxHeight;
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, mode);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
