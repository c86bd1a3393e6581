/*
 * A round toggle built on FontIconView: a ring is always drawn around the glyph, and in the open
 * state a filled disc is drawn behind it as well. setOpen and setClose flip the shared paint
 * between FILL and STROKE and change the text colour. setOpenWithAnimaton does the same but pulses
 * the view's alpha until stopOpenAnmation ends the pulse, which settles the switch in setOpen.
 */
package clock.lock.screen.clocklocker.screenclock.view.toolbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import clock.lock.screen.clocklocker.view.FontIconView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;


public class ToolBarSwitch extends FontIconView {
    private final Paint paint;
    private final float strokeWidth;
    private int roundBackgroundColor;
    private ObjectAnimator animator;
    private float scale = 1f;

    public ToolBarSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToolBarSwitch, 0, 0);
        roundBackgroundColor = ta.getColor(R.styleable.ToolBarSwitch_switchRoundColor, getResources().getColor(R.color.themeColor));
        strokeWidth = ta.getDimension(R.styleable.ToolBarSwitch_switchStrokeWidth, 1f);
        ta.recycle();
        paint = new Paint();
        paint.setColor(roundBackgroundColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is subtracted so the ring is not clipped. With a 40px height and a 2px
        // stroke, the radius is 20 - 2 = 18. The height is halved with integer division before the
        // float subtraction.
        float radius = getHeight() / 2 - strokeWidth;
        // The ring is drawn from a copy so that the shared paint's FILL/STROKE style, which
        // records open or closed, is left unchanged.
        Paint paintclone = new Paint(paint);
        paintclone.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paintclone);
        // The filled disc is drawn only in the open state. Its radius is multiplied by scale,
        // which this class leaves at 1.
        if (!paint.getStyle().equals(Paint.Style.STROKE))
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * scale, paint);
        // The glyph is drawn last so it sits on top of the disc.
        super.onDraw(canvas);
    }

    public void setClose() {
        paint.setStyle(Paint.Style.STROKE);
        setTextColor(roundBackgroundColor);
        invalidate();
    }

    public void setOpen() {
        paint.setStyle(Paint.Style.FILL);
        setTextColor(Color.WHITE);
        invalidate();
    }

    public void setOpenWithAnimaton() {
        paint.setStyle(Paint.Style.FILL);
        setTextColor(Color.WHITE);
        if (animator == null) {
            // Built once and reused: an alpha pulse of 1, then 0, then 1 every 800 ms, repeating
            // until it is ended.
            animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.0f, 1f);
            animator.setDuration(800);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending the pulse through stopOpenAnmation leaves the switch in the normal
                    // open look.
                    setOpen();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // This guard stops repeated calls from restarting a pulse that is already running.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void setRoundBackGroundColor(int color) {
        roundBackgroundColor = color;
        paint.setColor(roundBackgroundColor);
        invalidate();
    }

    public void stopOpenAnmation() {
        // If no animator was ever created, the switch goes straight to the open look.
        if (animator != null) {
            animator.end();
        } else {
            setOpen();
        }
    }
}
