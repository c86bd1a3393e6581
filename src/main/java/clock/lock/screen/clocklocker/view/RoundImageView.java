/*
 * Clips an image view's drawing to a rectangle with separately rounded corners. The constructor
 * reads the four corner radii from layout attributes. onLayout caches the view size, and onDraw
 * uses those cached values to build a clip path before the image is drawn, so clipping depends on
 * layout having run first.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class RoundImageView extends AppCompatImageView {
  private float topLeftRadius;
  private float topRightRadius;
  private float bottomLeftRadius;
  private float bottomRightRadius;

  /**
   * Both stay 0 until the first onLayout and are refreshed on every later layout pass.
   */
  private float viewWidth;
  private float viewHeight;

  public RoundImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
    int n = a.getIndexCount();
    // Only attributes present in the layout are visited. If both a per-corner radius and
    // roundRadius are set, whichever comes later in index order overwrites the other.
    for (int i = 0; i < n; ++i) {
      int attr = a.getIndex(i);
      switch (attr) {
        case R.styleable.RoundImageView_roundTopLeftRadius: {
          topLeftRadius = a.getDimension(attr, 0f);
          break;
        }
        case R.styleable.RoundImageView_roundTopRightRadius: {
          topRightRadius = a.getDimension(attr, 0f);
          break;
        }
        case R.styleable.RoundImageView_roundBottomLeftRadius: {
          bottomLeftRadius = a.getDimension(attr, 0f);
          break;
        }
        case R.styleable.RoundImageView_roundBottomRightRadius: {
          bottomRightRadius = a.getDimension(attr, 0f);
          break;
        }
        case R.styleable.RoundImageView_roundRadius: {
          // a single radius applies to all four corners
          topLeftRadius = a.getDimension(attr, 0f);
          topRightRadius = topLeftRadius;
          bottomRightRadius = topLeftRadius;
          bottomLeftRadius = topLeftRadius;
          break;
        }
        default:
          break;
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Traces the outline clockwise from the top edge, replacing each corner with a quadratic curve
    // whose control point is the true corner. For example, with width 100 and a top-right radius
    // of 10, the top edge runs from x=topRightRadius to 90, then curves through (100,0) to
    // (100,10).
    Path p = new Path();
    p.moveTo(topRightRadius, 0);
    p.lineTo(viewWidth - topRightRadius, 0);
    p.quadTo(viewWidth, 0, viewWidth, topRightRadius);
    p.lineTo(viewWidth, viewHeight - bottomRightRadius);
    p.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
    p.lineTo(bottomLeftRadius, viewHeight);
    p.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);
    p.lineTo(0, topLeftRadius);
    p.quadTo(0, 0, topLeftRadius, 0);
    // Clipping must come before super.onDraw so that the image drawn by the superclass is masked
    // by the path.
    canvas.clipPath(p);

    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    viewWidth = getWidth();
    viewHeight = getHeight();
  }
}
