/*
 * Interstitial events; InterstitialAdLoader passes adType 0 for Facebook, 1 for AdMob.
 */
package unnamed;

public interface InterstitialAdCallback {
    void onAdLoaded(Object ad, int adType);

    void onClick(int adType);

    void onAdClosed(int adType);

    void onNoshow();
}
