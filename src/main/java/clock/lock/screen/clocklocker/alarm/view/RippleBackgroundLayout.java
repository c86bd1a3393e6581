/*
 * Draws three filled circles at the layout's center and animates them as an endless, staggered
 * ripple. The attribute constructor builds one shared Paint and one AnimatorSet that holds scale
 * and alpha animators for three child RippleCircleView instances. Each child draws with the
 * layout's paint, radius and size fields. Size is captured on window focus changes, or by a child
 * on its first draw. startAnim and stopAnim toggle the set, and the running flag makes repeated
 * calls no-ops.
 */
package clock.lock.screen.clocklocker.alarm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RippleBackgroundLayout extends RelativeLayout {
    private Paint paint;
    private boolean running;
    private AnimatorSet animatorSet;
    /**
     * Circle radius in pixels, a quarter of the captured width; the int division happens before
     * the float assignment, so a 1081 px width gives 270.
     */
    private float radius;
    private int viewWidth;
    private int viewHeight;

    public RippleBackgroundLayout(Context context) {
        super(context);
    }

    public RippleBackgroundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackgroundLayout(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        initPaintAndAnimations(context, attrs);
    }

    private void initPaintAndAnimations(Context context, AttributeSet attrs) {
        // In the layout editor nothing is built; at runtime attrs is required and a null one
        // throws.
        if (!isInEditMode()) {
            if (attrs == null) throw new IllegalArgumentException("Attributes should be provided to this view,");

            running = false;
            paint = new Paint();
            paint.setAntiAlias(true);
            // White with zero alpha until a color is set
            paint.setColor(0x00FFFFFF);

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            List<Animator> animatorList = new ArrayList<Animator>();
            // Each pass adds one circle with three animators sharing a 1500 ms cycle; start delays
            // of 0, 500 and 1000 ms space the circles a third of a cycle apart, so a new ripple
            // begins every 500 ms.
            for (int index = 0; index < 3; index++) {
                RippleCircleView rippleView = new RippleCircleView(context);
                addView(rippleView);
                // Scale grows from 1 to 2 while alpha falls from 1 to 0, so each circle doubles in
                // size as it fades out.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, 2.0f);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleXAnimator.setStartDelay(index * 500);
                scaleXAnimator.setDuration(1500);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, 2.0f);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleYAnimator.setStartDelay(index * 500);
                scaleYAnimator.setDuration(1500);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
                alphaAnimator.setStartDelay(index * 500);
                alphaAnimator.setDuration(1500);
                animatorList.add(alphaAnimator);
                animatorList.add(scaleYAnimator);
                animatorList.add(scaleXAnimator);
            }
            animatorSet.playTogether(animatorList);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewWidth = getWidth();
        viewHeight = getHeight();
        radius = viewWidth / 4;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startAnim() {
        if (!running) {
            // Refreshed before starting in case the width changed since the last capture.
            radius = viewWidth / 4;
            running = true;
            animatorSet.start();
        }
    }

    public void stopAnim() {
        if (running) {
            running = false;
            // The flag is cleared before end() so a later startAnim call starts the set again.
            animatorSet.end();
        }
    }


    class RippleCircleView extends View {

        public RippleCircleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Fallback when no focus change has recorded a size yet; the child's own width and
            // height are used then.
            if (viewWidth == 0 || viewHeight == 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
                radius = viewWidth / 4;
            }
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
        }
    }
}
