/*
 * Draws a circular progress dial: a full ring, an arc on the same circle that sweeps clockwise
 * from 12 o'clock by sweepAngle degrees, and a dot riding an inner circle at that angle with a
 * translucent pulse circle drawn over it. The view never advances itself. Each startAnimation call
 * moves the angle one small step and redraws, and cleanAnimation returns it to zero.
 * startProspectAnimation animates the pulse's size and opacity, which show up on the next redraw
 * because its listener does not invalidate.
 */
package clock.lock.screen.clocklocker.clock.stopwatch.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.DensityUtil;

public class StopwatchView extends View {

    private Context context;
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Degrees clockwise from 12 o'clock. It is never wrapped, so past 360 the arc stays a full
     * ring while the dot keeps circling, since sin and cos repeat.
     */
    private float sweepAngle;
    private int viewHeight;
    private int viewWidth;
    private RectF arcBounds;
    private Paint dotPaint;
    private int strokeWidth;
    private Paint pulsePaint;
    /**
     * Radius of the pulse circle; it equals strokeWidth until startProspectAnimation scales it.
     */
    private float dotRadius;

    public StopwatchView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    /**
     * This is the XML path. Both constructors keep the context and create the paints that onDraw
     * uses.
     */
    public StopwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        sweepAngle = 0;

        strokeWidth = DensityUtil.dp2px(4);
        dotRadius = strokeWidth;
        trackPaint = new Paint();
        trackPaint.setColor(context.getResources().getColor(R.color.text_normal_color));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);


        progressPaint = new Paint();
        progressPaint.setColor(context.getResources().getColor(R.color.btn_green));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // One pixel wider than the track, so the arc covers the ring drawn under it along the same
        // path.
        progressPaint.setStrokeWidth(strokeWidth + 1);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(context.getResources().getColor(R.color.btn_green));
        dotPaint.setStyle(Paint.Style.FILL);

        pulsePaint = new Paint();
        pulsePaint.setAntiAlias(true);
        pulsePaint.setColor(context.getResources().getColor(R.color.btn_green));
        pulsePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Dropping the cached bounds makes the next onDraw rebuild them for the new size.
        arcBounds = null;
    }

    public void cleanAnimation() {
        sweepAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is cached from the first draw that sees a non-zero size, and arcBounds below is
        // also built only once, until onSizeChanged sets the size and clears arcBounds.
        if (viewHeight == 0 || viewWidth == 0) {
            viewHeight = this.getHeight();
            viewWidth = this.getWidth();
        }

        // Half the shorter side, e.g. 300x400 gives 150. The ring, the arc and the dot share the
        // view's centre.
        int radius = viewWidth > viewHeight ? viewHeight/2 : viewWidth/2;

        // Pulling the radius in by strokeWidth keeps the stroke, which straddles the path by half
        // its width on each side, inside the view.
        canvas.drawCircle(viewWidth/2, viewHeight/2, radius - strokeWidth, trackPaint);


        if (arcBounds == null) {
            // Square around the track ring. For example, 300x400 with strokeWidth 8 gives radius
            // 150 and bounds 8, 58, 292, 342, a 284 px circle matching the ring.
            arcBounds = new RectF(viewWidth/2 - radius + strokeWidth, viewHeight/2 - radius + strokeWidth,
                    viewWidth/2 + radius - strokeWidth, viewHeight/2 + radius - strokeWidth);
        }
        // Start -90 is 12 o'clock and a positive sweep runs clockwise; useCenter false draws only
        // the rim, not a wedge.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);

        // Dot placed on an inner circle at the current sweep angle, starting from 12 o'clock
        canvas.drawCircle((float)(radius- strokeWidth * 3) * (float)Math.sin(sweepAngle * Math.PI / 180) + viewWidth/2,
                (float)-(radius- strokeWidth * 3) * (float)Math.cos(sweepAngle * Math.PI / 180) + viewHeight/2, strokeWidth, dotPaint);

        // Same centre as the dot. For example, radius 150, strokeWidth 8 and sweep 90 put both 126
        // px right of the view's centre on its horizontal line.
        canvas.drawCircle((float)(radius- strokeWidth * 3) * (float)Math.sin(sweepAngle * Math.PI / 180) + viewWidth/2,
                (float)-(radius- strokeWidth * 3) * (float)Math.cos(sweepAngle * Math.PI / 180) + viewHeight/2, dotRadius, pulsePaint);
    }

    public void startAnimation() {
        // Each call adds 0.12 degrees, so a full turn takes 3000 calls.
        sweepAngle += 0.12;
        invalidate();
    }

    public void startProspectAnimation() {
        // Over 200 ms the factor runs from 1 to 5. The pulse grows from one to five stroke widths
        // while alpha falls from 255 - 51 = 204 to 255 - 255 = 0, leaving it invisible at the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 5);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dotRadius = strokeWidth * value;
                pulsePaint.setAlpha(255 - (int)(value * 51));
            }
        });
        valueAnimator.start();

    }



}
