/*
 * A TabLayout subclass with no added behavior: its three constructors pass context, attributes and
 * default style on unchanged, so layouts can refer to it under its own name.
 */
package clock.lock.screen.clocklocker.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class ClockTabIndicator extends TabLayout {
    public ClockTabIndicator(Context context) {
        super(context);
    }

    public ClockTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
