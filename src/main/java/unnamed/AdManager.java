/*
 * Loads one ad at a time for a placement by walking an ordered list of network names, falling back
 * to the next entry whenever a load fails. The constructors read per-network refresh intervals and
 * unit ids, then build the priority list and drop each network that has no id. loadAd resets the
 * position and calls tryLoadAd, which starts an asynchronous load for the current entry. The
 * network callbacks either hand the loaded ad or view to the AdEventListener, or advance
 * currentIndex and call tryLoadAd again. currentIndex, the last-load timestamps and the reused
 * banner views are state shared across these calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdManager {
    /**
     * Position in priorityList of the network being tried; loadAd resets it to 0 and each failure
     * moves it forward by one.
     */
    private int currentIndex = 0;
    private Context context;
    private String placementId;

    /**
     * Ordered network names such as admob or mopub; after construction it is not null, though
     * filtering may leave it empty.
     */
    private List<String> priorityList = null;

    /**
     * Left null by the two-argument constructor, in which case loaded ads are dropped, because
     * every delivery checks for null first.
     */
    private AdEventListener listener;

    private String fbAdId;
    private String admobAdId;
    private String admob1AdId;
    private String admob2AdId;
    private String adxAdId;
    private String mopubAdId;
    private String mopubNativeAdId;
    private String admobBannerAdId;

    /**
     * Start times of the most recent load per network, from System.currentTimeMillis; they start
     * at 0, so the first check of each network normally passes.
     */
    private long fbLastLoadTime;
    private long admobLastLoadTime =0;
    private long admob1LastLoadTime =0;
    private long admob2LastLoadTime =0;
    private long admobBannerLastLoadTime =0;
    private long mopubLastLoadTime = 0;

    /**
     * Minimum gaps between loads per network, read from ServerConfig for this placement; admob,
     * admob1 and admob2 all share admobRefreshInterval.
     */
    private long fbRefreshInterval;
    private long admobRefreshInterval;
    private long admobBannerRefreshInterval;
    private long mopubRefreshInterval;
    private long mopubNativeRefreshInterval;
    private long baiduRefreshInterval;

    /**
     * Replaced on each Facebook load; FbAdListener compares the ad it receives against this field.
     */
    private NativeAd fbNativeAd;
    /**
     * Set by loadAd(AdSize) and read only when the AdMob banner view is first created.
     */
    private AdSize adSize;
    /**
     * Created once and reused for later loads; destroy releases it along with mopubView.
     */
    private AdView admobBannerView;
    MoPubView mopubView;
    public AdManager(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;

        loadRefreshIntervals(context, placementId);
        loadAdIds(context, placementId);

        // Runs after loadAdIds because filtering removes each network whose id is still null; in
        // the other order every id-checked network would be dropped.
        initPriorityList(context, placementId);
    }
    /**
     * Same setup as the other constructor, but also stores the listener that receives loaded ads
     * and clicks.
     */
    public AdManager(Context context, String placementId, AdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;

        loadRefreshIntervals(context, placementId);
        loadAdIds(context, placementId);

        initPriorityList(context, placementId);
    }
    /**
     * Advances to the next priority entry and tries it, unless the context is a finishing Activity
     * or is null, in which case the fallback chain stops here.
     */
    private void loadNextProvider() {
        if(context instanceof Activity) {
            if(!((Activity) context).isFinishing()) {
                currentIndex ++;
                tryLoadAd(context);
            }
        }else if(context != null) {
            currentIndex ++;
            tryLoadAd(context);
        }

    }

    /**
     * Loads the ad network at the current position of the priority list,
     * unless its refresh interval has not yet passed.
     */
    private void tryLoadAd(Context context) {
        // Any exception inside is swallowed, so a failure here ends the chain instead of advancing
        // it.
        try {
            // Past the end means every entry has been tried; no callback reports that nothing
            // loaded.
            if(currentIndex >= priorityList.size()) {
                return;
            }
            // Stays admob only if the list read below throws.
            String cuurentAdType = "admob";

            try {
                cuurentAdType = priorityList.get(currentIndex);
            } catch (Exception e) {
            }

            if ("facebook".equalsIgnoreCase(cuurentAdType)) {
                // Loads only when more than the refresh interval has passed since the last start;
                // e.g. interval 30000, last load 100000, now 120000 gives 20000, so nothing loads
                // and currentIndex stays put. The time is stamped when the load starts, not when
                // it completes.
                if(System.currentTimeMillis() - fbLastLoadTime > fbRefreshInterval) {
                    loadFbNative(context);
                    fbLastLoadTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(cuurentAdType)) {
                if(System.currentTimeMillis() - admobLastLoadTime > admobRefreshInterval) {
                    loadAdmobNative(context,admobAdId);
                    admobLastLoadTime = System.currentTimeMillis();
                }
            } else if ("admob1".equalsIgnoreCase(cuurentAdType)) {
                // admob1 and admob2 keep their own timestamps but reuse the admob interval.
                if(System.currentTimeMillis() - admob1LastLoadTime > admobRefreshInterval) {
                    loadAdmobNative(context,admob1AdId);
                    admob1LastLoadTime = System.currentTimeMillis();
                }
            } else if ("admob2".equalsIgnoreCase(cuurentAdType)) {
                if(System.currentTimeMillis() - admob2LastLoadTime > admobRefreshInterval) {
                    loadAdmobNative(context,admob2AdId);
                    admob2LastLoadTime = System.currentTimeMillis();
                }
            } else if("none".equalsIgnoreCase(cuurentAdType)){
                // A none entry tells the listener to show nothing and ends the chain without
                // advancing.
                if(listener != null) {
                    listener.onNoshow();
                }
            } else if ("adx".equalsIgnoreCase(cuurentAdType)) {

            } else if ("mopub".equalsIgnoreCase(cuurentAdType)){
                if(System.currentTimeMillis() - mopubLastLoadTime > mopubRefreshInterval) {
                    // MoPubView's listener advances the chain itself on failure.
                    loadMopubBanner(context);
                    mopubLastLoadTime = System.currentTimeMillis();
                }
            }else if ("mopub_native".equalsIgnoreCase(cuurentAdType)) {

            } else if ("baidu".equalsIgnoreCase(cuurentAdType)) {

            } else if ("admob_banner".equalsIgnoreCase(cuurentAdType)) {
                if(System.currentTimeMillis() - admobBannerLastLoadTime > admobBannerRefreshInterval) {
                    loadAdmobBanner(context);
                    admobBannerLastLoadTime = System.currentTimeMillis();
                }
            } else {

                // An unrecognised name is skipped by moving straight to the next entry.
                loadNextProvider();
            }
        } catch (Exception e) {
        }
    }

    private void initPriorityList(Context context,String placementId){
        // Starts as an empty synchronized list so a config lookup that throws still leaves a list
        // for filtering.
        priorityList = Collections.synchronizedList(new ArrayList<String>());
        try {
            // On success the config's list object replaces the placeholder as returned.
            priorityList = AdConfigManager.getInstance(context).getPriorityList(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        filterPriorityList(placementId,context);
    }

    private void filterPriorityList(String placementId,Context context) {
        // An absent or empty config gives a default: facebook then admob for a placement named
        // SPLASH_POSITION in any case, otherwise admob alone. For example, SPLASH_POSITION with no
        // Facebook id ends as just admob.
        if(priorityList == null || priorityList.size() == 0) {
            priorityList = Collections.synchronizedList(new ArrayList<String>());
            if("SPLASH_POSITION".equalsIgnoreCase(placementId)) {
                priorityList.add("facebook");
            }
            priorityList.add("admob");
        }

        // List.remove(Object) drops only the first match, so a name listed twice keeps its second
        // copy. Facebook is also dropped when isShowFB returns false.
        if (fbAdId == null || !isShowFB(context)) {
            priorityList.remove("facebook");
        }

        if (admobAdId == null) {
            priorityList.remove("admob");
        }

        if (admob1AdId == null) {
            priorityList.remove("admob1");
        }

        if (admob2AdId == null) {
            priorityList.remove("admob2");
        }

        if(admobBannerAdId == null) {
            priorityList.remove("admob_banner");
        }

        if (adxAdId == null) {
            priorityList.remove("adx");
        }

        if(mopubNativeAdId == null) {
            priorityList.remove("mopub_native");
        }

        if (mopubAdId == null) {
            priorityList.remove("mopub");
        }
    }

    /**
     * True when any of the five listed packages is installed; if the package check throws, the
     * result stays true.
     */
    public static boolean isShowFB(Context context) {
        boolean installed = true;
        try {
            installed = PackageUtils.isInstalled(context, "com.facebook.katana")
                    || PackageUtils.isInstalled(context, "com.facebook.lite")
                    || PackageUtils.isInstalled(context, "com.instagram.android")
                    || PackageUtils.isInstalled(context, "com.facebook.orca")
                    || PackageUtils.isInstalled(context, "com.facebook.mlite");
        } catch (Exception e) {
        }

        return installed;
    }

    private void loadMopubBanner(Context context) {
        try {
            // The view and its listener are created once; later calls only set the unit id and
            // load again.
            if(mopubView == null) {
                mopubView = new MoPubView(context);

                mopubView.setBannerAdListener(new MopubBannerListener());
            }

            mopubView.setAdUnitId(mopubAdId);
            // Auto-refresh is off, so each new banner load comes only from this manager's fallback
            // chain or loadAd calls.
            mopubView.setAutorefreshEnabled(false);
            mopubView.loadAd();
        } catch (Exception e) {
            // An exception while creating or loading counts as a failure and moves to the next
            // network.
            loadNextProvider();
        }
    }

    /**
     * Reads each network's interval for this placement from the ServerConfig singleton, keyed by
     * network name.
     */
    private void loadRefreshIntervals(Context context,String placeId){
        fbRefreshInterval = ServerConfig.getInstance().getRefreshInterval("facebook",placeId);
        admobRefreshInterval = ServerConfig.getInstance().getRefreshInterval("admob",placeId);
        mopubRefreshInterval = ServerConfig.getInstance().getRefreshInterval("mopub",placeId);
        mopubNativeRefreshInterval = ServerConfig.getInstance().getRefreshInterval("mopub_native",placeId);
        baiduRefreshInterval = ServerConfig.getInstance().getRefreshInterval("baidu",placeId);
        admobBannerRefreshInterval = ServerConfig.getInstance().getRefreshInterval("admob_banner",placeId);
    }

    private void loadAdmobBanner(final Context context) {
        // Size, unit id and listener are set only when the view is first built, so a later
        // loadAd(AdSize) does not resize an existing banner.
        if(admobBannerView == null) {
            admobBannerView = new AdView(context);
            // Without a size from loadAd(AdSize), the standard BANNER size is used.
            if(adSize == null) {
                admobBannerView.setAdSize(AdSize.BANNER);
            } else {
                admobBannerView.setAdSize(adSize);
            }
            admobBannerView.setAdUnitId(admobBannerAdId);
            admobBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Same advance-and-retry logic as loadNextProvider, written inline.
                    try {
                        if(context instanceof Activity) {
                            if(!((Activity) context).isFinishing()) {
                                currentIndex ++;
                                tryLoadAd(context);
                            }
                        }else if(context != null) {
                            currentIndex ++;
                            tryLoadAd(context);
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    // Hands the same reused view to the listener on each load, unless the Activity
                    // is finishing.
                    try {
                        if(context instanceof Activity) {
                            if(!((Activity) context).isFinishing()) {
                                if(listener != null) {
                                    listener.onAdmobBannerLoaded(admobBannerView);
                                }
                            }
                        }else if(context != null) {
                            if(listener != null) {
                                listener.onAdmobBannerLoaded(admobBannerView);
                            }
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });


        }
        // A fresh request is issued on every call, including reuses of the existing view.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        admobBannerView.loadAd(adRequest);
    }

    /**
     * The MoPub unit id comes from TestManager and the others from AdIdManager; any network left
     * without an id is later removed from the priority list.
     */
    private void loadAdIds(Context context,String placeId){
        fbAdId = AdIdManager.getAdid(placeId,"facebook");
        admobAdId = AdIdManager.getAdid(placeId,"admob");
        admob1AdId = AdIdManager.getAdid(placeId,"admob1");
        admob2AdId = AdIdManager.getAdid(placeId,"admob2");
        admobBannerAdId = AdIdManager.getAdid(placeId,"admob_banner");
        mopubNativeAdId = AdIdManager.getAdid(placeId,"mopub_native");
        mopubAdId = TestManager.getInstance(context).getMopubId(placeId);
    }

    private void loadFbNative(Context context) {
        // A new NativeAd replaces the previous one on every load, so only callbacks for the latest
        // ad match fbNativeAd.
        fbNativeAd = new NativeAd(context,fbAdId);
        fbNativeAd.setAdListener(new FbAdListener());
        // MediaCacheFlag.ALL asks the SDK to precache all of the ad's media before reporting it
        // loaded.
        fbNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Requests both app-install and content formats in one loader; whichever format comes back
     * goes to the matching listener method.
     */
    private void loadAdmobNative(final Context context,String adId){
        final AdLoader.Builder builder = new AdLoader.Builder(context, adId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                if (null != nativeAppInstallAd) {
                    if(context instanceof Activity) {
                        if(!((Activity) context).isFinishing()) {
                            if (null != listener) {
                                listener.onInstallAdmobAdLoaded(nativeAppInstallAd);
                            }
                        }
                    }else if(context != null) {
                        if (null != listener) {
                            listener.onInstallAdmobAdLoaded(nativeAppInstallAd);
                        }
                    }
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (null != nativeContentAd) {
                    if(context instanceof Activity) {
                        if(!((Activity) context).isFinishing()) {
                            if (null != listener) {
                                listener.onContentAdmobAdLoaded(nativeContentAd);
                            }
                        }
                    }else if(context != null) {
                        if (null != listener) {
                            listener.onContentAdmobAdLoaded(nativeContentAd);
                        }
                    }
                }
            }
        });


        // A failed load advances the chain; an opened ad is reported to the listener as a click.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNextProvider();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if(listener != null) {
                    listener.onAdmobClick();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Releases both banner views if they were created.
     */
    public void destroy(){
        if(mopubView != null)
            mopubView.destroy();

        if(admobBannerView != null) {
            admobBannerView.destroy();
        }
    }

    /**
     * Inner class, so it reads the manager's current context and listener; clicks, expansion and
     * collapse are not forwarded.
     */
    class MopubBannerListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            if(context instanceof Activity) {
                if(!((Activity) context).isFinishing()) {
                    if (listener != null) {
                        listener.onMopubBannerLoaded(banner);
                    }
                }
            }else if(context != null) {
                if (listener != null) {
                    listener.onMopubBannerLoaded(banner);
                }
            }
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // Any failure code moves on to the next network.
            try {
                loadNextProvider();
            } catch (Exception e) {
            }
        }

        @Override
        public void onBannerClicked(MoPubView banner) {

        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {

        }
    }

    /**
     * Bridges Facebook native ad events to the listener and to the fallback chain.
     */
    class FbAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            try {
                if(context instanceof Activity) {
                    if(!((Activity) context).isFinishing()) {
                        // In the Activity case, results for an older NativeAd replaced by a later
                        // load are ignored.
                        if(fbNativeAd != null && fbNativeAd == ad) {
                            if (listener != null) {
                                // Clears earlier view bindings before the listener binds the ad,
                                // since AdPopulator registers views again.
                                fbNativeAd.unregisterView();
                                listener.onFBAdLoaded(fbNativeAd);
                            }
                        }
                    }
                }else if(context != null) {
                    if (listener != null) {
                        fbNativeAd.unregisterView();
                        listener.onFBAdLoaded(fbNativeAd);
                    }
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // Any Facebook load error moves on to the next network.
                loadNextProvider();
            } catch (Exception e) {
            }

        }

        @Override
        public void onAdClicked(Ad ad) {
            if(listener != null) {
                listener.onFbClick();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    /**
     * Maps the server's banner type name for the placement to an AdSize. With no server value the
     * given default is kept, or BANNER if it is null; an unrecognised name gives BANNER even when
     * a default was passed, e.g. LARGE_BANNER gives LARGE_BANNER and TALL gives BANNER.
     */
    public static AdSize getAdSize(String placementId,AdSize defualtSize) {
        AdSize adSize = defualtSize;

        String bannerType = ServerConfig.getInstance().getAdmobBannerTypefromServer(placementId);
        if(bannerType == null) {
            if(adSize == null) {
                adSize = AdSize.BANNER;
            }
        }else {
            if(bannerType.equals("BANNER")) {
                adSize = AdSize.BANNER;
            }else if(bannerType.equals("LARGE_BANNER")) {
                adSize = AdSize.LARGE_BANNER;
            }else if(bannerType.equals("MEDIUM_RECTANGLE")) {
                adSize = AdSize.MEDIUM_RECTANGLE;
            }else if(bannerType.equals("SMART_BANNER")) {
                adSize = AdSize.SMART_BANNER;
            }else {
                adSize = AdSize.BANNER;
            }
        }

        return adSize;
    }
    /**
     * Returns the same list object this manager iterates, after filtering.
     */
    public List<String> getPriorityList() {
        return priorityList;
    }
    /**
     * Restarts at the first priority entry; the interval checks may still skip it.
     */
    public void loadAd(){
        currentIndex = 0;
        tryLoadAd(context);
    }

    /**
     * Also records a size, which takes effect only if the AdMob banner view has not been built
     * yet.
     */
    public void loadAd(AdSize adSize){
        this.adSize = adSize;
        currentIndex = 0;
        tryLoadAd(context);
    }
}
