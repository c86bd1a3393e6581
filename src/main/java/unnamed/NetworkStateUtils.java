/*
 * Answers two connectivity questions from ConnectivityManager's NetworkInfo: whether the active
 * network is a connected Wi-Fi link, and whether a VPN network is connected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateUtils {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which reads as not on Wi-Fi.
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isVpnConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vpn = connectivity.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        // A device without VPN info gives null, which reads as not connected.
        return vpn != null && vpn.isConnected();
    }
}
