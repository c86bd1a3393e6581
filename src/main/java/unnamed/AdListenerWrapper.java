/*
 * Relays ad load failures and ad-opened events to a LockScreenView held only weakly, so the
 * listener does not keep the view alive; events that arrive after the view is collected are
 * dropped.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

import java.lang.ref.WeakReference;

public class AdListenerWrapper extends AdListener {

  WeakReference<LockScreenView> hostRef;

  public AdListenerWrapper(LockScreenView host) {
    hostRef = new WeakReference<>(host);
  }
  @Override
  public void onAdFailedToLoad(int errorCode) {
    LockScreenView adLoadHost = hostRef.get();
    if (adLoadHost != null) {
      adLoadHost.onAdFailedToLoad(errorCode);
    }
  }

  @Override
  public void onAdLoaded() {
    super.onAdLoaded();
  }

  @Override
  public void onAdOpened() {
    LockScreenView adLoadHost = hostRef.get();
    if (adLoadHost != null) {
      adLoadHost.onAdOpened();
    }
    super.onAdOpened();
  }


}
