/*
 * A ViewPager whose touch paging can be turned off with setScanScroll(false). When it is off, both
 * touch hooks return false, so the pager neither intercepts nor handles drags and the current page
 * stays put.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean scanEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception thrown by ViewPager's intercept logic is swallowed and reported as not
        // intercepting.
        try {
            if (scanEnabled) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanEnabled = scanScroll;
    }

}
