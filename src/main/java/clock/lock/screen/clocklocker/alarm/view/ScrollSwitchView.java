/*
 * Lets the user drag this image sideways toward a target view on either side and reports when it
 * reaches one. On down, onTouchEvent records the start position. On each move, dragView places the
 * view and compares it with limits derived from the targets' positions. On release, the view snaps
 * back and the complete listener gets the final state. setView fills the target fields after a 50
 * ms delay, so drags before then see no targets and stay at the origin.
 */
package clock.lock.screen.clocklocker.alarm.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ScrollSwitchView extends AppCompatImageView {
    /**
     * Values of triggerState; 0 means the view sits between the limits.
     */
    public final static int LEFT_COMPLETE = 1;
    public final static int RIGHT_COMPLETE = 2;

    public interface TriggerCompleteListener {
        void onTriggerComplete(int state);
    }

    public interface TriggerChangeListener {
        void onTriggerChange(int state);
    }

    final private int baseOffset = 0;
    private float originX;
    private float originY;
    private float downX;
    private float downY;
    private float rawDownX;
    private float rawDownY;
    private int dragOffsetY;
    private int originWidth;
    private int triggerState;
    private float leftViewX;
    private float rightViewX;
    private int leftViewWidth;
    private int rightViewWidth;
    private DisplayMetrics dm;
    private Context context;
    /**
     * True when the last reported change was a side state; it is also set in the constructor and
     * after each release, so the first move that stays inside the limits reports state 0.
     */
    private boolean triggered = false;

    private TriggerCompleteListener completeListener;
    private TriggerChangeListener changeListener;

    public ScrollSwitchView(Context context) {
        this(context, null);
    }

    public ScrollSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.context = context;
        triggered = true;
    }

    private void notifyComplete() {
        if (completeListener != null)
            completeListener.onTriggerComplete(triggerState);
    }

    private void moveTo(float left, float top) {
        this.setFrame((int) left, (int) top, (int) left + getWidth(), (int) top + getHeight());
    }

    private void recordTouch(MotionEvent e) {
        downX = e.getX();
        downY = e.getY();
        rawDownX = e.getRawX();
        rawDownY = e.getRawY();
        dragOffsetY = (int) (rawDownY - downY - getTop());
    }

    private void saveStartState() {
        originX = getX();
        originY = getY();
        triggerState = 0;
        originWidth = getWidth();
    }

    private void dragView(MotionEvent e) {
        int viewTop = (int) originY;
        int viewBottom = viewTop + getHeight();
        // Pointer screen X minus the touch offset inside the view gives the view's new left edge;
        // rawDownX holds the previous event's position and is refreshed at the end of this method.
        int viewX = (int) (rawDownX - downX);
        // Without a target view on a side, the view cannot move to that side
        if (viewX < originX && leftViewX == 0)
            viewX = (int) originX;
        if (viewX > originX && rightViewX == 0)
            viewX = (int) originX;
        int leftViewLimitX;
        int rightViewLimitX;
        // Each limit is the left edge at which this view's center lines up with the target's
        // center: a target at 100 with width 80 and a 200 px view give 100 - (100 - 40) = 40,
        // centering both at 140.
        if (leftViewX != 0 && rightViewX != 0) {
            leftViewLimitX = (int) (leftViewX + baseOffset - (originWidth / 2 - leftViewWidth / 2));
            rightViewLimitX = (int) (rightViewX - baseOffset - (originWidth / 2 - rightViewWidth / 2));
        } else if (leftViewX != 0) {
            leftViewLimitX = (int) (leftViewX + baseOffset - (originWidth / 2 - leftViewWidth / 2));
            rightViewLimitX = (int) (dm.widthPixels - leftViewX + baseOffset - (originWidth / 2 - rightViewWidth / 2));
        } else if (rightViewX != 0) {
            leftViewLimitX = (int) (dm.widthPixels - rightViewX + baseOffset - (originWidth / 2 - leftViewWidth / 2));
            rightViewLimitX = (int) (rightViewX + baseOffset - (originWidth / 2 - rightViewWidth / 2));
        } else {
            leftViewLimitX = (int) (originX - getWidth() * 2 + baseOffset - (originWidth / 2 - leftViewWidth / 2));
            rightViewLimitX = (int) (originX + getWidth() * 2 - baseOffset - (originWidth / 2 - rightViewWidth / 2));
        }
        // Past a limit the view is held there; the change listener fires only on the move that
        // crosses, since triggered then blocks repeats.
        if (viewX < leftViewLimitX) {
            viewX = leftViewLimitX + baseOffset;
            triggerState = LEFT_COMPLETE;
            if (triggered == false && changeListener != null)
                changeListener.onTriggerChange(triggerState);
            triggered = true;
        } else if (viewX > rightViewLimitX) {
            viewX = rightViewLimitX + baseOffset;
            triggerState = RIGHT_COMPLETE;
            if (triggered == false && changeListener != null)
                changeListener.onTriggerChange(triggerState);
            triggered = true;
        } else {
            triggerState = 0;
            if (triggered && changeListener != null)
                changeListener.onTriggerChange(triggerState);
            triggered = false;
        }
        this.setFrame(viewX, viewTop, viewX + getWidth(), viewBottom);
        rawDownX = e.getRawX();
        rawDownY = e.getRawY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                saveStartState();
                recordTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragView(event);
                break;
            case MotionEvent.ACTION_UP:
                // Release always snaps back to the start and reports the state the last move left,
                // or 0 after a tap with no move, since down resets it.
                moveTo(originX, originY);
                notifyComplete();
                triggered = true;
                break;
        }
        // Returning true consumes the down event so move and up events keep arriving here.
        return true;
    }

    public void setChangeListener(TriggerChangeListener listener) {
        changeListener = listener;
    }

    public void setCompleteListener(TriggerCompleteListener listener) {
        completeListener = listener;
    }

    public void setLeftView(final View leftView) {
        setView(leftView, null);
    }

    public void setRightView(final View rightView) {
        setView(null, rightView);
    }

    public void setView(final View leftView, final View rightView) {
        // Delayed so the target views have been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (leftView != null) {
                    leftViewX = leftView.getX();
                    leftViewWidth = leftView.getWidth();
                } else {
                    leftViewX = 0;
                    leftViewWidth = 0;
                }
                if (rightView != null) {
                    rightViewX = rightView.getX();
                    rightViewWidth = rightView.getWidth();
                } else {
                    rightViewX = 0;
                    rightViewWidth = 0;
                }
            }
        }, 50);
    }
}
