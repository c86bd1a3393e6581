/*
 * Shows a text button in one of three states, and in the downloading state fills it left to right
 * with a progress bar and shows the percentage as its text. Every state change goes through
 * updateState, which sets the background color and, for APPLY and DOWNLOAD, the label.
 * doProgressAnimation switches to DOWNLOADING and animates toward a target with a ValueAnimator,
 * and each frame calls setProgress, which clamps to 0..100 and redraws. onDraw paints the
 * background, then the filled part, then a press overlay, then the text.
 */
package clock.lock.screen.clocklocker.theme.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class ProgressBarButton extends AppCompatTextView {
    /**
     * Progress stays within 0..100, and onDraw divides by MAX_PROGRESS - MIN_PROGRESS, so the bar
     * width is width * progress / 100.
     */
    private static int MAX_PROGRESS = 100;
    private static int MIN_PROGRESS = 0;
    private ValueAnimator progressAnimator;
    private int progress = MIN_PROGRESS;
    /**
     * Both listeners of the current animator share this flag. It is set on cancel so late frames
     * of a replaced animator stop writing progress, and it is reset when the next animator starts.
     */
    private boolean animationCancelled;
    private Paint bgPaint;
    private Paint progressPaint;
    /**
     * Painted over the whole button while pressed is true, which lasts from ACTION_DOWN until
     * ACTION_UP.
     */
    private final Paint pressedPaint;
    private boolean pressed = false;
    private ButtonState state;

    public ProgressBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.btn_green));

        progressPaint = new Paint();
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        progressPaint.setColor(getResources().getColor(R.color.btn_green));

        pressedPaint = new Paint();
        pressedPaint.setColor(getResources().getColor(R.color.trans_click));

        updateState(ButtonState.APPLY, false);
    }

    /**
     * With clearProgress true, APPLY and DOWNLOAD first cancel a running animation and reset
     * progress to 0. DOWNLOADING only changes the background color and leaves the text, because
     * the progress frames write the percentage.
     */
    private void updateState(ButtonState state, boolean clearProgress) {
        this.state = state;

        if (isApplyState()) {
            if (clearProgress) {
                clearProgressAnimation();
            }
            bgPaint.setColor(getResources().getColor(R.color.btn_green));
            setText(getResources().getString(R.string.apply));

        } else if (isDownloadState()) {
            if (clearProgress) {
                clearProgressAnimation();
            }
            bgPaint.setColor(getResources().getColor(R.color.btn_green));
            setText(getResources().getString(R.string.download));

        } else if (isDownloadingState()) {
            bgPaint.setColor(getResources().getColor(R.color.theme_down_load_progress));
        }
    }

    public void clearProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        // Only progress is reset; the text keeps whatever percentage or label it last showed.
        setProgress(0);
    }

    /**
     * Any call switches the button to DOWNLOADING first. Steps of 6 or less are ignored, except a
     * final 100: from 40, a value of 46 returns here, while 47 animates. A new animation cancels
     * the running one and goes on from the progress shown.
     */
    public void doProgressAnimation(int newProgress) {
        if (!isDownloadingState()) {
            updateState(ButtonState.DOWNLOADING, false);
        }

        // A value of 0 or less shows 0% at once. Progress is then 0, so the step check below
        // returns and nothing animates.
        if (newProgress <= 0) {
            setProgress(0);
            setText(progress + "%");
        } else if (newProgress > 100) {
            newProgress = 100;
        }

        if (newProgress <= progress + 6 && newProgress < MAX_PROGRESS) {
            return;
        }

        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(progress, newProgress);
        // The animation takes ten milliseconds per percent, so going from 40 to 100 runs for 600
        // ms.
        progressAnimator.setDuration((newProgress - progress) * 10);
        progressAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animationCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animationCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animationCancelled) {
                    return;
                }

                // The animated value is an Integer because the animator was built with ofInt.
                setProgress((Integer) animator.getAnimatedValue());
                setText(progress + "%");
            }
        });
        progressAnimator.start();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isApplyState() {
        return state.equals(ButtonState.APPLY);
    }

    public boolean isDownloadState() {
        return state.equals(ButtonState.DOWNLOAD);
    }

    public boolean isDownloadingState() {
        return state.equals(ButtonState.DOWNLOADING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background and bar go into an offscreen layer so the SRC_IN bar appears only where
        // the background already has pixels. Restoring the layer composites both onto the canvas.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        RectF mDrawRect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRect(mDrawRect, bgPaint);
        // This is integer math: a 300 px wide button at progress 47 fills 300 * 47 / 100 = 141 px.
        canvas.drawRect(0, 0, getWidth() * (progress - MIN_PROGRESS) / (MAX_PROGRESS - MIN_PROGRESS), getHeight(), progressPaint);
        canvas.restoreToCount(saveCount);
        if (pressed) {
            mDrawRect = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRect(mDrawRect, pressedPaint);
        }
        // The text is drawn last, on top of the bar and the overlay.
        super.onDraw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();
                break;
        }
        // The event still reaches the base class, so normal click handling is kept.
        return super.onTouchEvent(event);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        this.progress = progress;
        invalidate();
    }

    /**
     * Public state changes always clear progress for APPLY and DOWNLOAD.
     */
    public void setState(ButtonState state) {
        updateState(state, true);
    }

    public enum ButtonState {
        DOWNLOAD,
        APPLY,
        DOWNLOADING
    }
}
