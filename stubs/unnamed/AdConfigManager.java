// Stand-in for the ad-priority service (not available here): no service, empty priority lists.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad priority and channel client: AdManager and InterstitialAdLoader ask it for the network order
 * of a placement, and the app tells it the install channel and first launch time. No priority
 * service is configured, so every placement gets an empty list, which callers fill with their own
 * defaults.
 */
public class AdConfigManager {
    private static AdConfigManager instance;

    private String channel;
    private String subChannel;
    private long firstLaunchTime;

    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setFirstLaunch(long firstLaunchTime) {
        this.firstLaunchTime = firstLaunchTime;
    }

    /**
     * Would fetch the priority lists for the channel; there is no service to fetch them from.
     */
    public void getAdPriorityData() {
    }

    /**
     * Returns a new list each time: callers remove entries from it.
     */
    public List<String> getPriorityList(String placementId) {
        return new ArrayList<String>();
    }
}
