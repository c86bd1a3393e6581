/*
 * Builds and runs the lock-screen page. It inflates the layout, themes the clock, date and icons,
 * shows posted notifications in a list and, while that list is empty, fills an ad slot from an
 * ordered list of ad sources. Notifications flow from
 * NotificationMonitorService.activeNotifications through refreshNotification into
 * displayedNotifications, which backs the list adapter. Records in notificationDao, mirrored in
 * savedNotifications, keep dismissed or already-present notifications hidden. Ad loading walks
 * priorityList from adIndex and moves on when a source is unknown or fails; a cooldown kept in
 * shared preferences holds it back after a close or once the show limit is reached. The owner
 * constructs the view, sets a LockScreenListener, calls startRefresh and stopRefresh around
 * display, and calls destroyView when done; destroyView(true) also prunes and saves notification
 * records.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.activity.AlarmListActivity;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.main.MainActivity;
import clock.lock.screen.clocklocker.screenclock.model.notification_dao.NotificationItemInfo;
import clock.lock.screen.clocklocker.screenclock.view.ClockView;
import clock.lock.screen.clocklocker.service.NotificationMonitorService;
import clock.lock.screen.clocklocker.view.FontIconView;
import clock.lock.screen.clocklocker.view.LightTextView;
import clock.lock.screen.clocklocker.view.LockClickView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.NotificationItemInfoDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements three callback roles: clicks on its own buttons, ticks and flip ends from ClockView,
 * and delete taps from the notification adapter. Each role is routed into the methods below.
 */
public class LockScreenView extends BaseLayoutView implements View.OnClickListener, ClockView.ClockListener, LockNotificationAdapter.OnDeleteClickListener {
    private FrameLayout nativeAdContainer;
    private FrameLayout admobBannerContainer;
    /**
     * Inflated in initView; every other view field is found inside this tree.
     */
    private View rootView;
    private ClockView clockView;
    private FontIconView lockMenuIcon;
    private FontIconView fontSkinIcon;
    private FontIconView soundIcon;
    /**
     * Gesture view that drives the camera shortcut; it is wired up in initCamera.
     */
    private LockClickView cameraDiffusionView;
    private FontIconView openCameraBlank;
    private FontIconView openCameraIcon;
    private FontIconView clockIcon;
    private FontIconView clockIcon2;
    private TextView titleText;
    private LightTextView slideUnlockText;
    private TextView dateInfoText;
    private TextView dateInfoText2;
    private View dateInfoLayout;
    private View dateInfoLayout2;

    private ImageView contentImage;
    private ImageView appInstallImage;
    private View menuLayout;
    private View alarmLayout;
    private View countdownLayout;
    private View stopwatchLayout;
    /**
     * May be null; every call site in this class checks it before use.
     */
    private LockScreenListener listener;
    /**
     * Stays true until the first refreshNotification pass that detects a change. That pass records
     * notifications in the database instead of displaying them.
     */
    private boolean firstRefresh = true;
    /**
     * Minute of the hour when the clock text was last refreshed by onRefresh.
     */
    private int lastRefreshMinute = 0;
    /**
     * The adapter is built with this list, and every edit here is followed by notifyDataSetChanged
     * so the rows stay in step.
     */
    private List<NotificationItem> displayedNotifications = new ArrayList<>();// 展示的通知栏内容
    /**
     * Snapshot of all active notifications as of the last detected change, in the same order.
     * refreshNotification compares against it index by index to decide whether anything changed.
     */
    private List<NotificationItem> currentNotifications = new ArrayList<>();
    /**
     * Ad source names, tried in order starting at adIndex. After initAdLoading it is never empty,
     * because it falls back to a single admob entry.
     */
    private List<String> priorityList;
    /**
     * Records of notifications already seen or dismissed, loaded from notificationDao. An active
     * notification that matches a record on title, content and id is not shown.
     */
    private List<NotificationItemInfo> savedNotifications;
    private ListView notificationList;
    private LockNotificationAdapter notificationAdapter;
    private NotificationItemInfoDao notificationDao;
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Scratch set of indexes into savedNotifications, cleared and rebuilt on each
     * removeStaleNotifications call.
     */
    private Set<Integer> staleIndexes = new HashSet<>();
    /**
     * Position in priorityList of the source being tried. Failures and unknown names advance it,
     * and updateAD resets it to 0.
     */
    private int adIndex = 0;
    private RelativeLayout adLayout;
    private boolean adLoaded = false;
    /**
     * Time of the last request for each native unit, in milliseconds. They start at 0, so the
     * first throttle check compares against the epoch.
     */
    private long lastAdmobLoadTime;
    private long lastAdmob1LoadTime;
    private long lastAdmob2LoadTime;
    /**
     * When true, the next loadAdAt ignores the post-close cooldown once. It is set after an ad
     * shows while LockScreenManager.forceReloadAd is on.
     */
    private boolean adSkipFlag = false;
    private View closeAdButton;
    private boolean adOpened = false;
    // Banner Ad
    AdView bannerAdView;

    private int adType = 0;// app install ad is 2 or content ad is 1 or admob banner is 3
    /**
     * Number of big-ad shows allowed before the cooldown starts, read from ServerConfig in
     * initAdLoading; see updateAdShowCount.
     */
    private int maxBigAdShows;
    private View blockNotifications;
    private Context context;

    /**
     * Init.
     */
    public LockScreenView(Context context) {
        // Assigned before initView because initView and everything it calls read context.
        this.context = context;

        // initView also starts notification listing and ad loading, and both run before the next
        // two lines, so notificationDao and savedNotifications are still null during that call.
        initView();

        // Previously recorded notifications are loaded here so refreshNotification can hide the
        // ones already seen.
        notificationDao = AppApplication.getInstance().getDaoSession().getNotificationItemInfoDao();
        savedNotifications = notificationDao.loadAll();
    }

    /**
     * Get notification.
     */
    @SuppressLint("NewApi")
    static NotificationItem toNotificationItem(StatusBarNotification statusBarNotification) {
        // Copies the fields used for matching and display. Type 2 marks a real notification;
        // update builds its settings placeholder with type 1 instead.
        NotificationItem notificationItem = new NotificationItem();
        notificationItem.setNotificationTitle(statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TITLE));
        notificationItem.setNotificationContent(String.valueOf(statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        notificationItem.setPackageName(statusBarNotification.getPackageName());
        notificationItem.setIsClearable(statusBarNotification.isClearable());
        notificationItem.setPostTime(statusBarNotification.getPostTime());
        notificationItem.setType(2);
        notificationItem.setPendingIntent(statusBarNotification.getNotification().contentIntent);
        notificationItem.setNotification(statusBarNotification);
        notificationItem.setId(statusBarNotification.getId());

        return notificationItem;
    }

    /**
     * Update theme.
     */
    private void refreshTheme() {
        // Every color is read from ThemeManager on each call, so calling this again after a theme
        // change, as onFilpEnd does, repaints all text and icons.
        titleText.setTextColor(ThemeManager.getInstance().getThemeTextColor());
        dateInfoText.setTextColor(ThemeManager.getInstance().getThemeTextColor());
        dateInfoText2.setTextColor(ThemeManager.getInstance().getThemeTextColor());
        slideUnlockText.setTextColor(ThemeManager.getInstance().getThemTextLightColor(), ThemeManager.getInstance().getThemeTextColor());
        clockIcon.setTextColor(ThemeManager.getInstance().getClockIconColor());
        clockIcon2.setTextColor(ThemeManager.getInstance().getClockIconColor());
        lockMenuIcon.setTextColor(ThemeManager.getInstance().getThemeTextColor());
        fontSkinIcon.setTextColor(ThemeManager.getInstance().getThemeTextColor());
        soundIcon.setTextColor(ThemeManager.getInstance().getThemeTextColor());
        openCameraIcon.setTextColor(ThemeManager.getInstance().getThemeTextColor());

        // white text gets a shadow
        if (ThemeManager.getInstance().getThemeTextColor() == Color.WHITE) {
            // Integer.MIN_VALUE read as an ARGB color is 0x80000000, a half-transparent black. It
            // is used as a 10px-radius shadow behind the white text.
            titleText.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            dateInfoText.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            dateInfoText2.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            slideUnlockText.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            lockMenuIcon.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            fontSkinIcon.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            openCameraIcon.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            soundIcon.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
        } else {
            titleText.setShadowLayer(0, 0, 0, 0);
            dateInfoText.setShadowLayer(0, 0, 0, 0);
            dateInfoText2.setShadowLayer(0, 0, 0, 0);
            // The radius stays 10, but color 0 is fully transparent, so no shadow is visible.
            slideUnlockText.setShadowLayer(10, 0, 0, 0);
            lockMenuIcon.setShadowLayer(0, 0, 0, 0);
            fontSkinIcon.setShadowLayer(0, 0, 0, 0);
            openCameraIcon.setShadowLayer(0, 0, 0, 0);
            soundIcon.setShadowLayer(0, 0, 0, 0);
        }

        // The clock icons have their own color, so their shadow follows that color rather than the
        // text color.
        if (ThemeManager.getInstance().getClockIconColor() == Color.WHITE) {
            clockIcon.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
            clockIcon2.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);
        } else {
            clockIcon.setShadowLayer(0, 0, 0, 0);
            clockIcon2.setShadowLayer(0, 0, 0, 0);
        }

        // date text position
        if (0 != ThemeManager.getInstance().getDateTextPostion()) {
            // A nonzero position switches to the second date layout and pushes it down by position
            // times the screen_lock_clock dimension. The first layout is made INVISIBLE, so it
            // keeps its space; in the other branch the second layout is GONE and takes none.
            dateInfoLayout.setVisibility(View.INVISIBLE);
            dateInfoLayout2.setVisibility(View.VISIBLE);

            // The int cast truncates to whole pixels. For example, position 2 with a 100px
            // dimension gives 200px of top padding, while 1.5 times 33px gives 49.5, which
            // truncates to 49.
            int scaleSize = (int) (ThemeManager.getInstance().getDateTextPostion() * context.getResources().getDimension(R.dimen.screen_lock_clock));
            dateInfoLayout2.setPadding(0, scaleSize, 0, 0);
        } else {
            dateInfoLayout.setVisibility(View.VISIBLE);
            dateInfoLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the row at position by recording it both in the database and in savedNotifications, so
     * later refreshNotification passes keep skipping it. A position past the end only refreshes
     * the adapter.
     */
    private void removeNotification(int position) {
        try {
            // Any exception is swallowed, including the one from a negative position, so a bad
            // call leaves the lists unchanged.
            if (notificationDao == null || displayedNotifications == null) {
                return;
            }

            if (displayedNotifications.size() > position) {
                NotificationItemInfo notificationItemInfo = new NotificationItemInfo();
                notificationItemInfo.setNotificationId(displayedNotifications.get(position)
                        .getId());
                notificationItemInfo.setTitle(displayedNotifications.get(position)
                        .getNotificationTitle());
                notificationItemInfo.setContent(displayedNotifications.get(position)
                        .getNotificationContent());
                // The record is saved before the row is removed, while the id, title and content
                // that refreshNotification later matches on are still available.
                notificationDao.save(notificationItemInfo);
                savedNotifications.add(notificationItemInfo);
                displayedNotifications.remove(position);
            }

            if (notificationAdapter != null) {
                notificationAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Grows the view to 1.5 times its size on both axes over 100ms. Nothing in this method scales
     * it back.
     */
    private void animateScale(View view) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f);
        scaleXAnimator.setDuration(100);
        scaleXAnimator.start();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f);
        scaleYAnimator.setDuration(100);
        scaleYAnimator.start();
    }

    /**
     * Bind app install ad.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, final NativeAppInstallAdView adView) {
        // The child views are registered with the ad view so the ads SDK attributes clicks and
        // impressions to them; they are then filled from the ad.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        appInstallImage = (ImageView) adView.findViewById(R.id.appinstall_image);
        // When ServerConfig's style is 1, the image gets 8dp of side padding and FIT_CENTER
        // scaling instead of the layout's default.
        if (ServerConfig.getInstance().lockAdmobStyleAtomic.get() == 1) {
            appInstallImage.setPadding(DensityUtil.dp2px(8f), 0, DensityUtil.dp2px(8f), 0);
            appInstallImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        adView.setImageView(appInstallImage);

        // Counts this as one big-ad show before the text and images are bound; see
        // updateAdShowCount for the cooldown it may start.
        updateAdShowCount(nativeAdContainer);

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is used; an empty list leaves the image view as it was inflated.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // close button
        adView.findViewById(R.id.btn_close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stores the close time and resets the show count, so the next loadAdAt
                // waits out the full cooldown from this moment.
                SharedPrefsProvider.getLockSP(context).putLong("close_lock_ad_time", System.currentTimeMillis());
                SharedPrefsProvider.getLockSP(context).putInt("sp_big_ad_show_time", 0);
                hideAdViews();

                FlurryStats.sendFlurryScreenLockClick("AdClose");
            }
        });
        // setNativeAd is called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Bind content ad.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, final NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        contentImage = (ImageView) adView.findViewById(R.id.content_image);
        if (ServerConfig.getInstance().lockAdmobStyleAtomic.get() == 1) {
            contentImage.setPadding(DensityUtil.dp2px(8f), 0, DensityUtil.dp2px(8f), 0);
            contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        adView.setImageView(contentImage);

        updateAdShowCount(nativeAdContainer);

        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        // The logo view uses the same nativeAdIcon id that the install layout uses for its icon.
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // As with install ads, only the first image is shown.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // Content ads may lack a logo, in which case the view is hidden; otherwise it is filled
        // and made visible.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // close button
        adView.findViewById(R.id.btn_close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same close handling as the install ad: it stores the close time, resets the show
                // count and hides every ad view.
                SharedPrefsProvider.getLockSP(context).putLong("close_lock_ad_time", System.currentTimeMillis());
                SharedPrefsProvider.getLockSP(context).putInt("sp_big_ad_show_time", 0);
                hideAdViews();

                FlurryStats.sendFlurryScreenLockClick("AdClose");
            }
        });

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * load admob ad.
     */
    private void loadAdmobAd(String adName) {
        // adName selects which unit id is looked up (admob, admob1 or admob2). A null id sends no
        // request and, unlike the banner path, does not advance adIndex.
        String adid = AdIdManager.getAdid("SCREEN_LOCK_POSITION", adName);
        if (adid != null) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adid);

            // for the video native ad
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            // Video creatives are set to begin muted.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            // One loader requests both native formats, and each listener is built with this view.
            // The wrapper, also built with this view, receives the loader's ad events such as
            // failures and opens.
            builder.forAppInstallAd(new AppInstallAdListener(this));
            builder.forContentAd(new ContentAdListener(this));
            builder.withAdListener(new AdListenerWrapper(this)).build().loadAd(new AdRequest.Builder().build());
        }
    }

    private boolean isNotificationEnabled(Context context) {
        return NotificationListenerUtils.isNotificationEnabled(context);
    }

    /**
     * open camera.
     */
    private void onCameraClick() {
        // When RomUtils reports a lock, launching the camera is left to the listener. Otherwise
        // the default camera opens directly and the lock screen is dismissed.
        if (RomUtils.isHaveLock(context)) {
            if (listener != null) {
                listener.startCamera();
            }
        } else {
            CameraLauncher.openDefaultCamera();
            if (listener != null) {
                listener.dismiss();
            }
        }
        // The menu is closed in both branches.
        menuLayout.setVisibility(View.GONE);

        FlurryStats.sendFlurryScreenLockClick("Camera");
    }

    /**
     * Load ad.
     */
    private void loadAdAt(int i) {
        // Ads are attempted only while i is inside priorityList. An index past the end stops the
        // chain with nothing loaded.
        if (i < priorityList.size() && displayedNotifications.size() <= 0) {// only display when no message

            String adName;
            long closeAdTime = SharedPrefsProvider.getLockSP(context).getLong("close_lock_ad_time", 0);// last close ad time

            // inside the interval after closing, show nothing unless skipping is requested
            if (!adSkipFlag && System.currentTimeMillis() - closeAdTime < ServerConfig.getInstance().requestLockAdTimeAtomic.get() * 1000L) {
                // For example, a requestLockAdTime of 60 means 60000ms, so a close 20000ms ago
                // yields "none", and every ad view is hidden.
                adName = "none";
            } else {
                // The skip flag is consumed here, so it bypasses the cooldown for a single
                // request.
                adSkipFlag = false;
                adName = "admob";
                try {
                    // The admob default applies if the lookup throws.
                    adName = priorityList.get(i);
                } catch (Exception e) {
                    // ignore
                }
            }

            if ("admob".equalsIgnoreCase(adName)) {
                // Each of the three native units keeps its own timestamp, so a recent admob
                // request does not throttle admob1 or admob2. All three share the interval
                // ServerConfig gives for admob at this placement.
                if (System.currentTimeMillis() - lastAdmobLoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "SCREEN_LOCK_POSITION")) {
                    loadAdmobAd(adName);
                    lastAdmobLoadTime = System.currentTimeMillis();
                }
            } else if ("admob1".equalsIgnoreCase(adName)) {
                if (System.currentTimeMillis() - lastAdmob1LoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "SCREEN_LOCK_POSITION")) {
                    loadAdmobAd(adName);
                    lastAdmob1LoadTime = System.currentTimeMillis();
                }
            } else if ("admob2".equalsIgnoreCase(adName)) {
                if (System.currentTimeMillis() - lastAdmob2LoadTime > ServerConfig.getInstance().getRefreshInterval("admob", "SCREEN_LOCK_POSITION")) {
                    loadAdmobAd(adName);
                    lastAdmob2LoadTime = System.currentTimeMillis();
                }
            } else if ("admob_banner".equalsIgnoreCase(adName)) {
                // An existing banner is not reloaded. loadAppinstallAdView and loadContentAdView
                // destroy it and null the field, which lets the next banner entry load a new one.
                if (bannerAdView == null) {
                    loadBannerAd();
                }
            } else if ("none".equalsIgnoreCase(adName)) {
                hideAdViews();
            } else {
                // An unknown name skips to the next entry by recursion. For example, ["x",
                // "admob"] starting at 0 moves adIndex to 1 and requests admob.
                adIndex = i + 1;
                loadAdAt(adIndex);
            }
        }
    }

    /**
     * update ad show times.
     */
    private void updateAdShowCount(View layout) {
        if (displayedNotifications.size() > 0 && layout != null) {// message count greater than zero ,and then hide load  ad
            layout.setVisibility(View.GONE);
        } else {
            // Example with maxBigAdShows of 3: the stored count goes 0 to 1, then 1 to 2, and at 2
            // it resets to 0 and close_lock_ad_time is set, so the third show starts the cooldown.
            // A limit of 1 or less starts the cooldown on every show.
            int curLockAdShowtime = SharedPrefsProvider.getLockSP(context).getInt("sp_big_ad_show_time", 0);// get show ad time
            if (curLockAdShowtime + 1 >= maxBigAdShows) {
                SharedPrefsProvider.getLockSP(context).putInt("sp_big_ad_show_time", 0);
                SharedPrefsProvider.getLockSP(context).putLong("close_lock_ad_time", System.currentTimeMillis());
            } else {
                SharedPrefsProvider.getLockSP(context).putInt("sp_big_ad_show_time", curLockAdShowtime + 1);
            }
        }
    }

    /**
     * init notification data.
     */
    private void initNotificationList() {
        // On releases below API 19 this block does not run, so notificationList and
        // notificationAdapter stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// show list view when version upper 19
            blockNotifications = rootView.findViewById(R.id.block_notifications);
            blockNotifications.setVisibility(View.VISIBLE);

            notificationList = (ListView) rootView.findViewById(R.id.notificationList);
            // The adapter gets the application context and the displayedNotifications list.
            // Registering this view as the delete listener sends delete taps to onClickDelete.
            notificationAdapter = new LockNotificationAdapter(AppApplication.getInstance().getApplicationContext(), displayedNotifications);

            notificationAdapter.setDeleteListener(this);
            notificationList.setAdapter(notificationAdapter);
            // update either adds the settings row or requests a listing, depending on whether
            // notification access is granted.
            update();
        }
    }

    /**
     * Deletes database records whose notification is no longer posted. A record survives only if
     * some active notification matches its title, content and id; records with no title or content
     * never match, so they are deleted.
     */
    private void removeStaleNotifications() {
        staleIndexes.clear();
        for (int i = 0; i < savedNotifications.size(); i++) {
            // Note : we're comparing notification type objects with saved data type objects
            // So what we're actually comparing in attributes

            boolean shouldRemove = true;
            // A NotificationItem is rebuilt for each pair, so the work grows with saved records
            // times active notifications.
            for (StatusBarNotification statusBarNotification : NotificationMonitorService.activeNotifications) {
                NotificationItem notificationItem = toNotificationItem(statusBarNotification);
                if (!(savedNotifications.get(i).getTitle() == null || savedNotifications.get(i).getContent() == null)) {
                    if (
                            savedNotifications.get(i).getTitle().equals(notificationItem.getNotificationTitle()) &&
                                    notificationItem.getNotificationContent().equals(savedNotifications.get(i).getContent()) &&
                                    notificationItem.getId() == savedNotifications.get(i).getNotificationId()
                            ) {
                        shouldRemove = false;
                        break;
                    }
                }
            }

            if (shouldRemove) {
                // no longer posted
                staleIndexes.add(i);
            }
        }

        // Stale indexes are collected in the first loop and their records are deleted from the
        // database in this one.
        for (int i = 0; i < savedNotifications.size(); i++) {
            if (staleIndexes.contains(i)) {
                notificationDao.delete(savedNotifications.get(i));
            }
        }
    }

    private void hideAdsIfVisible() {
        hideAdViews();
    }

    /**
     * Fetches the source order for the lock-screen placement, falling back to ["admob"] when none
     * is configured, reads the show limit, and starts the chain at adIndex.
     */
    private void initAdLoading() {
        AdManager adManager = new AdManager(context, "SCREEN_LOCK_POSITION");
        priorityList = adManager.getPriorityList();
        if (priorityList == null || priorityList.size() <= 0) {
            priorityList = new ArrayList<>();
            priorityList.add("admob");
        }
        maxBigAdShows = ServerConfig.getInstance().bigAdShowTimesAtomic.get();
        loadAdAt(adIndex);
    }

    private void loadBannerAd() {

        String bannerAdId = AdIdManager.getAdid("SCREEN_LOCK_POSITION", "admob_banner");
        // A missing banner id counts as a failure, and the chain moves to the next source.
        if (TextUtils.isEmpty(bannerAdId)) {
            adIndex++;
            loadAdAt(adIndex);
        } else {
            bannerAdView = new AdView(context);
            // The size comes from AdManager, with MEDIUM_RECTANGLE as the default.
            AdSize adSize = AdManager.getAdSize("SCREEN_LOCK_POSITION", AdSize.MEDIUM_RECTANGLE);
            bannerAdView.setAdSize(adSize);
            bannerAdView.setAdUnitId(bannerAdId);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed banner also advances the chain. bannerAdView stays set, so a later
                    // banner entry in loadAdAt does not reload it.
                    adIndex++;
                    loadAdAt(adIndex);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    try {
                        if (context == null) {
                            return;
                        }

                        // Marks the banner as the shown ad and hides the native container, so only
                        // one ad is on screen.
                        adLoaded = true;
                        adType = 3;

                        if (nativeAdContainer != null) {
                            nativeAdContainer.setVisibility(View.GONE);
                        }

                        if (admobBannerContainer == null) {
                            admobBannerContainer = (FrameLayout) rootView.findViewById(R.id.layout_native_admob_banner);
                        }

                        // Here the close button comes from rootView, whereas each native ad layout
                        // carries its own close button.
                        closeAdButton = rootView.findViewById(R.id.btn_close_ad);
                        TextView textView = (TextView) rootView.findViewById(R.id.tv_close_ad);
                        textView.setShadowLayer(10, 0, 0, Integer.MIN_VALUE);

                        closeAdButton.setVisibility(View.VISIBLE);
                        closeAdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPrefsProvider.getLockSP(context).putLong("close_lock_ad_time", System.currentTimeMillis());
                                SharedPrefsProvider.getLockSP(context).putInt("sp_big_ad_show_time", 0);
                                hideAdViews();

                                FlurryStats.sendFlurryScreenLockClick("AdClose");
                            }
                        });
                        // Clearing the container first means it holds only the current banner.
                        admobBannerContainer.removeAllViews();
                        admobBannerContainer.addView(bannerAdView);
                        admobBannerContainer.setVisibility(View.VISIBLE);

                        // The show is counted only after the banner is in place; if notification
                        // rows are showing, this hides the container again.
                        updateAdShowCount(admobBannerContainer);
                        // forceReloadAd makes the next loadAdAt skip the post-close cooldown once.
                        if (LockScreenManager.forceReloadAd) {
                            adSkipFlag = true;
                        } else {
                            adSkipFlag = false;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening the banner dismisses the lock screen through ScreenLockManager, not
                    // through the listener.
                    ScreenLockManager.getInstance(context).dismiss();
                }
            });
            bannerAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Hides all three ad views without destroying them; the null checks cover ads that never
     * loaded.
     */
    private void hideAdViews() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }

        if (admobBannerContainer != null) {
            admobBannerContainer.setVisibility(View.GONE);
        }

        if (closeAdButton != null) {
            closeAdButton.setVisibility(View.GONE);
        }
    }

    /**
     * clear data
     */
    public void cleanAllData() {
        // Clears every visible row by first recording each one in the database, so the same
        // notifications stay hidden on later refreshes.
        try {
            if (notificationDao == null || displayedNotifications == null) {
                return;
            }

            // clear data
            if (displayedNotifications.size() > 0) {
                for (NotificationItem displayNotification : displayedNotifications) {
                    NotificationItemInfo notificationItemInfo = new NotificationItemInfo();
                    notificationItemInfo.setTitle(displayNotification.getNotificationTitle());
                    notificationItemInfo.setContent(displayNotification.getNotificationContent());
                    notificationItemInfo.setNotificationId(displayNotification.getId());
                    notificationDao.save(notificationItemInfo);
                }
            }

            savedNotifications.clear();
            // Reloading replaces the in-memory list with the database contents, including the rows
            // just saved.
            savedNotifications = notificationDao.loadAll();
            displayedNotifications.clear();

            if (notificationAdapter != null) {
                notificationAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void deleteAllDataOfDb() {
        // Removing every record makes all active notifications eligible to be shown again.
        if (notificationDao != null) {
            notificationDao.deleteAll();
        }
    }

    public void destroyView() {
        destroyView(false);
    }

    public void destroyView(boolean getNotifications) {
        // Stops the clock and detaches listeners. clockView is nulled, so startRefresh and
        // stopRefresh do nothing afterwards.
        clockView.stopRefresh();
        clockView.setListener(null);
        clockView = null;
        lockMenuIcon.setOnClickListener(null);
        fontSkinIcon.setOnClickListener(null);
        openCameraIcon.setOnClickListener(null);
        alarmLayout.setOnClickListener(null);
        countdownLayout.setOnClickListener(null);
        stopwatchLayout.setOnClickListener(null);

        // destroy banner ad
        if (bannerAdView != null) {
            // The banner is destroyed and nulled, so any later load creates a new one.
            bannerAdView.destroy();
            bannerAdView = null;
        }

        // With getNotifications true, stale records are pruned first and the rows still on screen
        // are saved next, so they stay hidden when the view is built again.
        if (getNotifications && notificationDao != null) {// save the shown notifications
            // remove all stale data here
            removeStaleNotifications();

            if (displayedNotifications.size() > 0) {
                for (NotificationItem displayNotification : displayedNotifications) {
                    NotificationItemInfo notificationItemInfo = new NotificationItemInfo();
                    notificationItemInfo.setNotificationId(displayNotification.getId());
                    notificationItemInfo.setTitle(displayNotification.getNotificationTitle());
                    notificationItemInfo.setContent(displayNotification.getNotificationContent());

                    notificationDao.save(notificationItemInfo);
                }
            }
        }
    }

    public View getRootView() {
        // initView already inflates in the constructor, so this normally returns that tree; it
        // inflates only while rootView is null.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.screen_lock_main_view_layout, null);
        }
        return rootView;
    }

    /**
     * init camera view.
     */
    public void initCamera() {
        // Must run after rootView is inflated; initView calls it once the other views are found.
        cameraDiffusionView = (LockClickView) rootView.findViewById(R.id.camera_diffusion_view);
        openCameraBlank = (FontIconView) rootView.findViewById(R.id.open_camera_blank);
        cameraDiffusionView.setCamera(openCameraBlank);

        // read the camera icon bounds once it has been laid out
        openCameraBlank.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 300ms delay lets a layout pass set the icon's position and size, because a
                // view that has not been laid out reports zero size.
                cameraDiffusionView.setContent(openCameraBlank.getX(), openCameraBlank.getY(), openCameraBlank.getWidth(), openCameraBlank.getHeight());
            }
        }, 300);
        cameraDiffusionView.setListener(new LockClickView.ClickListener() {
            @Override
            public void animationStartListener() {
                // Shows and enlarges the target icon while the gesture runs. stopViewPager gets
                // false during the gesture and true once it ends or finishes.
                openCameraBlank.setVisibility(View.VISIBLE);
                animateScale(openCameraBlank);

                if (listener != null) {
                    listener.stopViewPager(false);
                }
            }

            @Override
            public void animationClickListener() {
                // A plain tap shows a hint toast attached to the root view instead of opening the
                // camera.
                ToastUtils.showToastOfLock(context.getResources().getString(R.string.txt_open_camera), getRootView(), Toast.LENGTH_LONG);
            }

            @Override
            public void animationEndListener() {
                openCameraBlank.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.stopViewPager(true);
                }
            }

            @Override
            public void animationFinishListener() {
                // Completing the gesture opens the camera through the same path as a click.
                onCameraClick();
                if (listener != null) {
                    listener.stopViewPager(true);
                }
            }
        });
    }

    /**
     * init view.
     */
    public void initView() {
        // Order matters here. Views are found before initCamera and refreshTheme use them, and the
        // notification list is set up before initAdLoading.
        rootView = LayoutInflater.from(context).inflate(R.layout.screen_lock_main_view_layout, null);
        titleText = (TextView) rootView.findViewById(R.id.text_title);
        slideUnlockText = (LightTextView) rootView.findViewById(R.id.text_slide_unlock);

        dateInfoLayout = rootView.findViewById(R.id.date_info_layout);
        dateInfoLayout2 = rootView.findViewById(R.id.date_info_layout_2);
        dateInfoText = (TextView) rootView.findViewById(R.id.text_date_info);
        dateInfoText2 = (TextView) rootView.findViewById(R.id.text_date_info_2);
        // Both date texts get the same string; refreshTheme decides which layout is visible.
        dateInfoText.setText(TimeUtils.getStringData());
        dateInfoText2.setText(TimeUtils.getStringData());

        clockView = (ClockView) rootView.findViewById(R.id.clockview);
        clockView.setListener(this);
        lockMenuIcon = (FontIconView) rootView.findViewById(R.id.lock_menu);
        fontSkinIcon = (FontIconView) rootView.findViewById(R.id.font_skin);
        soundIcon = (FontIconView) rootView.findViewById(R.id.lock_sound);
        clockIcon = (FontIconView) rootView.findViewById(R.id.font_clock_icon);
        clockIcon2 = (FontIconView) rootView.findViewById(R.id.font_clock_icon_2);
        openCameraIcon = (FontIconView) rootView.findViewById(R.id.open_camera);
        menuLayout = rootView.findViewById(R.id.menu_layout);
        alarmLayout = rootView.findViewById(R.id.layout_alarm);
        countdownLayout = rootView.findViewById(R.id.layout_countdown);
        stopwatchLayout = rootView.findViewById(R.id.layout_stopwatch);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.ad_layout);
        initCamera();


        // Once the theme store has been entered, the reminder dot is hidden.
        if (SharedPrefsProvider.getThemeSP(context).getBoolean("theme_store_enter", false)) {
            rootView.findViewById(R.id.theme_store_remaind_dot).setVisibility(View.GONE);
        }

        //video can mute
        if (ThemeManager.getInstance().getThemeBean().getPlayType() == 1) {
            // The sound toggle appears only for play type 1, and its glyph reflects the stored
            // theme_video_sound_open flag.
            soundIcon.setVisibility(View.VISIBLE);
            boolean soundOpen = SharedPrefsProvider.getThemeSP(context).getBoolean("theme_video_sound_open", false);
            if (soundOpen) {
                // sound on: font icon 35
                soundIcon.setText(R.string.font_icon35);
            } else {
                // sound off: font icon 34
                soundIcon.setText(R.string.font_icon34);
            }
        } else {
            soundIcon.setVisibility(View.GONE);
        }

        lockMenuIcon.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        countdownLayout.setOnClickListener(this);
        stopwatchLayout.setOnClickListener(this);
        fontSkinIcon.setOnClickListener(this);
        soundIcon.setOnClickListener(this);
        rootView.findViewById(R.id.lock_view_main).setOnClickListener(this);
        refreshTheme();

        // whether to display alarm icon
        try {
            // The alarm icons show only when at least one stored alarm is open. A database error
            // leaves them as inflated.
            List<AlarmModel> alarms = AppApplication.getInstance().getDaoSession().getAlarmModelDao().loadAll();
            boolean hasOpenAlarm = false;
            if (alarms.size() > 0) {
                for (AlarmModel alarm : alarms) {
                    if (alarm.isOpen()) {
                        hasOpenAlarm = true;
                        break;
                    }
                }
            }

            if (hasOpenAlarm) {
                clockIcon.setVisibility(View.VISIBLE);
                clockIcon2.setVisibility(View.VISIBLE);
            } else {
                clockIcon.setVisibility(View.GONE);
                clockIcon2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // ignore
        }

        // The list setup here calls update, which runs before the constructor assigns
        // notificationDao.
        initNotificationList();
        initAdLoading();
    }

    /**
     * load admob app install ad.
     */
    public void loadAppinstallAdView(com.google.android.gms.ads.formats.NativeAppInstallAd appInstallAd) {
        if (context == null) {
            return;
        }

        // adType 2 marks the install ad as current. The native container is looked up again on
        // every load.
        adLoaded = true;
        adType = 2;

        nativeAdContainer = (FrameLayout) rootView.findViewById(R.id.layout_native_admob);
        installAdView = (NativeAppInstallAdView)
                View.inflate(context, R.layout.layout_admob_install_screen_lock, null);

        // The close button in rootView belongs to the banner, so it is hidden here because the
        // native layout has its own.
        if (closeAdButton != null) {
            closeAdButton.setVisibility(View.GONE);
        }

        // bind ad content
        bindAppInstallAd(appInstallAd, installAdView);

        // The banner is destroyed, not just hidden, so only one ad is kept, and a later banner
        // entry loads a new one.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }

        if (admobBannerContainer != null) {
            admobBannerContainer.setVisibility(View.GONE);
        }

        // Removing the old children drops any previous native ad before the new one is added and
        // shown.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.setVisibility(View.VISIBLE);
        nativeAdContainer.addView(installAdView);

        // Same forceReloadAd handling as the banner: the next loadAdAt skips the cooldown once.
        if (LockScreenManager.forceReloadAd) {
            adSkipFlag = true;
        } else {
            adSkipFlag = false;
        }
    }

    /**
     * load content ad view.
     */
    public void loadContentAdView(com.google.android.gms.ads.formats.NativeContentAd contentAd) {
        if (context == null) {
            return;
        }

        adLoaded = true;
        // Follows the same flow as loadAppinstallAdView, with adType 1 and the content layout.
        adType = 1;

        nativeAdContainer = (FrameLayout) rootView.findViewById(R.id.layout_native_admob);
        contentAdView = (NativeContentAdView)
                View.inflate(context, R.layout.layout_admob_content_screen_lock, null);

        if (closeAdButton != null) {
            closeAdButton.setVisibility(View.GONE);
        }

        // bind ad content
        bindContentAd(contentAd, contentAdView);

        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }

        if (admobBannerContainer != null) {
            admobBannerContainer.setVisibility(View.GONE);
        }

        nativeAdContainer.removeAllViews();
        nativeAdContainer.setVisibility(View.VISIBLE);
        nativeAdContainer.addView(contentAdView);

        if (LockScreenManager.forceReloadAd) {
            adSkipFlag = true;
        } else {
            adSkipFlag = false;
        }
    }

    public void onAdFailedToLoad(int errorCode) {
        // Moves the chain to the next source in priorityList.
        adIndex++;
        loadAdAt(adIndex);
    }

    public void onAdOpened() {
        // An opened ad dismisses the lock screen through the listener.
        adOpened = true;
        if (listener != null) {
            listener.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lock_view_main:
                // Tapping the background closes the menu if it is open.
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.lock_sound:
                // The glyph is chosen from the stored value before the toggle, and the flag is not
                // written in this method; changeBackgroundSound is called afterwards.
                boolean soundOpen = SharedPrefsProvider.getThemeSP(context).getBoolean("theme_video_sound_open", false);
                if (soundOpen) {
                    // close audio,recall font icon 34
                    soundIcon.setText(R.string.font_icon34);
                    FlurryStats.sendFlurryScreenLockClick("AudioOff");
                } else {
                    // turn on audio,recall font icon 35
                    soundIcon.setText(R.string.font_icon35);
                    FlurryStats.sendFlurryScreenLockClick("AudioOn");
                }

                if (listener != null) {
                    listener.changeBackgroundSound();
                }
                break;

            case R.id.lock_menu:
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.font_skin:
                intent = new Intent(context.getApplicationContext(), MainActivity.class);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP brings an existing MainActivity in that
                // task to the front instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("open_page", 1);
                context.getApplicationContext().startActivity(intent);

                menuLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.dismiss();
                }
                break;
            case R.id.layout_alarm:
                // Same launch flags as the skin page; here the lock screen is dismissed before the
                // menu closes.
                intent = new Intent(context.getApplicationContext(), AlarmListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", ModeConstants.fromLock);
                context.getApplicationContext().startActivity(intent);
                if (listener != null) {
                    listener.dismiss();
                }
                menuLayout.setVisibility(View.GONE);

                FlurryStats.sendFlurryScreenLockClick("Alarm");
                break;
            case R.id.layout_countdown:
                // Timer and stopwatch screens are started by the listener rather than by an intent
                // here.
                if (listener != null) {
                    listener.startTimerActivity();
                }
                menuLayout.setVisibility(View.GONE);
                FlurryStats.sendFlurryScreenLockClick("Timer");
                break;

            case R.id.layout_stopwatch:
                if (listener != null) {
                    listener.startStopwatchActivity();
                }
                menuLayout.setVisibility(View.GONE);

                FlurryStats.sendFlurryScreenLockClick("Stopwatch");
                break;
            default:
        }
    }

    @Override
    public void onClickDelete(int i) {
        // Delete taps from the adapter arrive with the row position and go through the same path
        // as any removal.
        removeNotification(i);
    }

    @Override
    public void onFilpEnd() {
        if (listener != null) {
            // Passes the clock's center to the listener: X is the left edge plus half the width,
            // and Y adds half the height, or centerYRatio of it when the ratio is set. Example: x
            // 40, width 400, pivotY 100, height 300 and ratio 0.4 give (240, 220).
            if (ThemeManager.getInstance().getBackgroundBean().centerYRatio == 0) {
                listener.onFilpEnd(clockView.getX() + clockView.getWidth() / 2, clockView.getPivotY() + clockView.getHeight() / 2);
            } else {
                listener.onFilpEnd(clockView.getX() + clockView.getWidth() / 2, clockView.getPivotY() + clockView.getHeight() * ThemeManager.getInstance().getBackgroundBean().centerYRatio);
            }
        }

        // Theme colors and shadows are reapplied after each flip.
        refreshTheme();
    }

    @Override
    public void onRefresh() {
        // Runs on every clock tick but calls refreshTime only while the lock screen is showing and
        // the minute differs from the stored one. A stored minute of 0 also passes the check,
        // which covers the first call.
        if (ScreenLockManager.isShowing) {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            if (lastRefreshMinute == 0 || lastRefreshMinute != minute) {
                ScreenLockManager.getInstance(context).refreshTime();
                lastRefreshMinute = minute;
            }
        }
    }

    /**
     * Refresh notification.
     */
    public void refreshNotification() {
        // Works in two stages: it first detects whether the active notifications differ from
        // currentNotifications, and only then rebuilds both lists. An exception partway through
        // leaves the lists as they were at that point.
        try {
            boolean newNotificationEncountered = false;
            if (currentNotifications != null && currentNotifications.size() > 0) {
                // A size change counts as new. With equal sizes, each index is compared on title,
                // content and id, so a reorder also counts as new.
                if (NotificationMonitorService.activeNotifications.size() != currentNotifications.size()) {
                    newNotificationEncountered = true;
                } else {
                    for (int i = 0; i < currentNotifications.size(); i++) {
                        String title = NotificationMonitorService.activeNotifications.get(i).getNotification().extras.getString(Notification.EXTRA_TITLE);
                        // Entries without a title are skipped in the comparison.
                        if (title != null) {
                            String content = String.valueOf(NotificationMonitorService.activeNotifications.get(i).getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
                            if (content == null) {
                                continue;
                            }
                            if (!title.equals(currentNotifications.get(i).getNotificationTitle()) || !content.equals(currentNotifications.get(i).getNotificationContent())) {
                                newNotificationEncountered = true;
                            } else {
                                // same text but a different id
                                if (NotificationMonitorService.activeNotifications.get(i).getId() != currentNotifications.get(i).getId()) {
                                    newNotificationEncountered = true;
                                }
                            }
                        }
                    }
                }
            } else if (NotificationMonitorService.activeNotifications.size() > 0) {
                newNotificationEncountered = true;
            }

            if (newNotificationEncountered) {
                // Both lists are rebuilt from scratch: currentNotifications gets every active
                // item, and displayedNotifications gets only the unseen ones.
                currentNotifications.clear();
                displayedNotifications.clear();
                if (savedNotifications.size() > 0) {
                    // With saved records present, an active notification matching one on title,
                    // content and id is hidden. For example, a dismissed entry with the same id
                    // and text stays off the list, but if its text changes it shows again.
                    for (int i = 0; i < NotificationMonitorService.activeNotifications.size(); i++) {
                        NotificationItem notificationItem = toNotificationItem(NotificationMonitorService.activeNotifications.get(i));
                        boolean shouldDisplay = true;
                        for (int j = 0; j < savedNotifications.size(); j++) {
                            NotificationItemInfo savedNotification = savedNotifications.get(j);
                            if (savedNotification.getContent() != null && savedNotification.getTitle() != null) {
                                if (savedNotification.getTitle().equals(notificationItem.getNotificationTitle()) && savedNotification.getContent().equals(notificationItem.getNotificationContent()) && savedNotification.getNotificationId() == notificationItem.getId()) {
                                    shouldDisplay = false;
                                    break;
                                }
                            }
                        }
                        // A second item is built for the lists; the first one served only the
                        // comparison.
                        NotificationItem notificationItemToAdd = toNotificationItem(NotificationMonitorService.activeNotifications.get(i));
                        if (shouldDisplay) {
                            // On the first pass nothing is displayed. Unseen notifications are
                            // saved as seen instead, so only those arriving after the lock screen
                            // appears get rows.
                            if (!firstRefresh) {
                                displayedNotifications.add(notificationItemToAdd);
                            } else {
                                if (notificationDao != null) {
                                    NotificationItemInfo notificationItemInfo = new NotificationItemInfo();
                                    notificationItemInfo.setNotificationId(notificationItemToAdd.getId());
                                    notificationItemInfo.setTitle(notificationItemToAdd.getNotificationTitle());
                                    notificationItemInfo.setContent(notificationItemToAdd.getNotificationContent());
                                    notificationDao.save(notificationItemInfo);
                                }
                            }
                        }
                        // Added whether shown or hidden, so the next comparison lines up index by
                        // index with activeNotifications.
                        currentNotifications.add(notificationItemToAdd);
                    }
                } else {
                    // With no saved records, every non-null notification that has a package name
                    // is taken, and it is either shown or, on the first pass, saved.
                    for (int i = 0; i < NotificationMonitorService.activeNotifications.size(); i++) {
                        if (NotificationMonitorService.activeNotifications.get(i) != null) {
                            NotificationItem notificationItem = toNotificationItem(NotificationMonitorService.activeNotifications.get(i));
                            if (notificationItem == null) {
                                continue;
                            }
                            if (notificationItem.getPackageName() == null) {
                                continue;
                            }
                            currentNotifications.add(notificationItem);
                            if (!firstRefresh) {
                                displayedNotifications.add(notificationItem);
                            } else {
                                if (notificationDao != null) {
                                    NotificationItemInfo notificationItemInfo = new NotificationItemInfo();
                                    notificationItemInfo.setNotificationId(notificationItem.getId());
                                    notificationItemInfo.setTitle(notificationItem.getNotificationTitle());
                                    notificationItemInfo.setContent(notificationItem.getNotificationContent());
                                    notificationDao.save(notificationItemInfo);
                                }
                            }
                        }
                    }
                }

                // After the first pass, savedNotifications is reloaded so it includes what was
                // just written.
                if (firstRefresh && notificationDao != null) {
                    savedNotifications = notificationDao.loadAll();
                }

                // With no rows the list is hidden. With rows any ad is hidden, in line with
                // loadAdAt, which only loads while no rows are displayed.
                if (displayedNotifications != null && displayedNotifications.size() <= 0) {
                    notificationList.setVisibility(View.GONE);
                } else {
                    hideAdsIfVisible();
                    notificationList.setVisibility(View.VISIBLE);
                }
                notificationAdapter.notifyDataSetChanged();
                // Scrolls back to the top. firstRefresh is cleared only on a pass that found a
                // change.
                notificationList.setSelection(0);
                firstRefresh = false;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void setListener(LockScreenListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        // Both calls are skipped once destroyView has nulled clockView.
        if (clockView != null) {
            clockView.requestFocus();
            clockView.startRefresh();
        }
    }

    public void stopRefresh() {
        if (clockView != null) {
            clockView.stopRefresh();
        }
    }

    public void update() {
        // With access granted, a leading settings row is removed and a listing is requested by
        // broadcast. Without access, a settings row is inserted when the list is empty, unless the
        // floating lock screen can show with overlay permission below API 26.
        boolean notificationEnabled = isNotificationEnabled(context);

        if (notificationEnabled) {
            if (displayedNotifications != null && displayedNotifications.size() > 0) {
                if (displayedNotifications.get(0).isSettings()) {// determine whether it is to open notification access
                    displayedNotifications.remove(0);
                }
            }
            notificationAdapter.notifyDataSetChanged();

            // The rows themselves come from refreshNotification, which reads
            // NotificationMonitorService.activeNotifications.
            context.sendBroadcast(new Intent("clock.lock.screen.clocklocker.ACTION_LIST_NOTIFICATION"));
        } else if (!DeviceInfo.isShowFloatSL() || !PermissionUtils.allowAlertWindowPermission(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The placeholder row has type 1 and the settings flag, unlike the type 2 items built
            // from real notifications.
            NotificationItem notificationItem = new NotificationItem();
            notificationItem.setIsSettings(true);
            notificationItem.setType(1);

            if (displayedNotifications.size() == 0) {
                // The row is added only to an empty list, so real notifications are never mixed
                // with it.
                displayedNotifications.add(0, notificationItem);
                notificationAdapter.notifyDataSetChanged();
                notificationList.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateAD() {
        // Restarts the ad chain from the first source; the per-unit throttles, the existing-banner
        // check and the cooldown in loadAdAt still apply.
        adIndex = 0;
        loadAdAt(adIndex);
    }

    /**
     * Callbacks the host supplies for actions outside this view: dismissing, the camera, timer and
     * stopwatch screens, background sound, pager control and the flip center.
     */
    public interface LockScreenListener {
        void dismiss();

        void changeBackgroundSound();

        void onFilpEnd(float centerX, float centerY);

        void stopViewPager(boolean scan);

        void startCamera();

        void startTimerActivity();

        void startStopwatchActivity();
    }
}
