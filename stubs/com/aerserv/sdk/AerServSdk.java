// Stand-in for the AerServ SDK (not available here): no ad ever fills.
package com.aerserv.sdk;

import android.content.Context;

public class AerServSdk {
    public static void init(Context context, String appId) {
    }
}
