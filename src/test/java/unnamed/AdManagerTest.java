/*
 * Two Robolectric tests drive the ad loaders on a bare Activity whose shadow package manager has
 * com.facebook.katana installed. The splash test records every AdEventListener callback as a tag
 * in a list, calls loadAd, then drains the main looper so the networks' deferred failures run; an
 * empty list means no callback reached the screen, not even onNoshow. The interstitial test calls
 * loadAd and then reads InterstitialAdLoader's private currentAdType by reflection to see which ad
 * type it picked first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** No ad network fills here: the splash waterfall runs to its end with nothing handed to the screen. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void aSplashAdWithNoFillReachesTheEndOfTheListQuietly() {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(splash.getPackageManager()).installPackage(facebook);
        // Each callback appends its own tag here, so the list shows both which callbacks ran and
        // in what order.
        final List<String> calls = new ArrayList<>();
        AdManager adManager = new AdManager(splash, "SPLASH_POSITION", new AdEventListener() {
            public void onFBAdLoaded(NativeAd ad) { calls.add("fb"); }
            public void onInstallAdmobAdLoaded(NativeAppInstallAd ad) { calls.add("install"); }
            public void onContentAdmobAdLoaded(NativeContentAd ad) { calls.add("content"); }
            public void onAdmobBannerLoaded(AdView view) { calls.add("banner"); }
            public void onMopubBannerLoaded(MoPubView view) { calls.add("mopub"); }
            public void onNoshow() { calls.add("noshow"); }
            public void onFbClick() { calls.add("fbclick"); }
            public void onAdmobClick() { calls.add("admobclick"); }
        });
        // Both networks have unit ids (default_ids_file.txt); mopub has none (TestManager).
        assertEquals(Arrays.asList("facebook", "admob"), adManager.getPriorityList());

        adManager.loadAd();
        // Facebook's failure arrives after loadAd returns and moves the list on to admob,
        // whose failure ends it.
        shadowOf(Looper.getMainLooper()).idle();
        // Checked only after the looper is idle, because an assertion made before then would pass
        // even if a failure callback later fired onNoshow or a load callback.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void anInterstitialWithNoPriorityListFallsBackToAdmobWithFacebookInstalled() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(screen.getPackageManager()).installPackage(facebook);
        // The null third argument leaves the loader without a priority list, which is the case
        // this test covers.
        InterstitialAdLoader loader = new InterstitialAdLoader(screen, "THEME_SELECT", null);
        loader.loadAd();
        // currentAdType is private, so reflection is the only way to read which type loadAd chose.
        Field tried = InterstitialAdLoader.class.getDeclaredField("currentAdType");
        tried.setAccessible(true);
        assertEquals("admob_interstitial", tried.get(loader));
        // Runs whatever loadAd posted to the main looper, so those callbacks execute before this
        // test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
