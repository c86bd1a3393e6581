/*
 * A RecyclerView whose touch handling can be turned off. While scanTouch is false, both touch
 * methods return false without calling RecyclerView's own handling, so the list neither scrolls
 * nor claims touches. SlidingDrawerLayout turns it off while the drawer is closed and on once it
 * has opened.
 */
package clock.lock.screen.clocklocker.screenclock.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {
    /**
     * Starts true, so the list acts like a plain RecyclerView until told otherwise.
     */
    private boolean scanTouch = true;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return scanTouch && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return scanTouch && super.onTouchEvent(e);
    }

    public void setScanTouch(boolean scanTouch) {
        this.scanTouch = scanTouch;
    }
}
