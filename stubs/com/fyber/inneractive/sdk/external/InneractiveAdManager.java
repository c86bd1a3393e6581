// Stand-in for the Fyber Inneractive SDK (not available here): no ad ever fills.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    public static void initialize(Context context, String appId) {
    }
}
