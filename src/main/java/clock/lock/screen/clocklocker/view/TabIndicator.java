/*
 * Lays out tab children, colors the selected tab's text and draws a filled rounded indicator
 * rectangle behind them. Construction reads the colors and tab count from attributes and builds
 * the paint. onFinishInflate tags each child with its index and attaches one shared click handler.
 * A click reports that index to the listener and then recolors the tabs. Each layout pass
 * re-records the child bounds into tabBounds.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class TabIndicator extends LinearLayout {

  private Interpolator decelerateInterpolator = new DecelerateInterpolator();
  private Interpolator accelerateInterpolator = new AccelerateInterpolator();
  /**
   * Rebuilt on every layout with exactly tabCount entries, whatever the number of children.
   */
  private List<TabBounds> tabBounds = new ArrayList<>();
  private RectF indicatorRect = new RectF();
  private float indicatorRadius;
  private Paint indicatorPaint;

  private int indicatorColor;
  private int selectedTextColor;
  private int unselectedTextColor;
  private int indicatorSize;
  private int indicatorPadding;
  /**
   * Defaults to 3 when absent or negative; 0 is kept.
   */
  private int tabCount;

  private List<TextView> tabViews;
  private TabClickHandler tabClickHandler;
  private OnTabClickListener tabClickListener;
  /**
   * Becomes false as soon as any child is not a TextView, which turns off recoloring for every
   * tab.
   */
  private boolean tabsValid;

  /**
   * Holds one child's edges in the parent's coordinates, as returned by getLeft and related
   * methods.
   */
  class TabBounds {
    public int left;
    public int top;

    public int right;
    public int bottom;
  }

  /**
   * Shared by all children. It relies on the Integer tag set in onFinishInflate to know which tab
   * was clicked.
   */
  class TabClickHandler implements View.OnClickListener {
    private TabClickHandler() {}

    @Override
    public void onClick(View view) {
      int index = (Integer) view.getTag();
      if (tabClickListener != null)
        tabClickListener.onTabClick(index);

      // The listener runs before the colors change.
      setTextColor(index);
    }
  }

  public interface OnTabClickListener {
    void onTabClick(int index);
  }

  public TabIndicator(Context context) {
    this(context, null);
  }

  public TabIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(attrs);
  }

  /**
   * Iterates over tabCount rather than the child count, so an index with no child keeps all-zero
   * bounds. For example, a tabCount of 3 with two children leaves the third entry at (0,0,0,0).
   */
  private void updateTabBounds() {
    tabBounds.clear();
    int count = tabCount;
    for (int i = 0; i < count; ++i) {
      TabBounds b = new TabBounds();
      View child = getChildAt(i);
      if (child != null) {
        b.left = child.getLeft();
        b.top = child.getTop();
        b.right = child.getRight();
        b.bottom = child.getBottom();
      }
      tabBounds.add(b);
    }
  }

  private void readAttributes(final AttributeSet attrs) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabIndicator);
    tabCount = a.getInteger(R.styleable.TabIndicator_indicatorTabCount, 3);

    selectedTextColor = a.getColor(R.styleable.TabIndicator_indicatorSelectedTextColor, Color.WHITE);
    unselectedTextColor = a.getColor(R.styleable.TabIndicator_indicatorUnselectedTextColor, Color.GRAY);
    indicatorColor = a.getColor(R.styleable.TabIndicator_indicatorBarColor, Color.GRAY);

    tabCount = tabCount < 0 ? 3 : tabCount;
    tabViews = new ArrayList<>();
    tabClickHandler = new TabClickHandler();

    indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    indicatorPaint.setColor(indicatorColor);
    indicatorPaint.setStyle(Paint.Style.FILL);

    // These are fixed dp values and are not read from attributes.
    indicatorPadding = DensityUtil.dp2px(12f);
    indicatorSize = DensityUtil.dp2px(32f);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    canvas.save();
    // Drawn before super.dispatchDraw so that the children paint on top of the indicator.
    canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    canvas.restore();
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    final int childCount = getChildCount();
    // Reset on each inflate and cleared only by the catch block below.
    tabsValid = true;
    if (childCount != 0) {
      for (int i = 0; i < childCount; ++i) {
        try {
          // The cast throws for a non-TextView child. The catch still tags that child and wires
          // its click, but leaves it out of tabViews.
          TextView child = (TextView) getChildAt(i);
          child.setTag(i);
          child.setOnClickListener(tabClickHandler);
          tabViews.add(child);
        } catch (Exception e) {
          // non-text children still get clicks, but are not recolored
          tabsValid = false;
          View child = getChildAt(i);
          child.setTag(i);
          child.setOnClickListener(tabClickHandler);
        }
      }

      // Marks the first tab as selected after inflation.
      setTextColor(0);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    updateTabBounds();
  }

  public void setOnTabClickListener(OnTabClickListener listener) {
    tabClickListener = listener;
  }

  /**
   * Does nothing when tabsValid is false. An index outside the tab range leaves every tab in the
   * unselected color.
   */
  public void setTextColor(int selectedIndex) {
    if (tabsValid && getContext() != null) {
      for (int i = 0; i < tabViews.size(); ++i) {
        if (i == selectedIndex)
          tabViews.get(i).setTextColor(selectedTextColor);
        else
          tabViews.get(i).setTextColor(unselectedTextColor);
      }
    }
  }


}
