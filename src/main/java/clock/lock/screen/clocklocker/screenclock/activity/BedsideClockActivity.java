/*
 * Shows a full-screen bedside clock over the lock screen while the device charges, and rotates
 * banner ads under it. onCreate runs initBedside, initViews and parseAdSlots in that order, then
 * schedules the first ad through ClockHandler. A one-second Timer posts clock ticks and periodic
 * layout switches to the same handler. The ad slots parsed from server config are cycled by
 * showNextAd, which reschedules itself through the handler. BedsideReceiver and the click handlers
 * close the screen, mostly by restarting the lock screen through exitToLockScreen.
 */
package clock.lock.screen.clocklocker.screenclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.main.ClockSettingsActivity;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ServerConfig;
import unnamed.CpaBean;
import unnamed.ScreenLockManager;
import unnamed.FlurryStats;
import unnamed.DeviceInfo;
import unnamed.DensityUtil;
import unnamed.NetworkStateUtils;
import unnamed.SharedPrefsProvider;
import unnamed.RomUtils;
import unnamed.TimeUtils;

public class BedsideClockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set true in initBedside and false in onDestroy, so other code can tell whether the bedside
     * screen is up.
     */
    public static boolean isShowing = false;
    /**
     * Static start of the current showing; every hide statistic and the accumulated show time in
     * onDestroy are measured from it.
     */
    public static long showStartTime;
    public String aerServAppId = "YOUR_AERSERV_APP_ID";
    InneractiveAdSpot adSpot = null;
    private TextView hourText;
    private TextView minuteText;
    private TextView dateText;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private int layoutIndex;
    private long lastSwitchTime;
    /**
     * 5 * 60 * 1000 = 300000 ms between layout switches.
     */
    private long switchInterval = 5 * 60 * 1000;
    /**
     * Values 1 to 6 are the positions layoutIndex cycles through; updateLayout compares
     * layoutIndex against these entries.
     */
    private int[] layoutOrder = new int[]{1, 2, 3, 4, 5, 6};
    private boolean isCharging;
    private View titleLayout;
    private View dateLayout;
    private ViewGroup mainLayout;
    private ViewGroup secondaryLayout;
    private ViewGroup iaBannerLayout;
    private BedsideReceiver receiver = new BedsideReceiver();
    private ClockHandler messageHandler;
    private List<CpaBean> adSlots;
    private CpaBean currentSlot;
    /**
     * Seconds to wait after onCreate before the first ad request (handler message 3), read from
     * server config.
     */
    private long finishDelaySeconds;
    private String adConfig = "";
    /**
     * Set once either SDK has a banner ready; updateLayout then positions the date block by
     * gravity instead of by margins.
     */
    private boolean adLoaded = false;
    /**
     * Position in adSlots of the next slot to load; wraps to 0 in showNextAd.
     */
    private int slotIndex = 0;
    /**
     * Time the date text was first set; refreshClock rewrites the date text whenever this is no
     * longer today.
     */
    private long dateUpdateTime;
    /**
     * Guards requestInneractiveAd so the Inneractive spot and its listener are created at most
     * once per activity.
     */
    private boolean iaRequested = false;
    private InneractiveAdViewUnitController adViewController;
    private FrameLayout asBannerLayout;
    private AerServBanner aerServBanner = null;
    private AerServConfig aerServConfig = null;
    /**
     * Handles AerServ banner events, which switch the layout to the ad, close the screen on a
     * click, or hide the Inneractive banner.
     */
    private AerServEventListener aerServListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(final AerServEvent aerServEvent, List<Object> list) {
            // Event callbacks may come off the main thread, and the view changes below must run on
            // it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (aerServEvent) {
                        // With preload enabled, the banner is added to asBanner and shown only
                        // once the SDK reports it ready.
                        case PRELOAD_READY:
                            if (asBannerLayout != null) {
                                adLoaded = true;
                                updateLayout();
                                asBannerLayout.setVisibility(View.VISIBLE);
                                asBannerLayout.removeAllViews();
                                asBannerLayout.addView(aerServBanner);
                                aerServBanner.show();
                            }
                            break;
                        case AD_CLICKED:
                            // A click dismisses the keyguard, logs the hide reason and closes this
                            // screen.
                            DismissKeyguardActivity.startItselfFromService(BedsideClockActivity.this);
                            FlurryStats.sendBedsideHide(showStartTime, "Ad Click");
                            BedsideClockActivity.this.finish();
                            break;
                        case AD_IMPRESSION:
                            // When an AerServ impression lands, the Inneractive container is
                            // hidden so only one banner is visible.
                            if (iaBannerLayout != null) {
                                iaBannerLayout.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    public BedsideClockActivity() {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_bedside_clock;
    }

    @Override
    public void initParams(Bundle bundle) {

    }

    @Override
    public void initView(View view) {

    }

    private void initBedside() {
        // The AerServ SDK is initialised before any AerServBanner is built in loadAerServBanner.
        AerServSdk.init(this, aerServAppId);
        // Asks the lock-screen component listening for this action to close itself, so the bedside
        // clock takes its place.
        sendBroadcast(new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock_not_unlock"));
        // Value 1 maps to 1/255 of full brightness, the dimmest non-zero setting.
        setScreenBrightness(1);
        BedsideClockActivity.isShowing = true;
        setSteepStatusBar(true);
        DeviceInfo.setWindow(BedsideClockActivity.this);
        // Keeps the window above the keyguard and stops the screen timing out while the clock is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.lionmobi.powerclean.close_bedside_smartlock");
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current charge state at once;
        // if the device is not plugged in, the screen closes right away.
        registerReceiver(receiver, intentFilter);

        // The handler must exist before initViews starts the timer and before onCreate posts
        // message 3, because both send to it.
        messageHandler = new ClockHandler(this);
        DeviceInfo.wakeUpScreen(this);


        // JSON list of ad slots, parsed later by parseAdSlots.
        adConfig = ServerConfig.getInstance().bedsideClockIdConfig;
        finishDelaySeconds = ServerConfig.getInstance().bedsideDelayRequestTimeAtomic.get();

        recordBedsideShow();
    }

    /**
     * Sets this window's brightness: -1 follows the system setting, any value of 0 or less is
     * raised to 1, and a value v becomes v/255 (255 gives full brightness). Errors from the window
     * are swallowed.
     */
    private void setScreenBrightness(int value) {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (value == -1)
                layoutParams.screenBrightness = -1.0F;
            else {
                if (value <= 0) {
                    value = 1;
                }
                layoutParams.screenBrightness = (value / 255.0F);
            }
            window.setAttributes(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Shows an AerServ banner for the slot id in the asBanner container and counts the show
     * against currentSlot.
     */
    private void loadAerServBanner(String id) {
        asBannerLayout = (FrameLayout) this.findViewById(R.id.asBanner);
        if (aerServBanner == null) {
            aerServBanner = new AerServBanner(this);
        }
        // The config and its listener are built only on the first call, with that call's id, and
        // are reused on later calls.
        if (aerServConfig == null) {
            aerServConfig = new AerServConfig(this, id);
            aerServConfig.setEventListener(aerServListener);
            // SDK auto-refresh is pushed out to Integer.MAX_VALUE so banner rotation is driven
            // only by handler message 1.
            aerServConfig.setRefreshInterval(Integer.MAX_VALUE);
            aerServConfig.setPreload(true);
        }
        aerServBanner.configure(aerServConfig);
        recordAdShown(currentSlot);
    }

    // Counts how often the slot was shown today; the counter resets on a new day
    private void recordAdShown(CpaBean slot) {
        // The counter grows only while the last recorded show is today, and is set to 0 on the
        // first show of a new day. On the very first call the missing timestamp defaults to now,
        // so the counter becomes 1. The timestamp is updated afterwards in every case.
        if (TimeUtils.isToday(SharedPrefsProvider.getLockSP(this).getLong(slot.getType() + "_showtime_" + slot.getId(), System.currentTimeMillis()))) {
            int times = SharedPrefsProvider.getLockSP(this).getInt(slot.getType() + "_max_times_" + slot.getId(), 0);
            SharedPrefsProvider.getLockSP(this).putInt(slot.getType() + "_max_times_" + slot.getId(), times + 1);
        } else {
            SharedPrefsProvider.getLockSP(this).putInt(slot.getType() + "_max_times_" + slot.getId(), 0);
        }
        SharedPrefsProvider.getLockSP(this).putLong(slot.getType() + "_showtime_" + slot.getId(), System.currentTimeMillis());
    }

    /**
     * Today's show counter for the slot, or 0 if none is stored; read by showNextAd to enforce the
     * slot's limit.
     */
    private int getAdShownTimes(CpaBean cpaBean) {
        return SharedPrefsProvider.getLockSP(this).getInt(cpaBean.getType() + "_max_times_" + cpaBean.getId(), 0);
    }

    /**
     * Stamps showStartTime and increments the persistent total count of bedside showings.
     */
    private void recordBedsideShow() {
        showStartTime = System.currentTimeMillis();
        //show总次数
        FlurryStats.sendBedsideShow(showStartTime);
        int showTimes = SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getInt("sp_bedside_show_times", 0) + 1;
        SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).putInt("sp_bedside_show_times", showTimes);
    }

    /**
     * Adds a fresh unit controller to the spot and requests an ad for the id. It does nothing when
     * requestInneractiveAd has not created the spot yet.
     */
    private void loadInneractiveAd(String id) {
        if (adSpot != null) {
            adViewController = new InneractiveAdViewUnitController();
            adSpot.addUnitController(adViewController);
            adSpot.requestAd(new InneractiveAdRequest(id));
            recordAdShown(currentSlot);
        }
    }

    /**
     * Builds the clock views and starts the clock timer. The date block is inflated once and later
     * moved between main_layout and main_layout2 by updateLayout.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.title_layout);
        dateLayout = LayoutInflater.from(this).inflate(R.layout.layout_bedsideclock_date_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Replaced straight away by startClockTimer, which resets layoutIndex to layoutOrder[0].
        layoutIndex = layoutOrder[1];
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        mainLayout.addView(dateLayout, layoutParams);
        secondaryLayout = (ViewGroup) findViewById(R.id.main_layout2);
        findViewById(R.id.img_disable_bedside).setOnClickListener(this);
        findViewById(R.id.ico_bedside_close).setOnClickListener(this);

        hourText = (TextView) dateLayout.findViewById(R.id.time_text1);
        minuteText = (TextView) dateLayout.findViewById(R.id.time_text2);

        dateText = (TextView) dateLayout.findViewById(R.id.text_date);
        dateUpdateTime = System.currentTimeMillis();
        dateText.setText(TimeUtils.getBedsideDateString());

        // Starts the one-second tick; it needs messageHandler, which initBedside has already
        // created.
        startClockTimer();
    }

    /**
     * Fills adSlots from adConfig. An empty config leaves the list empty, and a JSON error keeps
     * any slots parsed before the bad entry.
     */
    private void parseAdSlots() {
        try {
            adSlots = new ArrayList<>();
            // Each entry has the form "type:maxShowTimes:id"
            if (!TextUtils.isEmpty(adConfig)&&!adConfig.equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(adConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String entry = jsonArray.get(i).toString();
                    // Limit 3 keeps any further colons in the id, e.g. "IA:5:a:b" gives type IA,
                    // max 5, id "a:b".
                    String[] parts = entry.split(":", 3);
                    // An entry without all three parts is skipped.
                    if (parts.length < 3) {
                        continue;
                    }
                    CpaBean cpaBean = new CpaBean();
                    cpaBean.setType(parts[0]);
                    cpaBean.setMaxShowTimes(parts[1]);
                    cpaBean.setId(parts[2]);
                    adSlots.add(cpaBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the slot at slotIndex and schedules the next rotation. Slots over their daily limit or
     * of an unknown type are dropped from the list, and the method recurses until a slot loads or
     * the list is empty.
     */
    private void showNextAd() {
        try {
            //检测是否需要走vpn
            if (NetworkStateUtils.isVpnConnected(AppApplication.getInstance().getApplicationContext())) {
                return;
            }
            if (adSlots == null || adSlots.size() <= 0)
                return;

            // After the last slot the rotation starts over, e.g. with two slots the order is 0, 1,
            // 0, 1.
            if (slotIndex >= adSlots.size()) {
                slotIndex = 0;
            }
            currentSlot = adSlots.get(slotIndex);
            if (currentSlot.getType().equalsIgnoreCase("IA")) {
                // A slot may still load while its count is at most the max, e.g. with max "3" the
                // fifth load of the day is refused because the count is then 4.
                if (getAdShownTimes(currentSlot) > Integer.parseInt(currentSlot.getMaxShowTimes())) {
                    FlurryStats.sendBedsideADEscape("times_limit_reached");
                    // The removal shifts the next slot into slotIndex, so the recursive call tries
                    // it without advancing the index.
                    adSlots.remove(currentSlot);
                    showNextAd();
                    return;
                } else {
                    // The spot is created only on the first IA slot; later IA slots reuse it via
                    // loadInneractiveAd.
                    if (!iaRequested) {
                        iaRequested = true;
                        requestInneractiveAd();
                    }
                    loadInneractiveAd(currentSlot.getId());
                }
            } else if (currentSlot.getType().equalsIgnoreCase("AS")) {
                if (getAdShownTimes(currentSlot) > Integer.parseInt(currentSlot.getMaxShowTimes())) {
                    FlurryStats.sendBedsideADEscape("times_limit_reached");
                    adSlots.remove(currentSlot);
                    showNextAd();
                    return;
                } else
                    loadAerServBanner(currentSlot.getId());
            } else {
                // Types other than IA and AS are removed, so they are never retried.
                adSlots.remove(currentSlot);
                showNextAd();
                return;
            }

            // Reached only after a slot loaded; the removal paths return before this.
            slotIndex++;
            //延迟插播请求接口之前的时间间隔
            messageHandler.sendEmptyMessageDelayed(1, ServerConfig.getInstance().bedsideRefreshIntervalAtomic.get() * 1000L);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBedside();
        initViews();
        parseAdSlots();
        //插播请求接口等待时间
        messageHandler.sendEmptyMessageDelayed(3, finishDelaySeconds * 1000L);
    }

    @Override
    public void onBackPressed() {
        FlurryStats.sendBedsideHide(showStartTime, "Back Press");
        exitToLockScreen();

    }

    /**
     * Repositions the date block for the current layoutIndex and places it in one of the two
     * containers.
     */
    private void updateLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, DensityUtil.dp2px(16.0F), 0, DensityUtil.dp2px(16.0F));
        // Indexes 1 and 4 pin the block to the top and index 5 centres it, because layoutIndex % 2
        // is never 2. Indexes 2, 3 and 6 push it to the bottom. Without an ad, margins based on
        // dateLayout's height are used instead of gravity.
        if (!(layoutIndex == layoutOrder[0] || layoutIndex == layoutOrder[3])) {
            if (layoutIndex % 2 == layoutOrder[1] || layoutIndex == layoutOrder[4]) {
                if (!adLoaded) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else
                    layoutParams.gravity = Gravity.CENTER;
            } else if (!adLoaded) {
                layoutParams.setMargins(0, 0, 0, dateLayout.getHeight());
            } else
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (!adLoaded) {
            layoutParams.setMargins(0, dateLayout.getHeight(), 0, 0);
        } else
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        mainLayout.removeAllViews();
        secondaryLayout.removeAllViews();
        // Even indexes (2, 4, 6) use main_layout2 with 24dp of top padding on the title; odd ones
        // use main_layout with no padding.
        if (layoutIndex % 2 == 0) {
            titleLayout.setPadding(0, (int) getResources().getDimension(R.dimen.dimen_24dp), 0, 0);
            secondaryLayout.addView(dateLayout, layoutParams);
            secondaryLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            mainLayout.addView(dateLayout, layoutParams);
            secondaryLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            titleLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Starts the Timer that drives the clock, replacing any earlier one, and resets the layout
     * cycle to its first position.
     */
    private void startClockTimer() {
        try {
            lastSwitchTime = System.currentTimeMillis();
            layoutIndex = layoutOrder[0];
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            } else {
                refreshTimer.cancel();
                refreshTimer = null;
                refreshTimer = new Timer();
            }
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it only posts messages; the
                    // views are changed by the handler on the main thread.
                    messageHandler.sendEmptyMessage(2);
                    long curTime = System.currentTimeMillis();
                    // Message 5 fires once more than 300000 ms have passed since the last switch,
                    // so layouts change about every five minutes.
                    if (curTime - lastSwitchTime > switchInterval) {
                        lastSwitchTime = curTime;
                        messageHandler.sendEmptyMessage(5);
                    }
                }
            };
            refreshTimer.schedule(refreshTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each second via message 2 and writes the current time into the two text views.
     */
    private void refreshClock() {
        // The pattern "HH:mmss" gives e.g. "07:4509", so hourText shows "07:45" and minuteText
        // shows the seconds "09".
        String timeStr = TimeUtils.getTimeString(System.currentTimeMillis(), "HH:mmss");
        hourText.setText(timeStr.substring(0, 5));
        minuteText.setText(timeStr.substring(5, 7));

        if (!TimeUtils.isToday(dateUpdateTime)) {
            dateText.setText(TimeUtils.getBedsideDateString());
        }
    }

    /**
     * Starts the lock screen again, hides the system bars and closes this screen; failures are
     * swallowed.
     */
    private void exitToLockScreen() {
        try {
            ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
            DeviceInfo.hideSystemUiBar();
            finish();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // img_disable_bedside opens the settings screen in a fresh task with from_screen_lock set,
        // and ico_bedside_close returns to the lock screen.
        switch (view.getId()) {
            case R.id.img_disable_bedside:
                Intent closeIntent = new Intent(this, ClockSettingsActivity.class);
                // NEW_TASK with CLEAR_TASK starts the settings screen as the only activity in its
                // task.
                closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                closeIntent.putExtra("from_screen_lock", true);
                startActivity(closeIntent);
                DismissKeyguardActivity.startItselfFromService(AppApplication.getInstance().getApplicationContext());
                finish();
                break;
            case R.id.ico_bedside_close:
                FlurryStats.sendBedsideHide(showStartTime, "Close Press");
                exitToLockScreen();
                break;
        }
    }

    /**
     * Creates the Inneractive spot and attaches a request listener. It is called once, before the
     * first loadInneractiveAd.
     */
    private void requestInneractiveAd() {
        adSpot = InneractiveAdSpotManager.get().createSpot();

        InneractiveAdSpot.RequestListener spotUnitListener = new InneractiveAdSpot.RequestListener() {

            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                // The listener is set on the controller added by the latest loadInneractiveAd
                // call.
                adViewController.setEventsListener(new InneractiveAdViewEventsListener() {

                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                    }

                    /**
                     * Callback to notify your application that the user tapped the ad.
                     * @param inneractiveAdSpot
                     */
                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        // Notify application
                        DismissKeyguardActivity.startItselfFromService(BedsideClockActivity.this);
                        FlurryStats.sendBedsideHide(showStartTime, "Ad Click");
                        // The finish is posted through message 4 instead of being called here.
                        messageHandler.sendEmptyMessage(4);
                    }

                    /**
                     * A Callback to notify your app that the user has tapped on an ad and wants to
                     * leave the application.
                     * @param inneractiveAdSpot
                     */
                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                    }

                    @Override
                    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                    }

                    @Override
                    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                    }

                    @Override
                    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                    }

                });

                // When the spot is ready, the banner is bound into iaBanner, the layout switches
                // to ad mode and the AerServ container is hidden.
                if (adSpot.isReady()) {
                    iaBannerLayout = (ViewGroup) BedsideClockActivity.this.findViewById(R.id.iaBanner);
                    iaBannerLayout.setVisibility(View.VISIBLE);
                    adViewController.bindView(iaBannerLayout);
                    adLoaded = true;
                    updateLayout();
                    if (asBannerLayout != null) {
                        asBannerLayout.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {

            }
        };
        adSpot.setRequestListener(spotUnitListener);
    }

    /**
     * Releases the receiver, timer, ad objects and handler, then adds this showing's duration to
     * the stored total.
     */
    @Override
    protected void onDestroy() {
        isShowing = false;
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            if (adSpot != null) {
                adSpot.destroy();
            }

            if (aerServBanner != null) {
                aerServBanner.kill();
            }
            if (messageHandler != null) {
                messageHandler.removeCallbacks(null);
            }

            // e.g. a stored total of 60000 ms plus a showing of 30000 ms is saved as 90000 ms.
            long totalShowTime = SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getLong("sp_bedside_show_time", 0L);
            if (showStartTime != 0) {
                SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).putLong("sp_bedside_show_time", totalShowTime + (System.currentTimeMillis() - showStartTime));
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            DeviceInfo.hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the main thread and holds the activity weakly, so delayed messages neither keep it
     * alive nor touch it once finishing. Codes: 1 next ad on Wi-Fi, 2 clock tick, 3 first ad, 4
     * finish, 5 layout switch.
     */
    static class ClockHandler extends Handler {
        private WeakReference<BedsideClockActivity> activityRef;

        private ClockHandler(BedsideClockActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BedsideClockActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            // Messages arriving after finish() was called are ignored.
            boolean isFinish = activity.isFinishing();
            try {
                if (!isFinish) {
                    switch (msg.what) {
                        case 1:
                            if (!activity.isFinishing())
                                if (NetworkStateUtils.isWifiConnected(activity)) {
                                    activity.showNextAd();
                                } else {
                                    FlurryStats.sendBedsideADEscape("no_wifi");
                                }
                            break;
                        case 2:
                            if (!activity.isFinishing())
                                activity.refreshClock();
                            break;
                        case 3:
                            if (!activity.isFinishing())
                                activity.showNextAd();
                            break;
                        case 4:
                            if (!activity.isFinishing())
                                activity.finish();
                            break;
                        // layoutIndex steps 1, 2, …, 6 and then wraps back to layoutOrder[0],
                        // because 6 equals the array length.
                        case 5:
                            if (!activity.isFinishing()) {
                                if (activity.layoutIndex == activity.layoutOrder.length) {
                                    activity.layoutIndex = activity.layoutOrder[0];
                                } else {
                                    ++activity.layoutIndex;
                                }
                                activity.updateLayout();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes the screen when Home is pressed, charging stops, a close broadcast arrives, or the
     * user unlocks a device with a secure lock.
     */
    class BedsideReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");

            // ACTION_CLOSE_SYSTEM_DIALOGS carries reason "homekey" when the Home key is pressed.
            if ("homekey".equals(reason)) {
                FlurryStats.sendBedsideHide(showStartTime, "Home Press");
                exitToLockScreen();
            }

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing extra defaults to -1, which counts as not charging.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        isCharging = true;
                        break;
                    default:
                        isCharging = false;
                        break;
                }

                if (!isCharging) {
                    FlurryStats.sendBedsideHide(showStartTime, "Stop Charging");
                    exitToLockScreen();
                }

            } else if (intent.getAction().equals("com.lionmobi.powerclean.close_bedside_smartlock")) {
                finish();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) && RomUtils.isHaveLock(context)) {
                FlurryStats.sendBedsideHide(showStartTime, "USER_PRESENT");
                messageHandler.sendEmptyMessage(4);
            }
        }

    }

}
