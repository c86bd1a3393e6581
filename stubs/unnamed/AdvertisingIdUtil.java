// Stand-in for the Play services advertising id client (not available here): this device has no
// advertising id, so the info reports limited ad tracking and an empty id.
package unnamed;

import android.content.Context;

public class AdvertisingIdUtil {
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdInfo("", true);
    }

    public static class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
