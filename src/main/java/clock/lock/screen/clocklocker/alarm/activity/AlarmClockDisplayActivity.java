/*
 * Shows the full-screen ringing screen for an alarm or a finished timer. It plays a looping sound
 * (or vibrates if that fails), keeps the screen awake and refreshes the shown clock whenever the
 * minute changes. The user ends it by tapping or sliding to Snooze or Close, pressing Home, or
 * through a screen-state event, and every path runs through dismissAlarm. An ad load started in
 * onCreate may set hasAd and adType; if so, dismissing shows the ad for delayMillis before a
 * delayed handler message closes the screen. Timer ticks and the delayed close are posted to
 * ActivityHandler so their UI work runs on the main thread.
 */
package clock.lock.screen.clocklocker.alarm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.alarm.view.RippleBackgroundLayout;
import clock.lock.screen.clocklocker.alarm.view.ScrollSwitchView;
import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.view.FontIconView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.mobileads.MoPubView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdEventListener;
import unnamed.AdManager;
import unnamed.AdPopulator;
import unnamed.AlarmScheduler;
import unnamed.DeviceInfo;
import unnamed.LockScreenManager;
import unnamed.NotificationUtils;
import unnamed.PhoneStateEvent;
import unnamed.ScreenStateEvent;
import unnamed.FlurryStats;
import unnamed.SharedPrefsProvider;
import unnamed.TimeFormatter;
import unnamed.TimerAlarmEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlarmClockDisplayActivity extends BaseActivity implements View.OnClickListener,
        ScrollSwitchView.TriggerChangeListener, ScrollSwitchView.TriggerCompleteListener {

    private LinearLayout fbAdView;
    private NativeAppInstallAdView admobInstallView;
    private NativeContentAdView admobContentView;
    private FrameLayout admobContainer;
    private AdPopulator adPopulator;
    private LinearLayout fbAdContainer;
    /**
     * Read from the launching intent; when true, closing the screen also sends the dismiss
     * broadcast.
     */
    private boolean isDismiss;
    /**
     * When true, the screen is for a finished timer: default alarm sound, no Snooze slot, and a
     * TimerAlarmEvent is posted.
     */
    private boolean isFromTimer;
    private ActivityHandler handler;
    private TextView timeText;
    /**
     * Last hour and minute written to timeText, compared on each tick so the text is only
     * rewritten when they change.
     */
    private int hour;
    private int minute;
    private Calendar calendar;
    private Timer timer;
    private TimerTask timerTask;
    private MediaPlayer mediaPlayer;
    private AlarmModel alarmModel;
    private ScrollSwitchView scrollSwitchView;
    private View snoozeLayout;
    private View closeLayout;
    private View snoozeText;
    private View closeText;
    private FontIconView snoozeIcon;
    private FontIconView closeIcon;
    private AlarmScheduler alarmScheduler;
    private View alarmButtonLayout;
    private RippleBackgroundLayout rippleBackground;
    private View backgroundLeft;
    private View backgroundRight;
    private PowerManager.WakeLock wakeLock;
    private HomeKeyReceiver homeKeyReceiver;
    AdManager adLoader;

    /**
     * Set by AlarmAdListener once any ad has loaded; together with adType it decides whether
     * dismissAlarm shows an ad before closing.
     */
    private boolean hasAd;
    /**
     * 0 means no ad container is chosen, 1 the Facebook container, 2 the AdMob container (which
     * also holds a MoPub banner).
     */
    private int adType;
    /**
     * Taken in initParams; logDisplayDuration measures from it.
     */
    private long startTime;
    /**
     * How long, in milliseconds, an ad stays on screen after dismissal before message 2 closes the
     * activity.
     */
    private final long delayMillis = 5000;

    /**
     * Holds the activity through a SoftReference and drops every message once the reference is
     * cleared or the activity is finishing.
     */
    private static class ActivityHandler extends Handler {

        SoftReference<AlarmClockDisplayActivity> activityRef;

        ActivityHandler(AlarmClockDisplayActivity activity) {
            activityRef = new SoftReference<AlarmClockDisplayActivity>(activity);
        }

        // 0: release the player, 1: refresh the clock, 2: close the screen
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AlarmClockDisplayActivity activity;
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.releasePlayer();
                    break;
                case 1:
                    Calendar calendar = activity.calendar;
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Ticks come every second, so, for example, ticks from 7:00:01 to 7:00:59
                    // change nothing and the one at 7:01:00 rewrites the text.
                    if (activity.hour != calendar.get(Calendar.HOUR_OF_DAY) || activity.minute != calendar.get(Calendar.MINUTE)) {
                        activity.hour = calendar.get(Calendar.HOUR_OF_DAY);
                        activity.minute = calendar.get(Calendar.MINUTE);
                        activity.timeText.setText(TimeFormatter.HourTimeToString(activity.hour, activity.minute));
                    }
                    break;
                case 2:
                    // The delayed close after an ad must still send the dismiss broadcast that the
                    // no-ad path in dismissAlarm sends directly.
                    if (activity.isDismiss) {
                        activity.sendDismissBroadcast();
                    }
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * The first tick runs at once (delay 0), then once per 1000 ms on the Timer thread, which only
     * posts message 1 to the handler.
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The sound loops on the alarm stream until releasePlayer stops it; any failure while setting
     * the source or preparing falls back to vibration.
     */
    private void playRingtone(Uri uri) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Runs after start so that a nonzero stored phone state can pause the sound that has
            // just begun.
            getPhoneStatus();
        } catch (Exception e) {
            // With no sound to play, the alarm vibrates until releasePlayer.
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 400, 400}, 0);
        }
    }

    /**
     * If the "clock_phone_states" preference is nonzero, the sound is paused and the phone gives
     * two 400 ms pulses, the second posted 400 ms later so it starts as the first ends.
     */
    public void getPhoneStatus() {
        if (SharedPrefsProvider.getGlobalSP(this).getInt("clock_phone_states",0) != 0) {
            pausePlayer();
            final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(400);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(400);
                }
            }, 400);
        }
    }

    /**
     * Both references are nulled, so a second call does nothing.
     */
    private void stopTimer() {
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Stops the ripple and the sound first in every case. With an ad of type 1 or 2 and its
     * container present, the buttons are hidden, the ad is shown full screen and message 2 closes
     * the screen after delayMillis; with no ad, it sends the broadcast if needed and finishes at
     * once.
     */
    private void dismissAlarm() {
        rippleBackground.stopAnim();
        releasePlayer();
        if (hasAd) {
            switch (adType) {
                case 0:
                    finish();
                    break;
                case 1:
                    if (fbAdContainer != null) {
                        DeviceInfo.hideBottomUIMenu(this);
                        fbAdContainer.setVisibility(View.VISIBLE);
                        alarmButtonLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(2, delayMillis);
                    }
                    break;
                case 2:
                    if (admobContainer != null) {
                        DeviceInfo.hideBottomUIMenu(this);
                        admobContainer.setVisibility(View.VISIBLE);
                        alarmButtonLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessageDelayed(2, delayMillis);
                    }
                    break;
            }
        } else {
            if (isDismiss) {
                sendDismissBroadcast();
            }
            finish();
        }
    }

    /**
     * Sets the regular alarm again from its stored hour and minute, and only when isSwitch() is
     * true.
     */
    private void rescheduleAlarm() {
        if (alarmModel.isSwitch()) {
            alarmScheduler.startClock(alarmModel.getId(), alarmModel.getHour(), alarmModel.getMinute());
        }
    }

    private void showSnoozeNotification() {
        // The snooze is scheduled under the negated alarm id, e.g. alarm 5 snoozes as -5, so it is
        // kept apart from the regular alarm's id.
        final long snoozeId = -alarmModel.getId();
        // The string returned by the scheduler becomes the notification text; the regular alarm is
        // then rescheduled as Close would do.
        String format = alarmScheduler.startClockOfDelay(snoozeId, alarmModel.getType());
        NotificationUtils.showAlarmNotification(snoozeId, alarmModel.getTitle(), format);
        rescheduleAlarm();
    }

    /**
     * Can be called repeatedly: the player is nulled after release, and the vibration cancel runs
     * every time, which also stops the fallback or phone-state vibration.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
    }

    /**
     * After releasePlayer the player is null; the catch turns that into a no-op.
     */
    private void resumePlayer() {
        try {
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    public void pausePlayer() {
        try {
            mediaPlayer.pause();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a broadcast with this action and the extra "model" set to 1.
     */
    private void sendDismissBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.alarm.receiver");
        intent.putExtra("model",1);
        sendBroadcast(intent);
    }

    /**
     * Puts both button slots back to their idle look, as trigger mode 0 does, but leaves the
     * ripple's visibility alone.
     */
    private void resetButtons() {
        closeIcon.setTextColor(getResources().getColor(R.color.white));
        closeText.setVisibility(View.VISIBLE);
        backgroundRight.setVisibility(View.INVISIBLE);
        snoozeIcon.setTextColor(getResources().getColor(R.color.white));
        snoozeText.setVisibility(View.VISIBLE);
        backgroundLeft.setVisibility(View.INVISIBLE);
    }

    /**
     * Logs an analytics event each time the screen stops, with the time shown in whole hours and
     * the gap in minutes between when the screen opened and the alarm's set time.
     */
    private void logDisplayDuration() {
        long stopTime;
        int displayDuration;
        int mistakeMinutes;

        stopTime = System.currentTimeMillis();
        // Truncates to whole hours, e.g. 5,400,000 ms (90 minutes) gives 1.
        displayDuration = (int) (stopTime - startTime) / (60 * 60 * 1000);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        int runHour = cal.get(Calendar.HOUR_OF_DAY);
        int runMinute = cal.get(Calendar.MINUTE);

        int alarmHour = alarmModel.getHour();
        int alarmMinute = alarmModel.getMinute();

        // For example, an alarm set for 7:00 whose screen opened at 7:05 gives (7-7)*60 + 5 - 0 =
        // 5.
        mistakeMinutes = (runHour - alarmHour) * 60 + runMinute - alarmMinute;

        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("hour", String.valueOf(displayDuration));
        eventValue.put("mistake_minutes", String.valueOf(mistakeMinutes));
        FlurryStats.logEvent("闹钟提醒页-展示", eventValue);
    }

    /**
     * Inflates both ad layouts before loading, so whichever AlarmAdListener callback fires can
     * fill and attach its view.
     */
    private void initAds() {
        initFbAdViews();
        initAdmobViews();
        adPopulator = new AdPopulator();
        adLoader = new AdManager(this, "ALARM_REMINDER", new AlarmAdListener());
        adLoader.loadAd();
    }

    /**
     * The ad view is inflated without attaching it; onFBAdLoaded adds it to the container later,
     * and any inflation failure is swallowed.
     */
    private void initFbAdViews() {
        try {
            fbAdContainer = findViewById(R.id.adRectangleViewContainer);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            fbAdView = (LinearLayout) inflater.inflate(R.layout.facebook_alarm_native_ads, fbAdContainer, false);
        } catch (Exception ignored) {

        }
    }

    private void initAdmobViews() {
        admobContainer = findViewById(R.id.layout_admob);
        admobInstallView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_alarm_install_ads, admobContainer, false);
        admobContentView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_alarm_content_ads, admobContainer, false);
    }

    // Falls back to the first available alarm sound when the stored one is unknown
    private Uri parseRingtoneUri(String uri) {
        // A null stored value is parsed as "none", which cannot match an alarm sound, so the
        // fallback below takes over.
        if (uri == null) {
            uri = "none";
        }
        Uri ringtoneUri = Uri.parse(uri);
        HashMap<Uri, String> ringtoneTitles = new HashMap<>();
        RingtoneManager ringtoneMgr = new RingtoneManager(this);
        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
        Cursor alarmsCursor = ringtoneMgr.getCursor();
        // Builds a map of every alarm sound the system lists, keyed by its URI.
        while (alarmsCursor != null && alarmsCursor.moveToNext()) {
            String title = alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Uri currentUri = ringtoneMgr.getRingtoneUri(alarmsCursor.getPosition());
            ringtoneTitles.put(currentUri, title);
        }
        // If the stored URI is not one of them, whichever key the map yields first is used; with
        // no alarm sounds at all the parsed URI is returned unchanged.
        if (!ringtoneTitles.containsKey(ringtoneUri)) {
            for (Uri firstUri : ringtoneTitles.keySet()) {
                ringtoneUri = firstUri;
                break;
            }
        }
        return ringtoneUri;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_alarm_display;
    }

    /**
     * Reads the launch extras, falling back to an empty AlarmModel when "data" is missing. It sets
     * the shared in-call flag, which onDestroy clears, and registers for system-dialog-close
     * broadcasts so Home can end the alarm.
     */
    @Override
    public void initParams(Bundle bundle) {
        alarmModel = getIntent().getParcelableExtra("data");
        if (alarmModel == null) {
            alarmModel = new AlarmModel();
        }
        isDismiss = getIntent().getBooleanExtra("isDismiss", false);
        isFromTimer = getIntent().getBooleanExtra("isFromTimer", false);
        handler = new ActivityHandler(this);
        LockScreenManager.isInCall = true;
        alarmScheduler = AlarmScheduler.getInstance(getApplicationContext());
        hasAd = false;
        adType = 0;
        startTime = System.currentTimeMillis();
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    public void initView(View rootView) {
        TextView alarmTitle = rootView.findViewById(R.id.tv_title);
        timeText = rootView.findViewById(R.id.tv_time);
        scrollSwitchView = rootView.findViewById(R.id.ssv);
        snoozeLayout = rootView.findViewById(R.id.snooze_layout);
        closeLayout = rootView.findViewById(R.id.close_layout);
        snoozeText = rootView.findViewById(R.id.tv_snooze);
        closeText = rootView.findViewById(R.id.tv_close);
        snoozeIcon = rootView.findViewById(R.id.iv_snooze);
        closeIcon = rootView.findViewById(R.id.iv_close);
        alarmButtonLayout = rootView.findViewById(R.id.alarm_btn_layout);
        rippleBackground = rootView.findViewById(R.id.ssv_background);
        backgroundLeft = rootView.findViewById(R.id.background_left);
        backgroundRight = rootView.findViewById(R.id.background_right);
        snoozeLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        alarmTitle.setText(alarmModel.getTitle());
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        timeText.setText(TimeFormatter.HourTimeToString(hour, minute));
        if (isFromTimer) {
            EventBus.getDefault().post(new TimerAlarmEvent());
            playRingtone(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM));
            alarmTitle.setText(R.string.timer);
            // A timer has no snooze, so only the close slot is given to the slide control and the
            // snooze slot is hidden.
            scrollSwitchView.setRightView(closeLayout);
            snoozeLayout.setVisibility(View.GONE);
        } else {
            playRingtone(parseRingtoneUri(alarmModel.getMusicUri()));
            scrollSwitchView.setView(snoozeLayout, closeLayout);
        }
        scrollSwitchView.setChangeListener(this);
        scrollSwitchView.setCompleteListener(this);
        rippleBackground.setColor(getResources().getColor(R.color.white_70));
        rippleBackground.startAnim();
        startTimer();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // Turns the screen on and keeps it dim-lit for at most 10 * 60 * 1000 = 600,000 ms
            // (ten minutes) unless onPause releases it first.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "target");
            wakeLock.acquire(10 * 60 * 1000L);
        }
        // When isSwitch() is false, the alarm is saved with setOpen(false) straight away, while it
        // is still ringing.
        if (!alarmModel.isSwitch()) {
            alarmModel.setOpen(false);
            AppApplication.getInstance().getDaoSession().getAlarmModelDao().update(alarmModel);
        }
    }

    // Back is ignored while the alarm is showing
    @Override
    public void onBackPressed() {

    }

    /**
     * Snooze schedules a snooze under the negated id and reschedules the regular alarm; Close only
     * reschedules. Both then dismiss and log which button was used.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snooze_layout:
                showSnoozeNotification();
                dismissAlarm();
                Map<String, String> eventValueSnooze = new HashMap<>();
                eventValueSnooze.put("button", "Snooze");
                FlurryStats.logEvent("闹钟提醒页-点击", eventValueSnooze);
                break;
            case R.id.close_layout:
                rescheduleAlarm();
                dismissAlarm();
                Map<String, String> eventValueClose = new HashMap<>();
                eventValueClose.put("button", "Close");
                FlurryStats.logEvent("闹钟提醒页-点击", eventValueClose);
                break;
        }
    }

    /**
     * setSteepStatusBar is called before super.onCreate. After setup, the screen registers for
     * phone and screen events and broadcasts an action that asks the lock screen to finish.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        DeviceInfo.setWindowOfAlarm(this);
        initAds();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sendBroadcast(new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock"));
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors setup: timer, sound, the Home receiver, the in-call flag, the ad loader
        // and the EventBus registration registered in onCreate are all undone here.
        handler.removeCallbacks(null);
        stopTimer();
        releasePlayer();
        unregisterReceiver(homeKeyReceiver);
        LockScreenManager.isInCall = false;
        if (adLoader != null) {
            adLoader.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The wake lock is let go as soon as the screen leaves the foreground; an exception, for
        // example when it was already released, is ignored.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * State 0 resumes the sound, and states 1 and 2 pause it; the priority of 100 makes this
     * subscriber run before lower-priority ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onPhoneStateEvent(PhoneStateEvent event) {
        switch (event.state) {
            case 0:
                resumePlayer();
                break;
            case 1:
                pausePlayer();
                break;
            case 2:
                pausePlayer();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onScreenEventBus(ScreenStateEvent event) {
        // State 1 acts like a Snooze tap, with any exception swallowed; other states are ignored.
        switch (event.state) {
            case 1:
                try {
                    showSnoozeNotification();
                    dismissAlarm();
                    Map<String, String> eventValueHome = new HashMap<>();
                    eventValueHome.put("button", "Snooze");
                } catch (Exception ignored) {

                }
                break;
        }
    }

    /**
     * Runs on every stop, so the event may be logged more than once if the screen stops and
     * restarts.
     */
    @Override
    protected void onStop() {
        logDisplayDuration();
        super.onStop();
    }

    /**
     * Mode 0 returns both slots to idle and hides the ripple while dragging; mode 1 highlights
     * Snooze and mode 2 highlights Close.
     */
    @Override
    public void onTriggerChange(int mode) {
        switch (mode) {
            case 0:
                closeIcon.setTextColor(getResources().getColor(R.color.white));
                closeText.setVisibility(View.VISIBLE);
                backgroundRight.setVisibility(View.INVISIBLE);
                snoozeIcon.setTextColor(getResources().getColor(R.color.white));
                snoozeText.setVisibility(View.VISIBLE);
                backgroundLeft.setVisibility(View.INVISIBLE);
                rippleBackground.setVisibility(View.INVISIBLE);
                break;
            case 1:
                snoozeIcon.setTextColor(getResources().getColor(R.color.display_background_end_color));
                snoozeText.setVisibility(View.INVISIBLE);
                backgroundLeft.setVisibility(View.VISIBLE);
                break;
            case 2:
                closeIcon.setTextColor(getResources().getColor(R.color.display_background_end_color));
                closeText.setVisibility(View.INVISIBLE);
                backgroundRight.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTriggerComplete(int mode) {
        // A completed slide is routed through onClick, so it snoozes or closes exactly as a tap
        // would; the ripple is shown again for any mode.
        switch (mode) {
            case 1:
                resetButtons();
                onClick(snoozeLayout);
                break;
            case 2:
                resetButtons();
                onClick(closeLayout);
                break;
        }
        rippleBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Each load callback marks an ad as present, picks its type and replaces the container's
     * children, so if several load, the last one decides what dismissAlarm shows.
     */
    class AlarmAdListener implements AdEventListener {

        @Override
        public void onNoshow() {

        }

        @Override
        public void onMopubBannerLoaded(MoPubView moPubView) {
            hasAd = true;
            // A MoPub banner shares the AdMob container and therefore type 2.
            adType = 2;
            admobContainer.removeAllViews();
            admobContainer.addView(moPubView);
        }

        @Override
        public void onFbClick() {
        }

        @Override
        public void onFBAdLoaded(NativeAd nativeAd) {
            hasAd = true;
            adType = 1;
            adPopulator.populateFbBigImage(nativeAd, fbAdView);
            fbAdContainer.removeAllViews();
            fbAdContainer.addView(fbAdView);
        }

        @Override
        public void onAdmobBannerLoaded(AdView adView) {
        }

        @Override
        public void onAdmobClick() {
        }

        @Override
        public void onInstallAdmobAdLoaded(NativeAppInstallAd ad) {
            hasAd = true;
            adType = 2;
            adPopulator.populateAdmobInstall(ad, admobInstallView);
            admobContainer.removeAllViews();
            admobContainer.addView(admobInstallView);
        }

        @Override
        public void onContentAdmobAdLoaded(NativeContentAd ad) {
            hasAd = true;
            adType = 2;
            adPopulator.populateAdmobContent(ad, admobContentView);
            admobContainer.removeAllViews();
            admobContainer.addView(admobContentView);
        }
    }

    /**
     * Pressing Home behaves like Close: the regular alarm is rescheduled and the screen is
     * dismissed.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Only the system-dialog-close broadcast whose "reason" extra is "homekey" acts;
            // others, such as the recent-apps key, are ignored.
            if ("homekey".equals(reason)) {
                rescheduleAlarm();
                dismissAlarm();
            }
        }
    }


}
