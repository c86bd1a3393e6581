/*
 * Shows the launch screen, asks AdManager for a splash ad, and then opens MainActivity and
 * finishes. initParams updates a launch counter and reads the two timings. initAds starts the ad
 * request, records startTime and sets a fallback that tries the main screen after delayMillis if
 * no ad has arrived. When AdLoadListener reports an ad, the container slides up and the ad is
 * filled in. The no-ad layout is hidden at least one second after startTime, and the main screen
 * opens splashDuration after the slide ends. The adClicked and userInteracted flags hold back that
 * automatic jump, and SplashHandler carries the delayed steps as messages 1 and 3.
 */
package clock.lock.screen.clocklocker.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import clock.lock.screen.clocklocker.base.BaseActivity;

import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.WeakReference;

import unnamed.AdConfigManager;
import unnamed.AdPopulator;
import unnamed.AdManager;
import unnamed.AdEventListener;
import unnamed.ServerConfig;
import unnamed.FlurryStats;
import unnamed.PackageUtils;
import unnamed.DensityUtil;
import unnamed.NetworkStateUtils;
import unnamed.SharedPrefsProvider;

/**
 * 启动页
 *
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private View closeButton;
    private FrameLayout adContainer;
    private AdLoadListener adListener;
    private AdPopulator adHelper;
    /**
     * Runs the delayed steps: message 1 tries to open the main screen and message 3 hides the
     * no-ad layout. It is created in initView and emptied in onDestroy.
     */
    private SplashHandler handler;

    /**
     * 无广告显示时长，请使用 {@link #loadConfig()} 加载AB，默认4500
     */
    private long delayMillis = 4500L;

    /**
     * 展示跳转首页时长，请使用 {@link #loadConfig()} 加载AB，默认6000
     */
    private long splashDuration = 6000;

    /**
     * Set as soon as any ad is shown. It stops the delayMillis fallback and lets message 3 hide
     * the no-ad layout.
     */
    private boolean adLoaded = false;

    /**
     * Set by an ad click callback. It blocks openMainIfReady until onResume clears it when the
     * user comes back.
     */
    private boolean adClicked = false;

    /**
     * A back press is ignored unless this is true.
     */
    private boolean canSkip = false;

    /**
     * Set by Facebook media events so that a timed jump does not cut the user off. It is reset
     * when a Facebook ad is shown and after returning from a click.
     */
    private boolean userInteracted = false;

    /**
     * The uptimeMillis value when the ad request began. The show methods measure against it to
     * keep the no-ad layout up for at least one second.
     */
    private long startTime = 0;

    /**
     * AB 加载
     */
    private void loadConfig() {
        // Both values come from server config atomics. delayMillis only takes effect if this runs
        // before initAds posts its fallback.
        delayMillis = ServerConfig.getInstance().splashAdTimeoutAtomic.get();
        splashDuration = ServerConfig.getInstance().splashAdGoMainPageAtomic.get();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void initParams(Bundle parms) {
        try {
            // The launch counter lives in global prefs: it is read with default 0, increased by
            // one and stored back, so the very first launch sees 1.
            long launchNumber = SharedPrefsProvider.getGlobalSP(this.getApplicationContext()).getLong("launch_number",
                    0) + 1L;
            SharedPrefsProvider.getGlobalSP(this.getApplicationContext()).putLong("launch_number", launchNumber);
            // On the first launch only, the first install version and first launch time are
            // recorded, and that time is handed to AdConfigManager before the ad priority data is
            // requested.
            if (launchNumber == 1) {
                PackageUtils.getFirstInstallVersionCode(this);
                long firstLaunchTime = PackageUtils.getFirstLaunchTime(this);
                AdConfigManager.getInstance(this).setFirstLaunch(firstLaunchTime);
                AdConfigManager.getInstance(this).getAdPriorityData();
            }
        } catch (Exception e) {
            // If the prefs or ad config calls throw, the two PackageUtils calls still run.
            PackageUtils.getFirstInstallVersionCode(this);
            PackageUtils.getFirstLaunchTime(this);
        }
        // The timings are loaded after the counter work, whatever happened above.
        loadConfig();
    }


    @Override
    public void initView(View view) {
        // The handler must exist before initAds runs, because its fallback runnable and the ad
        // callbacks send messages through it.
        handler = new SplashHandler(this);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
        try {
            // A one-shot analytics session that only logs that the splash was shown. Any failure
            // is ignored so the launch goes on.
            FlurryStats.onStartSession(this);
            FlurryStats.logEvent("启动页-展示");
            FlurryStats.onEndSession(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages 1 and 3 so no delayed step runs on a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is back from an ad click: both blocking flags are cleared and the main screen
        // opens at once instead of waiting for another timer.
        if (adClicked) {
            adClicked = false;
            userInteracted = false;
            openMainIfReady();
        }
    }

    private void openMainIfReady() {
        // A blocked call is not rescheduled here. After that, only onResume after a click, the
        // close button or a back press can leave the splash.
        if (adClicked || isFinishing() || userInteracted) {
            return;
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    private void slideInView(final View view) {
        // The view starts off the bottom of the screen, and its translation is animated from the
        // screen height to the view's top. For example, on a 1920-pixel screen with top 0 it moves
        // from 1920 to 0 over one second.
        view.setY(DensityUtil.screenHeight);
        ValueAnimator animator = ValueAnimator.ofInt(DensityUtil.screenHeight, view.getTop());
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (int) animation.getAnimatedValue();
                // A zero-length animate() applies each animated value as translationY.
                view.animate().translationY(top).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The countdown to the main screen starts only when the slide ends, so an ad stays
                // about 1000 ms plus splashDuration.
                handler.sendEmptyMessageDelayed(1, splashDuration);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void showFbAd(NativeAd nativeAd) {
        ViewGroup nativeAdView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.layout_fb_ad_splash, null);
        // Marked as loaded before populating so the delayMillis fallback cannot fire, and any
        // earlier interaction flag is cleared.
        adLoaded = true;
        userInteracted = false;
        // The listener marks the user as engaged on pause, on fullscreen changes, and on playback
        // that starts without Wi-Fi. The click type comes from server config.
        adHelper.populateFBBigImageAndClickType(nativeAd, nativeAdView, new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
            }

            @Override
            public void onPause(MediaView mediaView) {
                userInteracted = true;
            }

            @Override
            public void onPlay(MediaView mediaView) {
                if (!NetworkStateUtils.isWifiConnected(SplashActivity.this)) {
                    userInteracted = true;
                }
            }

            @Override
            public void onComplete(MediaView mediaView) {
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                userInteracted = true;
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                userInteracted = true;
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                userInteracted = true;
            }
        }, ServerConfig.getInstance().splashAdClickTypeAtomic.get());
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
        adContainer.setVisibility(View.VISIBLE);
        // Keeps the no-ad layout for at least one second after the request. If the ad arrives at
        // 400 ms, message 3 waits 600 ms; if it arrives at 1500 ms, message 3 is sent at once.
        long current = SystemClock.uptimeMillis();
        long cost = current - startTime;
        if (cost < 1000) {
            handler.sendEmptyMessageDelayed(3, 1000 - cost);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Same flow as showFbAd for an AdMob install ad, but with no media tracking and no reset of
     * userInteracted.
     */
    private void showAdmobInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        adLoaded = true;
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_install_splash, null);
        adHelper.populateAdmobInstall(nativeAppInstallAd, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        long current = SystemClock.uptimeMillis();
        long cost = current - startTime;
        if (cost < 1000) {
            handler.sendEmptyMessageDelayed(3, 1000 - cost);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Same as the install variant, using the content ad layout and populator.
     */
    private void showAdmobContentAd(NativeContentAd nativeContentAd) {
        adLoaded = true;
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.layout_admob_content_splash, null);
        adHelper.populateAdmobContent(nativeContentAd, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        long current = SystemClock.uptimeMillis();
        long cost = current - startTime;
        if (cost < 1000) {
            handler.sendEmptyMessageDelayed(3, 1000 - cost);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    private void initAds() {
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        adListener = new AdLoadListener();
        adHelper = new AdPopulator();
        // The request starts before startTime is recorded, and the results come back through
        // adListener.
        new AdManager(this, "SPLASH_POSITION", adListener)
                .loadAd();
        startTime = SystemClock.uptimeMillis();
        // Fallback: if no ad has been shown after delayMillis, message 1 is sent to try the main
        // screen. This runnable sits on a separate Handler, so onDestroy does not remove it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded && !isFinishing()) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, delayMillis);
    }

    /**
     * Receives ad results. Each load callback ignores a result while the populator or container is
     * missing or once the activity is finishing; otherwise it slides the container in and fills
     * it.
     */
    class AdLoadListener implements AdEventListener {
        @Override
        public void onNoshow() {
            if (adHelper == null || adContainer == null || isFinishing()) return;
            // With no ad the slide still runs, so its end still schedules the splashDuration jump,
            // while the container itself is hidden.
            slideInView(adContainer);
            hideAdContainer();
        }

        @Override
        public void onContentAdmobAdLoaded(NativeContentAd nativeContentAd) {
            if (adHelper == null || adContainer == null || isFinishing()) return;
            slideInView(adContainer);
            showAdmobContentAd(nativeContentAd);

        }

        @Override
        public void onInstallAdmobAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            if (adHelper == null || adContainer == null || isFinishing()) return;
            slideInView(adContainer);
            showAdmobInstallAd(nativeAppInstallAd);
        }

        @Override
        public void onMopubBannerLoaded(MoPubView moPubView) {

        }

        @Override
        public void onFbClick() {
            // Records the click so timed jumps stop while the user is away, and onResume moves on
            // afterwards.
            adClicked = true;
        }

        @Override
        public void onAdmobClick() {
            adClicked = true;
        }

        @Override
        public void onFBAdLoaded(NativeAd nativeAd) {
            if (adHelper == null || adContainer == null || isFinishing()) return;
            slideInView(adContainer);
            showFbAd(nativeAd);
        }

        @Override
        public void onAdmobBannerLoaded(AdView adView) {

        }
    }

    private void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void hideNoAdLayout() {
        // The no-ad layout is hidden only once an ad is in the container.
        if (!adLoaded || isFinishing()) return;
        findViewById(R.id.sp_without_ad_layout).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Without canSkip a back press does nothing, because super.onBackPressed is not called.
        if (canSkip) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The close button goes straight to the main screen, whatever the ad state or flags.
            case R.id.btn_close:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep a finished
     * activity alive.
     */
    static class SplashHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        private SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity splashActivity = activityRef.get();
            // Messages for a collected or finishing activity are dropped. Exceptions in the steps
            // are swallowed, and codes other than 1 and 3 do nothing.
            if (splashActivity == null || splashActivity.isFinishing()) return;
            try {
                switch (msg.what) {
                    case 1:
                        splashActivity.openMainIfReady();
                        break;
                    case 3:
                        splashActivity.hideNoAdLayout();
                        break;
                }
            } catch (Exception e) {

            }

        }
    }
}
