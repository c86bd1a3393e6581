/*
 * Reacts to device events for the lock screen. A high-priority receiver registered on the owning
 * service handles screen on and off, unlock, battery plug changes and two custom bedside-clock
 * actions, and a call-state listener tracks calls. On screen off, when the lock is enabled and no
 * call is active, it shows the screen lock, or the bedside clock during the bedtime window while
 * charging. State is shared through static flags (isScreenOff, isInCall, isPowerConnected) and the
 * persisted clock_phone_states value. initInstance registers everything; unregister undoes it and
 * clears the singleton.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.notification.activity.NotificationPermissionActivity;
import clock.lock.screen.clocklocker.screenclock.activity.BedsideClockActivity;
import clock.lock.screen.clocklocker.service.LocalService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class LockScreenManager {

    /**
     * Singleton created by initInstance and cleared by unregister; it owns the registrations made
     * in the constructor.
     */
    private static LockScreenManager instance = null;
    /**
     * Owning service, used as the Context for receivers, broadcasts, preferences and activity
     * starts; set once in the constructor.
     */
    private LocalService service;
    /**
     * Read and cleared on the next user-present broadcast, which then opens
     * NotificationPermissionActivity.
     */
    public static boolean pendingNotificationStart = false;
    /**
     * True while ringing or off-hook, false when idle; while true, screen off shows no lock.
     */
    public static boolean isInCall = false;
    /**
     * Updated from each ACTION_BATTERY_CHANGED broadcast; false until one has been received.
     */
    private static boolean isPowerConnected;
    /**
     * Mirrors the last screen on/off broadcast; the bedside-start action reads it to decide
     * whether to show the clock at once.
     */
    public static boolean isScreenOff = false;
    public static boolean forceReloadAd = false;
    /**
     * One receiver handles every action in the constructor's filter, branching on the action
     * string.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isScreenOff = false;
                // Each screen-on gives the server config a chance to refresh if its update
                // interval has passed.
                ServerConfig.getInstance().tryRefreshServerConfig();
                // A bedside clock still open after the bedtime window has ended is closed by
                // broadcast, and how long it was shown is reported.
                if (BedsideClockActivity.isShowing && !TimeUtils.isDuringBedtime()) {
                    service.sendBroadcast(new Intent("com.lionmobi.powerclean.close_bedside_smartlock"));
                    FlurryStats.sendBedsideHide(BedsideClockActivity.showStartTime, "Out of Period");
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isScreenOff = true;
                // The lock shows only when it is enabled (default true) and both the in-memory
                // isInCall and the persisted clock_phone_states, written by phoneStateListener,
                // say idle.
                if (isLockOpen() && !isInCall &&  SharedPrefsProvider.getGlobalSP(service).getInt("clock_phone_states", 0) == 0) {
                    // The bedside clock is considered only inside the bedtime window while
                    // charging; in every other case the plain screen lock starts.
                    if (TimeUtils.isDuringBedtime() && isPowerConnected) {
                        showLockOrBedside();
                    } else {
                        ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
                    }
                }
                // Posted on every screen off, whether or not a lock was shown; 1 marks screen off.
                EventBus.getDefault().post(new ScreenStateEvent(1));
            } else if ("com.clock.lock.screen.bedsideclock.receiver".equals(action)) {
                // Bedside-start action: resets the per-id show counters, re-arms the next start
                // alarm from the stored start time (default 23:00), then shows the clock at once
                // if the screen is already off and power is connected.
                resetDailyCounters();
                AlarmScheduler.getInstance(AppApplication.getInstance().getApplicationContext()).startBeSide(RequestCodes.RequestBedsideStart.id, TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getString("start_time_bedside_smartlock", "23:00")));
                if (isLockOpen() && !isInCall && SharedPrefsProvider.getGlobalSP(service).getInt("clock_phone_states", 0) == 0) {
                    // There is no bedtime-window check on this path, only screen off and power
                    // connected.
                    if (isScreenOff && isPowerConnected) {
                        showLockOrBedside();
                    }
                }
            }  else if ("com.clock.lock.screen.bedsideclock.receiver_flurry".equals(action)){
                // End action: re-arms the next end alarm from the stored end time (default 07:00),
                // then reports and zeroes the stored show count and total show time.
                AlarmScheduler.getInstance(AppApplication.getInstance().getApplicationContext()).startBedsideFlurry(RequestCodes.RequestBedsideEnd.id, TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getString("end_time_bedside_smartlock", "07:00")));
                int times = SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getInt("sp_bedside_show_times", 0);
                long time = SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).getLong("sp_bedside_show_time", 0);
                // A clock still showing adds the time it has been open so far; for example, a
                // stored 60000 ms plus 30000 ms since showStartTime reports 90000 ms.
                if (BedsideClockActivity.showStartTime != 0) {
                    time += System.currentTimeMillis() - BedsideClockActivity.showStartTime;
                }
                // Nothing is reported when no show time has built up.
                if (time != 0) {
                    FlurryStats.sendBedsideShowDuringDay(times, time);
                }
                // Zeroing showStartTime keeps the open session from being counted again in the
                // next report.
                BedsideClockActivity.showStartTime = 0L;
                SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).putInt("sp_bedside_show_times", 0);
                SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).putLong("sp_bedside_show_time", 0);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // On unlock, an activity queued while locked is started, but only if the lock
                // feature is on; if starting fails the error is swallowed and the intent stays
                // queued.
                Intent pendingIntent = AppApplication.getInstance().pendingIntent;
                if (pendingIntent != null) {
                    if (isLockOpen()) {
                        try {
                            context.startActivity(pendingIntent);
                            AppApplication.getInstance().pendingIntent = null;
                        } catch (Exception e) {
                        }
                    }
                }
                // The flag is cleared before the start, so one request opens the permission screen
                // once.
                if (pendingNotificationStart) {
                    pendingNotificationStart = false;
                    Intent i = new Intent(service, NotificationPermissionActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                // A notification picked on the lock screen is opened now: its PendingIntent is
                // sent, or on any failure the app is launched by package name. The notification is
                // removed in both cases, and the item is cleared in finally.
                if (AppApplication.getInstance().getNotificationItem() != null) {
                    NotificationItem notificationItem = AppApplication.getInstance().getNotificationItem();
                    try {
                        notificationItem.getPendingIntent().send();
                        NotificationUtils.deleteNotification(notificationItem.getNotification(), service);
                    } catch (Exception e) {
                        NotificationUtils.startAppWithPackageName(service, notificationItem.getPackageName());
                        NotificationUtils.deleteNotification(notificationItem.getNotification(), service);
                    } finally {
                        AppApplication.getInstance().setNotificationItem(null);
                    }
                }
                // Posted on every unlock, after the queued work above.
                EventBus.getDefault().post(new CameraOpenedEvent());

            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // -1 when the extra is missing, which falls to default and counts as not charging;
                // AC, USB and wireless all count as connected.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                switch (plugType) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        isPowerConnected = true;
                        break;
                    default:
                        isPowerConnected = false;
                }
            }
        }
    };

    /**
     * Maps each call state to isInCall, a PhoneStateEvent and a persisted code: idle 0, ringing 1,
     * off-hook 2. Ringing and off-hook also broadcast to close an open screen lock.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isInCall = false;
                    EventBus.getDefault().post(new PhoneStateEvent(TelephonyManager.CALL_STATE_IDLE));
                    // Persisting 0 lets screen off show the lock again.
                    SharedPrefsProvider.getGlobalSP(service).putInt("clock_phone_states", 0);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    isInCall = true;
                    EventBus.getDefault().post(new PhoneStateEvent(TelephonyManager.CALL_STATE_OFFHOOK));
                    Intent intent = new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock");
                    service.sendBroadcast(intent);
                    SharedPrefsProvider.getGlobalSP(service).putInt("clock_phone_states", 2);
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING:
                    isInCall = true;
                    EventBus.getDefault().post(new PhoneStateEvent(TelephonyManager.CALL_STATE_RINGING));
                    Intent intent = new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock");
                    service.sendBroadcast(intent);
                    SharedPrefsProvider.getGlobalSP(service).putInt("clock_phone_states", 1);
                    break;
            }
        }
    };

    /**
     * Each config entry is split into at most three parts on ':'; entry "a:b:c" resets key
     * "a_max_times_c". An entry with fewer than two colons is skipped.
     */
    private void resetDailyCounters() {
        // The config is a JSON array; if it fails to parse, the exception is printed and no
        // counter is reset.
        String adConfig = ServerConfig.getInstance().bedsideClockIdConfig;
        if (TextUtils.isEmpty(adConfig) || adConfig.equalsIgnoreCase("")) {
            return;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(adConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object object = jsonArray.get(i);
                    // A limit of 3 keeps any later colons in the last part: "x:y:z:w" resets
                    // "x_max_times_z:w". The middle part is not used.
                    String[] parts = object.toString().split(":", 3);
                    if (parts.length < 3) {
                        continue;
                    }
                    SharedPrefsProvider.getLockSP(AppApplication.getInstance().getApplicationContext()).putInt(parts[0] + "_max_times_" + parts[2], 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isLockOpen() {
        // The lock feature counts as on when the preference has never been written.
        return SharedPrefsProvider.getLockSP(service).getBoolean("default_lock_open", true);
    }

    /**
     * Private so initInstance is the only way in; each construction registers a receiver, call
     * listener and bus subscriber that unregister must undo.
     */
    private LockScreenManager(LocalService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.clock.lock.screen.bedsideclock.receiver");
        filter.addAction("com.clock.lock.screen.bedsideclock.receiver_flurry");
        // Highest priority, so for ordered broadcasts this receiver is asked first.
        filter.setPriority(Integer.MAX_VALUE);
        this.service.registerReceiver(screenReceiver, filter);
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // If listening fails, the error is printed and isInCall stays false.
        try {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reached on screen off in bedtime while charging, or on bedside start. An open bedside clock
     * is closed, the screen lock started and the screen woken. Otherwise the bedside clock opens
     * if enabled (default true) and PackageUtils.forceOpenBedsideClock allows it, else the screen
     * lock starts.
     */
    private void showLockOrBedside() {
        //判断床头开锁否？
        if (BedsideClockActivity.isShowing) {
            service.sendBroadcast(new Intent("com.lionmobi.powerclean.close_bedside_smartlock"));
            FlurryStats.sendBedsideHide(BedsideClockActivity.showStartTime, "SCREEN_OFF");
            ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
            DeviceInfo.wakeUpScreen(service);
        } else {
            boolean isOpenBedsideClock = SharedPrefsProvider.getLockSP(service).getBoolean("open_bedside_smartlock", true);
            // Short-circuiting means forceOpenBedsideClock is called only when the bedside clock
            // is enabled.
            boolean isHasBedsideClock = isOpenBedsideClock && PackageUtils.forceOpenBedsideClock(service);
            if (isOpenBedsideClock && isHasBedsideClock) {
                Intent intent = new Intent(AppApplication.getInstance().getApplicationContext(), BedsideClockActivity.class);
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK
                // clears any activities already in that task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                service.startActivity(intent);
            } else {
                ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
            }
        }
    }


    /**
     * Double-checked creation; later calls return the existing manager and ignore their service
     * argument.
     */
    public static LockScreenManager initInstance(LocalService service) {

        if (instance == null) {
            synchronized (LockScreenManager.class) {
                if (instance == null) {
                    instance = new LockScreenManager(service);
                }
            }
        }
        return instance;
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onShowAuthorityEvent(AuthorityDialogEvent event) {
        // Only authority type 2 gets a dialog and other types are ignored; runs on the main thread
        // ahead of lower-priority subscribers.
        if (2 == event.authorityType) {
            try {
                AlertDialog alertDialog = new FingerGuideDialog(service.getApplicationContext(), event.authorityType, event.message);
                // The system alert window type lets a dialog built on the application context be
                // shown; any exception from building or showing it is swallowed.
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alertDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the singleton first, then undoes the receiver, call listener and bus registrations;
     * the first exception silently skips the steps after it.
     */
    public void unregister() {
        instance = null;
        try {
            this.service.unregisterReceiver(screenReceiver);
            ((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception ex) {
        }
    }

}
