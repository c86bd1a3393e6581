/*
 * Previews a theme read from the activity intent and drives a single bottom button through
 * download, downloading and apply states, while loading a banner or native ad for the
 * "THEME_SELECT" placement. For a theme of type 1, the preview is loaded from a URL and the button
 * starts in DOWNLOAD unless the model is already downloaded. A click then starts FileDownloader
 * with this fragment as its DownloadListener, whose callbacks advance the progress and finally
 * check and register the downloaded theme. Other types can be applied at once. Applying checks the
 * app version first and then notifies an optional ThemeSaveListener, and onDownloadCancel lets a
 * caller abort an unfinished download.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.main.adapter.themelist.MainThemeModel;
import clock.lock.screen.clocklocker.theme.activity.ThemeShowActivity;
import clock.lock.screen.clocklocker.theme.view.ProgressBarButton;

import com.bumptech.glide.Priority;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ThemeShowFragment extends BaseEnglishFragment implements View.OnClickListener, DownloadListener {

    @Override
    public int bindLayout() {
        return R.layout.fragment_theme_show;
    }

    AdManager adLoader;
    private ViewGroup adContainer;
    private ImageView previewImage;
    private ProgressBarButton applyButton;
    private MainThemeModel themeModel;
    private ThemeSaveListener saveListener;
    /**
     * Set in onDownloadStart and used only to report the download duration.
     */
    private long downloadStartTime;
    /**
     * True once the theme can be applied: immediately for non-type-1 or already-downloaded themes,
     * otherwise after a successful download. A download error leaves it false.
     */
    private boolean downloadFinished = false;
    /**
     * Held only when the AdMob banner callback fires, so onDestroy can release it.
     */
    private AdView adView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. The views must exist and themeModel must be read before
        // showTheme sets the preview and the button state.
        initView();
        // The host intent must carry a parcelable under "theme". showTheme, onClick and onDestroy
        // all use themeModel without a null check.
        themeModel = getActivity().getIntent().getParcelableExtra("theme");
        showTheme();
        loadAd();
    }

    public void initView() {
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        applyButton = (ProgressBarButton) findViewById(R.id.tv_bottom);
        applyButton.setOnClickListener(this);
    }

    private void showTheme() {
        int themeType = themeModel.getThemeType();
        if (themeType != 1) {
            // Non-type-1 previews load through a ThemePicKey built from the package and preview
            // name, at high priority.
            RequestStarter.with(this)
                    .load(new ThemePicKey(themeModel.getThemePkg(), themeModel.getPicPreview()))
                    .priority(Priority.HIGH).into(previewImage);
            applyButton.setState(ProgressBarButton.ButtonState.APPLY);
            downloadFinished = true;
        } else {
            // Type 1 previews come from a URL, and the button state follows the model's downloaded
            // flag.
            RequestStarter.with(this).load(themeModel.getPriviewUrl()).into(previewImage);
            if (themeModel.isDownloaded()) {
                applyButton.setState(ProgressBarButton.ButtonState.APPLY);
                downloadFinished = true;
            } else {
                applyButton.setState(ProgressBarButton.ButtonState.DOWNLOAD);
                downloadFinished = false;
            }
        }
    }

    public void setListener(ThemeSaveListener themeSaveListener) {
        saveListener = themeSaveListener;
    }

    /**
     * Read by onDownloadCancel to decide whether anything is left to cancel.
     */
    public boolean isDownFinsh() {
        return downloadFinished;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only type 1 themes are downloaded by URL, so only they cancel here, whether or not a
        // download is running.
        if (themeModel.getThemeType() == 1) {
            FileDownloader.getInstance().cancel(themeModel.getDownloadUrl());
        }
        if (adView != null) {
            adView.destroy();
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Each load callback first checks that the activity is still usable, then replaces the
     * container's content with the new ad. The no-show and click callbacks do nothing.
     */
    class ThemeAdListener implements AdEventListener {

        @Override
        public void onMopubBannerLoaded(MoPubView view) {
            if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            adContainer.removeAllViews();
            adContainer.addView(view);
            adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onContentAdmobAdLoaded(NativeContentAd unifiedNativeAd) {
            if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The outer native view is inflated from its own layout, and the shared banner layout
            // is added inside it before populating.
            NativeContentAdView adContainerView = (NativeContentAdView) getActivity().getLayoutInflater().inflate(R.layout.layout_nativecontentadview, null);
            adContainerView.addView(getActivity().getLayoutInflater().inflate(R.layout.admob_native_theme_show_banner, null));
            new AdPopulator().populateAdmobContent(unifiedNativeAd, adContainerView);
            adContainer.removeAllViews();
            adContainer.addView(adContainerView);
            adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onInstallAdmobAdLoaded(NativeAppInstallAd unifiedNativeAd) {
            if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            NativeAppInstallAdView adContainerView = (NativeAppInstallAdView) getActivity().getLayoutInflater().inflate(R.layout.layout_nativeappinstalladview, null);
            adContainerView.addView(getActivity().getLayoutInflater().inflate(R.layout.admob_native_theme_show_banner, null));
            new AdPopulator().populateAdmobInstall(unifiedNativeAd, adContainerView);
            adContainer.removeAllViews();
            adContainer.addView(adContainerView);
            adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFBAdLoaded(NativeAd fbNativeAd) {
            if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            ViewGroup adContainerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.facebook_native_theme_show_banner_content, null);
            // The click type is read from ServerConfig at the moment the ad is shown.
            new AdPopulator().populateFBBannerAndClickType(fbNativeAd, adContainerView, ServerConfig.getInstance().themeAdClickTypeAtomic.get());
            adContainer.removeAllViews();
            adContainer.addView(adContainerView);
            adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdmobBannerLoaded(AdView adView) {
            if (adContainer == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Kept so onDestroy can destroy this banner.
            ThemeShowFragment.this.adView = adView;
            adContainer.removeAllViews();
            adContainer.addView(ThemeShowFragment.this.adView);
            adContainer.setVisibility(View.VISIBLE);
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

    private void loadAd() {
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        adLoader = new AdManager(getActivity(), "THEME_SELECT", new ThemeAdListener());
        // The ad size is looked up for "THEME_SELECT" with BANNER passed as the second argument,
        // then used for the request.
        AdSize size = AdManager.getAdSize("THEME_SELECT", AdSize.BANNER);
        adLoader.loadAd(size);
    }

    @Override
    public void onClick(View v) {
        // Only the bottom button is registered. Its current state chooses the action, and no
        // action is taken while the activity is null or finishing.
        switch (v.getId()) {
            case R.id.tv_bottom:
                if (applyButton.isApplyState()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The theme applies only if the app version is high enough. For example, a
                        // theme needing 30 on an app at 28 shows the update dialog instead.
                        if (themeModel.getMinSupportAppVersion() <= PackageUtils.pkgVersion()) {
                            ThemeManager.getInstance().setTheme(themeModel.getThemePkg());
                            if (saveListener != null) {
                                saveListener.onSaveTheme();
                            }
                        } else {
                            GeneralReminderDialog confirmDialog = new GeneralReminderDialog(getActivity());
                            confirmDialog.setTilte(getString(R.string.theme_version_adapt_title));
                            confirmDialog.setContent(getString(R.string.theme_version_adapt));
                            confirmDialog.addOkButton(getString(R.string.update));
                            confirmDialog.setListener(new GeneralReminderDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int which) {
                                    // Index 0 is handled as the update button added above.
                                    if (which == 0) {
                                        FlurryStats.sendUpdateReminderClick("theme_not_support");
                                        try {
                                            // Tries the store app first; if no activity handles
                                            // the market scheme, the ActivityNotFoundException
                                            // falls back to the web store page.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppApplication.getInstance().getPackageName())));
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppApplication.getInstance().getPackageName())));
                                        }
                                    }
                                }
                            });
                            FlurryStats.sendUpdateReminderShow("theme_not_support");
                            confirmDialog.show();
                        }
                    }
                } else if (applyButton.isDownloadState()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The file is saved in the plugin directory under a name derived from the
                        // URL plus ".lion", and the start is delayed by a server-configured value.
                        // Progress comes back through this fragment's DownloadListener methods.
                        FileDownloader.getInstance()
                                .url(themeModel.getDownloadUrl())
                                .path(PluginPathUtil.getPluginPath(AppApplication.getInstance().getApplicationContext()))
                                .name(DownloadUtils.getFileNameFromUrl(themeModel.getDownloadUrl(), false) + ".lion")
                                .listener(this)
                                .startDelay(ServerConfig.getInstance().longDownloadThemeDelayAtomic.get());
                    }
                } else if (applyButton.isDownloadingState()) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The host must be a ThemeShowActivity, or this cast throws.
                    ThemeShowActivity showActivity = (ThemeShowActivity) getActivity();
                    showActivity.showCancelDialog();
                }
                break;
        }
    }

    @Override
    public void onDownloadStart() {
        Map<String, String> params = new HashMap<>();
        params.put("theme", themeModel.getThemeName());
        FlurryStats.logEvent("主题商店-预览页开始下载主题", params);
        // Resets the button's progress to 0 before progress updates arrive.
        applyButton.doProgressAnimation(0);
        downloadStartTime = System.currentTimeMillis();
    }

    /**
     * Returns true if the download had not finished; in that case it is cancelled and the button
     * goes back to DOWNLOAD. Returns false once the theme is ready, leaving everything unchanged.
     */
    public boolean onDownloadCancel() {
        if (!isDownFinsh()) {
            FileDownloader.getInstance().cancel(themeModel.getDownloadUrl());
            applyButton.setState(ProgressBarButton.ButtonState.DOWNLOAD);
            return true;
        }
        return false;
    }

    @Override
    public void onDownloading(int progress) {
        applyButton.doProgressAnimation(progress);
    }

    @Override
    public void onDownloadFinsh(String savePath) {
        // The downloaded file is parsed into ThemeInfo. A file that cannot be parsed, or one whose
        // package equals this app's own package, is deleted and handled like a failed download.
        ThemeInfo tInfo = ThemeManager.getInstance().getThemeBeanFromPath(savePath);
        if (tInfo == null || tInfo.getThemePkg().equals(AppApplication.getInstance().getPackageName())) {
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            onDownloadErro();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("theme", themeModel.getThemeName());
            // The duration is rounded up to whole seconds, so 2300 ms gives 2.3 and reports 3.
            params.put("download_time", "" + (int) Math.ceil((System.currentTimeMillis() - downloadStartTime) / 1000.0));
            FlurryStats.logEvent("主题商店-预览页下载主题成功", params);
            themeModel.setDownloaded(true);
            // Copies the minimum version from the file, so the apply check in onClick uses the
            // downloaded theme's own requirement.
            themeModel.setMinSupportAppVersion(tInfo.minSupportAppVersion);
            ThemeManager.getInstance().addNewPluginThemes(themeModel.getThemePkg(), tInfo);
            // Registers the theme with ThemeManager first, then posts a ThemeEvent keyed by
            // package to EventBus subscribers.
            EventBus.getDefault().post(new ThemeEvent(themeModel.getThemePkg()));
            applyButton.setState(ProgressBarButton.ButtonState.APPLY);
            downloadFinished = true;
        }
    }

    @Override
    public void onDownloadErro() {
        // The button returns to DOWNLOAD so the user can retry, and downloadFinished stays as it
        // was.
        ToastUtils.showShort(R.string.theme_download_failed);
        applyButton.setState(ProgressBarButton.ButtonState.DOWNLOAD);
    }

    /**
     * Called from onClick right after ThemeManager.setTheme succeeds for an applicable theme.
     */
    public interface ThemeSaveListener {
        void onSaveTheme();
    }
}
