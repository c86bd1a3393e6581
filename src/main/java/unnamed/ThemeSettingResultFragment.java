/*
 * Plays the animated result screen. On the first resume the flicker view slides up over the green
 * background and back; that chains into a star that spins and fades in, then a twinkle that grows
 * and shrinks. Meanwhile an ad request for the "RESULT_PAGE" placement starts as soon as the
 * activity is created. When a native ad arrives from any of its three sources, it is placed in the
 * ad container and a second animation shrinks and lifts the green oval and description while the
 * ad slides up from the bottom of the screen. Public flags record which of these stages have
 * completed.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import clock.lock.screen.clocklocker.AppApplication;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

public class ThemeSettingResultFragment extends BaseEnglishFragment {
    private ViewGroup adContainer;
    private AdPopulator adPopulator;
    private AdManager adLoader;
    /**
     * Cleared on the first onResume, so the flicker sequence runs once per fragment instance
     * rather than every time the fragment returns to the foreground.
     */
    private boolean pendingLoad = true;
    private View starView;
    private View twinkleView;
    /**
     * These flags only ever go from false to true: twinkleFinished when the twinkle ends,
     * resultAnimFinished when the ad slide-in ends, adLoaded when a native ad callback fires, and
     * resumed on each onResume.
     */
    public boolean twinkleFinished = false;
    public boolean resultAnimFinished = false;
    public boolean adLoaded = false;
    public boolean resumed = false;

    @Override
    public int bindLayout() {
        return R.layout.fragment_theme_setting_result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initAds();
    }

    private void initViews() {
        starView = findViewById(R.id.view_star);
        twinkleView = findViewById(R.id.view_twinkle);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (pendingLoad) {
            pendingLoad = false;
            startDefaultFlicker();
        }
    }

    /**
     * Only the three native-ad callbacks react. Each one sets adLoaded, builds and shows the ad
     * view, then starts the result animation. Banner, no-show and click callbacks do nothing, so
     * if no native ad arrives the result animation never plays.
     */
    class ResultAdListener implements AdEventListener {

        @Override
        public void onMopubBannerLoaded(MoPubView view) {

        }

        @Override
        public void onContentAdmobAdLoaded(NativeContentAd unifiedNativeAd) {
            adLoaded = true;
            showAdmobContentAd(unifiedNativeAd);
            playResultAnimation();
        }

        @Override
        public void onInstallAdmobAdLoaded(NativeAppInstallAd unifiedNativeAd) {
            adLoaded = true;
            showAdmobInstallAd(unifiedNativeAd);
            playResultAnimation();
        }

        @Override
        public void onFBAdLoaded(NativeAd fbNativeAd) {
            adLoaded = true;
            showFacebookAd(fbNativeAd);
            playResultAnimation();
        }

        @Override
        public void onAdmobBannerLoaded(AdView adView) {

        }

        @Override
        public void onNoshow() {

        }

        @Override
        public void onFbClick() {

        }

        @Override
        public void onAdmobClick() {

        }
    }

    /**
     * Sizes are read inside a runnable posted 50 ms later. Before layout, getTop, getBottom and
     * getHeight return 0, which would make the animation range 0 to 0.
     */
    private void startFlickerAnimation(long duration, int repeat) {
        final View greenBg = findViewById(R.id.layout_green_bg);
        final View flickerView = findViewById(R.id.flicker_view);
        greenBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The end value is negative, so the view moves upward. With top 100, bottom 700
                // and a 40 px flicker view, it runs from 0 to 100 - 700 - 40 = -640. REVERSE mode
                // with one repeat sends it up once and back down, so the total time is twice the
                // duration.
                final ValueAnimator flickerAnim = ValueAnimator.ofInt(0, greenBg.getTop() - greenBg.getBottom() - flickerView.getHeight());
                flickerAnim.setDuration(duration);
                flickerAnim.setRepeatCount(repeat);
                flickerAnim.setRepeatMode(ValueAnimator.REVERSE);
                flickerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int currentValue = (Integer) valueAnimator.getAnimatedValue();
                        flickerView.setTranslationY(currentValue);
                    }
                });
                flickerAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Shown only when the sweep actually begins, so it does not appear in
                        // place during the 50 ms wait.
                        flickerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // onAnimationEnd fires only after the repeat has finished, so the star
                        // starts once the full up-and-back sweep is over.
                        playStarAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                flickerAnim.start();
            }
        }, 50);
    }

    /**
     * Each show method returns early if the container lookup failed or the activity is gone or
     * finishing, because inflation goes through getActivity(). Otherwise it clears the container
     * first, so only the newest ad is ever displayed.
     */
    private void showFacebookAd(NativeAd ad) {
        if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ViewGroup adContainerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.facebook_native_result, null);
        new AdPopulator().populateFbBigImage(ad, adContainerView);
        adContainer.removeAllViews();
        adContainer.addView(adContainerView);
        adContainer.setVisibility(View.VISIBLE);
        // The inflated layout carries its own back icon, which triggers the activity's back
        // handling. The catch absorbs failures such as getActivity() returning null after the
        // fragment has detached.
        adContainerView.findViewById(R.id.back_icon_in_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    private void showAdmobInstallAd(NativeAppInstallAd ad) {
        if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The inflated layout is wrapped in the platform's install-ad view so the populator can
        // work on that view type. The content-ad method below differs only in view class and
        // populate call.
        NativeAppInstallAdView adContainerView = new NativeAppInstallAdView(getActivity());
        adContainerView.addView(getActivity().getLayoutInflater().inflate(R.layout.admob_native_result, null));
        new AdPopulator().populateAdmobInstall(ad, adContainerView);
        adContainer.removeAllViews();
        adContainer.addView(adContainerView);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void showAdmobContentAd(NativeContentAd ad) {
        if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        NativeContentAdView adContainerView = new NativeContentAdView(getActivity());
        adContainerView.addView(getActivity().getLayoutInflater().inflate(R.layout.admob_native_result, null));
        new AdPopulator().populateAdmobContent(ad, adContainerView);
        adContainer.removeAllViews();
        adContainer.addView(adContainerView);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Default sweep: 500 ms up and 500 ms back, one reverse repeat, about 1 s in total.
     */
    private void startDefaultFlicker() {
        startFlickerAnimation(500L, 1);
    }

    private void playStarAnimation() {
        // The overshoot interpolator with tension 5 pushes the value past 45 before it settles, so
        // the star over-rotates and springs back. Rotation and alpha share the same integer value:
        // at 9 degrees alpha is 0.2, at 45 it is 1.
        final ValueAnimator starAnim = ValueAnimator.ofInt(0, 45);
        starAnim.setDuration(500L);
        starAnim.setInterpolator(new OvershootInterpolator(5));
        starAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int degree = (Integer) valueAnimator.getAnimatedValue();
                starView.setRotation(degree);
                starView.setAlpha(degree / 45f);
            }
        });
        starAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                starView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The twinkle appears only after the star has settled.
                twinkleView.setVisibility(View.VISIBLE);
                // Scale runs 0 to 1 to 0 over 1000 ms, reaching full size near 500 ms. At its
                // start a separate view Animation from result_rotate_anim is also started on the
                // same view, so both effects combine.
                ValueAnimator twinkleAnim = ValueAnimator.ofFloat(0f, 1.0f, 0f);
                twinkleAnim.setDuration(1000L);
                twinkleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float scale = (Float) valueAnimator.getAnimatedValue();
                        twinkleView.setScaleX(scale);
                        twinkleView.setScaleY(scale);
                    }
                });
                twinkleAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        Animation animation = AnimationUtils.loadAnimation(AppApplication.getInstance().getApplicationContext(), R.anim.result_rotate_anim);
                        twinkleView.startAnimation(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden once the scale is back at 0; nothing else follows from this
                        // chain.
                        twinkleView.setVisibility(View.GONE);
                        twinkleFinished = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                twinkleAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        starAnim.start();
    }

    /**
     * Runs five 1000 ms animators together. The translation start values are read at call time, so
     * any translation already applied becomes the starting point.
     */
    private void playResultAnimation() {
        AnimatorSet resultAnim = new AnimatorSet();
        View greenOval = findViewById(R.id.layout_total_green_oval);
        View desc = findViewById(R.id.result_des);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(greenOval, "scaleX", 1.0f, 0.57f).setDuration(1000);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(greenOval, "scaleY", 1.0f, 0.57f).setDuration(1000);
        // The oval shrinks to 57% and rises a fixed 131 dp, while the description rises 168 dp.
        // Both are constant dp offsets, not derived from layout positions.
        ObjectAnimator ovalAnim = ObjectAnimator.ofFloat(greenOval, "translationY", greenOval.getTranslationY(), -DensityUtil.dp2px(131.0f));
        ovalAnim.setDuration(1000);
        ObjectAnimator descAnim = ObjectAnimator.ofFloat(desc, "translationY", desc.getTranslationY(), -DensityUtil.dp2px(168.0f)).setDuration(1000);
        // The ad container starts a full screen height below its current translation and slides
        // back to the value it had when this method was called.
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(adContainer, "translationY", DensityUtil.screenHeight, adContainer.getTranslationY()).setDuration(1000);
        resultAnim.play(scaleXAnim).with(scaleYAnim).with(ovalAnim).with(descAnim).with(upAnim);
        resultAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resultAnimFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        resultAnim.start();
    }

    private void initAds() {
        adPopulator = new AdPopulator();
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        // The "RESULT_PAGE" key and the listener go to AdManager, and loading starts at once. This
        // does not wait for the onResume animation, so an ad may arrive before or after the star
        // sequence.
        adLoader = new AdManager(getActivity(), "RESULT_PAGE", new ResultAdListener());
        adLoader.loadAd();
    }

}
