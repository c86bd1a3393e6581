/*
 * Callbacks AdManager uses to hand over whichever ad loaded, with one method per ad format and
 * network, plus a signal that no ad should show and click notices for the Facebook and AdMob ads.
 */
package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;

public interface AdEventListener {
    void onFBAdLoaded(NativeAd fbNativeAd);

    void onInstallAdmobAdLoaded(NativeAppInstallAd nativeAppInstallAd);

    void onContentAdmobAdLoaded(NativeContentAd nativeContentAd);

    void onAdmobBannerLoaded(AdView admobBannerAdView);

    void onMopubBannerLoaded(MoPubView mopubBannerAdView);

    void onNoshow();

    void onFbClick();

    void onAdmobClick();
}
