/*
 * Hands each loaded native content ad to a weakly held LockScreenView through loadContentAdView,
 * ignoring a null ad or a view already collected.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;

public class ContentAdListener implements NativeContentAd.OnContentAdLoadedListener {

  WeakReference<LockScreenView> hostRef;

  public ContentAdListener(LockScreenView host) {
    hostRef = new WeakReference<>(host);
  }

  @Override
  public void onContentAdLoaded(NativeContentAd ad) {
    LockScreenView adLoadHost = hostRef.get();
    if (ad != null && adLoadHost != null) {
      adLoadHost.loadContentAdView(ad);
    }
  }
}
