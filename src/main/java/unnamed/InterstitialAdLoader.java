/*
 * Loads one interstitial for a placement by walking a priority list of ad network names, trying
 * one entry after another until a load succeeds. The constructor builds the list from
 * AdConfigManager and filters it; loadAd resets the position to 0 and calls loadAdAt, which picks
 * the Facebook or AdMob loader by name. A load failure in either SDK calls loadNextAd, which moves
 * to the next entry while the context is still usable. A success records currentAdType in
 * AppApplication and hands the ad object to the callback; a "none" entry reports onNoshow instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import clock.lock.screen.clocklocker.AppApplication;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAdLoader {
    private com.facebook.ads.InterstitialAd facebookAd;
    private Context context;
    private InterstitialAdCallback listener;
    private String placementId;
    /**
     * Position in adPriorityList of the entry being tried; loadAd sets it to 0 and loadNextAd
     * increments it.
     */
    private int attemptIndex = 0;
    /**
     * Name of the entry being loaded; it is also the ID index passed to AdIdManager, and SDK
     * callbacks read it later when reporting a loaded ad.
     */
    private String currentAdType;

    private List<String> adPriorityList = null;

    private String getAdId(String idsIndex) {
        return AdIdManager.getAdid(placementId, idsIndex);
    }



    /**
     * With an empty or missing list the default "admob_interstitial" is added first; if none of
     * the checked apps is installed, names containing "fb" or "facebook" and null entries are
     * dropped, so ["fb_interstitial", "admob_inter1"] becomes ["admob_inter1"].
     */
    private List<String> filterPriorityList(Context context){
        List<String> list = Collections.synchronizedList(new ArrayList<String>());
        if (adPriorityList == null || adPriorityList.size() == 0) {
            list.add("admob_interstitial");
        }

        // 未安装FB的情况下
        if (!isFacebookInstalled(context)) {
            for (int i = 0; i < adPriorityList.size(); i++) {
                if (adPriorityList.get(i)!=null&&!adPriorityList.get(i).contains("fb")&&!adPriorityList.get(i).contains("facebook")) {
                    list.add(adPriorityList.get(i));
                }
            }
        }else{
            // With the apps present the configured entries are copied unchanged; an empty
            // configured list then leaves only the default.
            list.addAll(adPriorityList);
        }

        return list;

    }

    private void init(Context context, String placementId) {

        adPriorityList = Collections.synchronizedList(new ArrayList<String>());
        this.placementId = placementId;
        try {
            // If getPriorityList throws, the empty list made above remains, and filtering turns it
            // into ["admob_interstitial"].
            adPriorityList = AdConfigManager.getInstance(context).getPriorityList(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 处理优先级表
        adPriorityList = filterPriorityList(context);

    }

    /**
     * Stops the chain without any callback when the Activity is finishing or the context is null.
     */
    private void loadNextAd(){
        if (this.context instanceof Activity){
            if (!((Activity) context).isFinishing()){
                attemptIndex++;
                loadAdAt(this.context);
            }
        }else{
            if (this.context!=null){
                attemptIndex++;
                loadAdAt(this.context);
            }

        }


    }

    public InterstitialAdLoader(Context context, String placementId, InterstitialAdCallback listener) {

        this.context = context;
        this.listener = listener;
        init(context,placementId);

    }


    /**
     * 是否安装FB
     */
    private static boolean isFacebookInstalled(Context context) {
        // Starts as true, so an exception during the package checks keeps the Facebook entries in
        // the list.
        boolean ret = true;
        try {

            if (!PackageUtils.isInstalled(context, "com.facebook.katana")
                    && !PackageUtils.isInstalled(context, "com.facebook.lite")
                    && !PackageUtils.isInstalled(context, "com.instagram.android")
                    && !PackageUtils.isInstalled(context, "com.facebook.orca")
                    && !PackageUtils.isInstalled(context, "com.facebook.mlite")) {
                ret = false;
            }

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Bridges Facebook interstitial events to the callback with adType 0; a load error moves on to
     * the next priority entry.
     */
    class FacebookAdListener implements InterstitialAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {

                    loadNextAd();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AppApplication.getInstance().setInterstitialAdType(currentAdType);
            listener.onAdLoaded(facebookAd, 0);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) {
                listener.onClick(0);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

            try {

                // A dismissal is reported only while the host Activity is not finishing, or for a
                // non-Activity context that is not null.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        if (listener != null) {
                            listener.onAdClosed(0);
                        }
                    }
                } else {
                    if (context != null) {
                        if (listener != null) {
                            listener.onAdClosed(0);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing once attemptIndex passes the end of the list, so when every entry fails the
     * caller receives no event.
     */
    private void loadAdAt(final Context context) {

            try {

                if (attemptIndex < adPriorityList.size()) {
                    currentAdType = "admob_interstitial";

                    try {
                        currentAdType = adPriorityList.get(attemptIndex);
                    } catch (Exception e) {
                        currentAdType = "admob_interstitial";
                    }
                    // Names match case-insensitively: three Facebook and three AdMob spellings are
                    // recognised, "none" ends with onNoshow, and any other name is skipped, so
                    // ["foo", "admob_inter1"] goes on to AdMob at index 1.
                    if ("fb_interstitial".equalsIgnoreCase(currentAdType) ||"fb_inter1".equalsIgnoreCase(currentAdType) ||"fb_inter2".equalsIgnoreCase(currentAdType) ) {
                        loadFacebookAd(context);
                    } else if ("admob_interstitial".equalsIgnoreCase(currentAdType)  || "admob_inter1".equalsIgnoreCase(currentAdType)  || "admob_inter2".equalsIgnoreCase(currentAdType) ) {
                        loadAdmobAd(context);

                    } else if ("none".equalsIgnoreCase(currentAdType)) {
                        if (listener != null) {
                            listener.onNoshow();
                        }
                    } else {
                        loadNextAd();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFacebookAd(Context ctx) {

        // A new Facebook ad object replaces the field on each attempt, and its ID comes from
        // AdIdManager under placementId with currentAdType as the index.
        facebookAd = new com.facebook.ads.InterstitialAd(ctx, getAdId(currentAdType));
        facebookAd.setAdListener(new FacebookAdListener());
        facebookAd.loadAd();
    }

    private void loadAdmobAd(final Context context) {
        // Its listener reports close as onAdClosed(1), leaving the application as onClick(1), and
        // a load failure as a move to the next entry.
        final com.google.android.gms.ads.InterstitialAd admobAd = new com.google.android.gms.ads.InterstitialAd(context);
        admobAd.setAdUnitId(getAdId(currentAdType));
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed(1);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                    loadNextAd();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (listener != null) {
                    listener.onClick(1);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A loaded ad is dropped without a callback if the host Activity is already
                // finishing.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        if (listener != null) {
                            AppApplication.getInstance().setInterstitialAdType(currentAdType);
                            listener.onAdLoaded(admobAd, 1);
                        }
                    }
                } else {
                    if (listener != null) {
                        AppApplication.getInstance().setInterstitialAdType(currentAdType);
                        listener.onAdLoaded(admobAd, 1);
                    }
                }

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobAd.loadAd(adRequest);
    }

    public void loadAd() {
        // Resetting the position lets one loader be reused, starting each load from the
        // highest-priority entry.
        attemptIndex = 0;
        loadAdAt(context);
    }

}
