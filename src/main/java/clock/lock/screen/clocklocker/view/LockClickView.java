/*
 * Draws a white circle centered on a target rectangle set by setContent and drives it from touch
 * gestures. A press inside the rectangle grows the circle to TOUCH_RADIUS and dragging widens it.
 * Lifting inside the rectangle shrinks it after 800 ms through ClickHandler; past
 * RELEASE_THRESHOLD it spreads out through startAnimation; otherwise it shrinks back at once. The
 * animating and readyToRelease flags stop a new grow from starting while one runs and let the
 * shrink run only once until it ends. ClickListener callbacks report each stage.
 */
package clock.lock.screen.clocklocker.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.SoftReference;

import android.animation.AnimatorListenerAdapter;
import unnamed.ScreenLockManager;
import unnamed.DensityUtil;

public class LockClickView extends View {
    private static final int TOUCH_RADIUS = DensityUtil.dp2px(70f);
    private static final int BASE_RADIUS = DensityUtil.dp2px(25f);
    private static final int RELEASE_THRESHOLD = DensityUtil.dp2px(100f);

    /**
     * Returned from onTouchEvent; returning false on ACTION_DOWN means this view receives no
     * further events of that gesture.
     */
    private boolean consumed;
    private boolean dragging;
    private boolean animating;
    private boolean readyToRelease;

    private int width;
    private int height;
    /**
     * The target rectangle's origin is -1 until setContent is called, and the circle is centered
     * at left + width / 2, top + height / 2.
     */
    private float left = -1;
    private float top = -1;
    /**
     * The current circle radius, in touch-coordinate units; a radius of 0 draws nothing.
     */
    private float radius = 0;
    private float downX = 0;
    private float downY = 0;
    private Paint paint;
    private ClickListener listener;
    private ClickHandler handler;
    private View cameraView;

    public LockClickView(Context context) {
        this(context, null);
    }

    public LockClickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initState();
    }

    private void initState() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        animating = false;
        readyToRelease = true;
        handler = new ClickHandler(LockClickView.this);
    }

    public void cameraAnimation() {
        // Shrinks the camera view from 1.5 times to normal size on both axes in 100 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cameraView, "scaleX", 1.5f, 1f);
        scaleXAnimator.setDuration(100);
        scaleXAnimator.start();

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cameraView, "scaleY", 1.5f, 1f);
        scaleYAnimator.setDuration(100);
        scaleYAnimator.start();
    }

    public void onClickView() {
        // Grows the circle from 0 to TOUCH_RADIUS in 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(200).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float num = (float) animation.getAnimatedValue();
                radius = num * TOUCH_RADIUS;
                invalidate();
            }
        });
    }

    /**
     * Shrinks the circle from startR to 0 in 200 ms. At the end it calls animationEndListener and
     * resets animating and readyToRelease, which lets the next press start a new grow.
     */
    public void onClickViewOut(final float startR) {
        if (cameraView != null) {
            cameraAnimation();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(200).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float num = (float) animation.getAnimatedValue();
                radius = num * startR;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.animationEndListener();
                }
                animating = false;
                readyToRelease = true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(left + width / 2, top + height / 2, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Drops a pending delayed shrink, so a new touch within 800 ms of lifting keeps
                // the circle up.
                handler.removeMessages(1);

                if (!animating) {
                    if (downX > left && downX < left + width && downY > top &&
                            downY < top + height) {
                        animating = true;
                        if (listener != null) {
                            listener.animationStartListener();
                        }
                        onClickView();
                        consumed = true;
                        dragging = true;
                    } else {
                        consumed = false;
                        dragging = false;
                    }
                } else {
                    consumed = true;
                    // While an animation runs, only a press within TOUCH_RADIUS of the center on
                    // both axes can drag the circle; that area is a square, not a circle.
                    dragging = downX > (left + width / 2 - TOUCH_RADIUS) &&
                            downX < (left + width / 2 + TOUCH_RADIUS) &&
                            downY > (top + height / 2 - TOUCH_RADIUS) &&
                            downY < (top + height / 2 + TOUCH_RADIUS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The radius is half the Manhattan distance from the press and never below
                    // TOUCH_RADIUS: moving 240 right and 80 down gives (240 + 80) / 2 = 160.
                    float updateRadius = (Math.abs(downX - event.getX()) +
                            Math.abs(downY - event.getY())) / 2;
                    if (updateRadius > TOUCH_RADIUS) {
                        radius = updateRadius;
                    } else {
                        radius = TOUCH_RADIUS;
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift within 10 px of the press on both axes counts as a click, and it is
                // reported whichever branch below runs.
                if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY)
                        < 10) {
                    if (listener != null) {
                        listener.animationClickListener();
                    }
                }

                if (event.getX() > left && event.getX() < left + width && event.getY() >
                        top && event.getY() < top + height) {
                    handler.sendEmptyMessageDelayed(1, 800);
                } else if (radius > RELEASE_THRESHOLD) {
                    startAnimation(radius);
                    animating = false;
                    readyToRelease = true;
                } else {
                    // readyToRelease makes the shrink run once; it stays false until
                    // onClickViewOut finishes.
                    if (readyToRelease) {
                        readyToRelease = false;
                        onClickViewOut(radius);
                    }
                }
                break;
        }
        return consumed;
    }

    public void setCamera(View cameraView) {
        this.cameraView = cameraView;
    }

    public void setContent(float left, float top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;

        invalidate();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void startAnimation(final float startR) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(800).start();
        // spread is the geometric mean of left and top: with left 100 and top 400 it is 200, so
        // the radius grows by 400 from startR over 800 ms.
        final float spread = (float) Math.sqrt(left * top);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float num = (float) animation.getAnimatedValue();
                radius = startR + (2 * spread) * num;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.animationFinishListener();
                }
                // While ScreenLockManager.isShowing is true there is no fade: the circle stays at
                // its spread radius and animationEndListener is not called here.
                if (!ScreenLockManager.isShowing) {
                    // Alpha falls from 255 to 76 (0.3 × 255, truncated) over 1 s. It is then
                    // restored to 255 with the radius set back to 0.
                    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
                    alphaAnimator.setDuration(1000);
                    alphaAnimator.start();

                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int alpha = (int) (255 * (float) animation.getAnimatedValue());
                            paint.setAlpha(alpha);
                            invalidate();
                        }
                    });
                    alphaAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            paint.setAlpha(255);
                            radius = 0;
                            if (listener != null) {
                                listener.animationEndListener();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * start fires when a press begins the grow, and finish when the spread ends. end fires when a
     * shrink or the fade after a spread ends, and click on a lift within 10 px.
     */
    public interface ClickListener {
        void animationStartListener();

        void animationFinishListener();

        void animationEndListener();

        void animationClickListener();
    }

    /**
     * Holds the view through a SoftReference and does nothing once that is cleared; message 1
     * shrinks the circle from its current radius.
     */
    static class ClickHandler extends Handler {
        private SoftReference<LockClickView> viewRef;

        ClickHandler(LockClickView view) {
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef == null || viewRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    viewRef.get().onClickViewOut(viewRef.get().radius);
                    break;
                default:
                    break;
            }
        }
    }

}
