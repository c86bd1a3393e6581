// Stand-in for the ad network's core SDK set-up (not available here): nothing to initialise, no
// ad ever fills.
package unnamed;

import android.content.Context;

public class AdSdk {
    public static void sdkInitialize(Context context) {
    }
}
