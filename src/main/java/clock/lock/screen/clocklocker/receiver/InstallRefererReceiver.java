/*
 * Handles the Play Store install-referrer broadcast: it URL-decodes the referrer, splits it into
 * key/value pairs and maps them to a channel and sub-channel. The result goes into global shared
 * preferences, AdConfigManager and TestManager, and the decoded referrer is saved last. A
 * background task sends one POST, guarded by the "key_is_posted_channel" flag and sent only when a
 * launch count above zero is stored. Any exception, such as from a null action, is caught and
 * ignored.
 */
package clock.lock.screen.clocklocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mopub.test.manager.TestManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import unnamed.AidSigChannelRequest;
import unnamed.AdConfigManager;
import unnamed.SharedPrefsProvider;
import unnamed.TaskExecutor;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;

public class InstallRefererReceiver extends BroadcastReceiver {

    /**
     * Splits on '&' then '='; pairs without exactly two parts are dropped, so "a=1&b&c=2=3&d="
     * yields only a→1, since split discards the trailing empty value of "d=". A repeated key keeps
     * its last value.
     */
    private Map<String, String> parseReferrer(String referrer) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String[] pairs = referrer.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                paramsMap.put(keyValue[0], keyValue[1]);
            }
        }
        return paramsMap;
    }

    /**
     * Both listeners are empty, so the outcome of the POST is not acted on.
     */
    private void reportInstall(final Context context) {
        Volley.newRequestQueue(context).add(new AidSigChannelRequest(
                Request.Method.POST, "http://analysis.example/api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals("com.android.vending.INSTALL_REFERRER")) {
                if (intent.hasExtra("referrer")) {
                    String referrer = intent.getStringExtra("referrer");
                    // Decoding comes before parsing, so encoded '&' and '=' in the referrer become
                    // separators.
                    referrer = URLDecoder.decode(referrer, "utf-8");
                    final Map<String, String> paramsMap = parseReferrer(referrer);
                    // Defaults used when no rule below matches: "other_ads" with an empty
                    // sub-channel.
                    String channel = "other_ads";
                    String subChannel = "";
                    // An explicit channel key wins over every other rule, and sub_ch is read only
                    // in this case.
                    if (paramsMap.containsKey("channel")) {
                        channel = paramsMap.get("channel");
                        if (paramsMap.containsKey("sub_ch")) {
                            subChannel = paramsMap.get("sub_ch");
                        }
                    } else if (paramsMap.containsKey("campaignid") || paramsMap.containsKey("loc_physical_ms")
                            || paramsMap.containsKey("network") || paramsMap.containsKey("conv") || paramsMap.containsKey("pcampaignid")) {
                        // Any of the five campaign keys selects "lion_adw"; the sub-channel
                        // prefers campaignid, then pcampaignid, else "unknown", e.g.
                        // "network=x&pcampaignid=42" gives lion_adw with 42.
                        channel = "lion_adw";
                        if (paramsMap.containsKey("campaignid")) {
                            subChannel = paramsMap.get("campaignid");
                        } else if (paramsMap.containsKey("pcampaignid")) {
                            subChannel = paramsMap.get("pcampaignid");
                        } else {
                            subChannel = "unknown";
                        }
                    } else if (paramsMap.containsKey("utm_source") && paramsMap.containsKey("utm_medium")) {
                        // Both utm keys are required; google-play with organic, ignoring case,
                        // gives "gp_new", and any other pair gives "facebook" with utm_medium as
                        // the sub-channel.
                        if (paramsMap.get("utm_source").equalsIgnoreCase("google-play")
                                && paramsMap.get("utm_medium").equalsIgnoreCase("organic")) {
                            channel = "gp_new";
                            subChannel = "";
                        } else {
                            channel = "facebook";
                            subChannel = paramsMap.get("utm_medium");
                        }
                    }
                    // Only the sub-channel has spaces replaced, e.g. "spring sale" becomes
                    // "spring_sale".
                    subChannel = subChannel.replaceAll(" ", "_");
                    SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).putString("key_channel", channel);
                    SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).putString("key_sub_channel", subChannel);
                    // "key_from" holds the same value as "key_channel".
                    SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).putString("key_from", channel);
                    AdConfigManager.getInstance(
                            context.getApplicationContext()).setChannel(channel);
                    AdConfigManager.getInstance(
                            context.getApplicationContext()).setSubChannel(subChannel);
                    TestManager.getInstance(context).updateChannel(channel, subChannel);

                    // Report the install once, only if the app has already been launched
                    TaskExecutor.run(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before the launch count is read, so a referrer
                            // arriving while launch_number is 0 marks it posted without sending
                            // anything.
                            if (!SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).getBoolean("key_is_posted_channel", false)) {
                                SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).putBoolean("key_is_posted_channel", true);
                                long launchNum = SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).getLong("launch_number", 0);
                                if (launchNum > 0) {
                                    reportInstall(context.getApplicationContext());
                                }
                            }
                        }
                    });

                    // Stored after the background task is queued, in its decoded form.
                    SharedPrefsProvider.getGlobalSP(context.getApplicationContext()).putString("key_referrer", referrer);
                }
            }
        } catch (Exception e) {
        }
    }
}
