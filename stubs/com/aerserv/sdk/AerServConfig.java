// Stand-in for the AerServ SDK (not available here): no ad ever fills.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    public AerServConfig(Context context, String placement) {
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        return this;
    }

    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        return this;
    }
}
