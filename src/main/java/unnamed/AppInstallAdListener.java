/*
 * Hands each loaded native app-install ad to a weakly held LockScreenView through
 * loadAppinstallAdView; a null ad, or a view that has already been collected, is ignored.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.lang.ref.WeakReference;

public class AppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

  WeakReference<LockScreenView> hostRef;

  public AppInstallAdListener(LockScreenView host) {
    hostRef = new WeakReference<>(host);
  }

  @Override
  public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
    LockScreenView adLoadHost = hostRef.get();
    if (ad != null && adLoadHost != null) {
      adLoadHost.loadAppinstallAdView(ad);
    }
  }
}
