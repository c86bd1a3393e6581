// Stand-in for the AerServ SDK (not available here): an empty banner frame; no ad ever fills and
// no event is ever reported.
package com.aerserv.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {
    public AerServBanner(Context context) {
        super(context);
    }

    public void configure(AerServConfig config) {
    }

    public void show() {
    }

    public void kill() {
    }
}
