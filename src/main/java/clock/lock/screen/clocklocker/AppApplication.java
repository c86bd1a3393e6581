/*
 * Sets up process-wide state when the app starts. Before onCreate, attachBaseContext may install a
 * PluginHost built from two process configs. onCreate then opens the database into static fields,
 * picks a theme, initializes ad and analytics SDKs, schedules the bedside smart-lock alarms and
 * re-arms the saved alarm clocks. The class also keeps upload flags, in memory and in shared
 * preferences, and overrides startActivity so that ad activities are held in pendingIntent while
 * the keyguard is locked and the lock screen is showing.
 */
package clock.lock.screen.clocklocker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.broadcast.BaseRunReceiver;
import clock.lock.screen.clocklocker.broadcast.DaemonReceiver;
import clock.lock.screen.clocklocker.service.LionDaemon;
import clock.lock.screen.clocklocker.service.LocalService;
import clock.lock.screen.clocklocker.service.RemoteService;

import com.facebook.appevents.AppEventsLogger;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;

import java.util.List;
import java.util.Set;

import unnamed.PluginHost;
import unnamed.PluginConfig;
import unnamed.AdConfigManager;
import unnamed.DaoMaster;
import unnamed.DaoSession;
import unnamed.DatabaseFactory;
import unnamed.AlarmScheduler;
import unnamed.AdIdManager;
import unnamed.ServerConfig;
import unnamed.LogUtil;
import unnamed.NotificationItem;
import unnamed.ScreenLockManager;
import unnamed.ThemeLoader;
import unnamed.ThemeManager;
import unnamed.FlurryStats;
import unnamed.PackageUtils;
import unnamed.TaskExecutor;
import unnamed.RequestCodes;
import unnamed.DensityUtil;
import unnamed.SharedPrefsProvider;
import unnamed.RomUtils;
import unnamed.TimeUtils;
import unnamed.AdSdk;

public class AppApplication extends Application {
    /**
     * Used as the prefix of the onCreate log message.
     */
    protected final String simpleName = getClass().getSimpleName();
    private String appName = "Lock Screen Clock";
    /**
     * The four static database fields are assigned only in initDatabase, so they stay null until
     * onCreate has run.
     */
    private static DaoMaster.DatabaseOpenHelper dbHelper;
    private static DaoMaster daoMaster;
    private static  DaoSession daoSession;
    private static SQLiteDatabase database;

    /**
     * Assigned in onCreate, so getInstance returns null while attachBaseContext is still running.
     */
    private static AppApplication instance;

    private String interstitialAdType;

    /**
     * Passed to InneractiveAdManager.initialize as the last step of onCreate.
     */
    public String inneractiveAppId = "YOUR_INNERACTIVE_APP_ID";

    /**
     * These two flags live only in memory and reset to false on every process start, unlike the
     * post-status values kept in preferences.
     */
    private boolean basePostingData = false;
    private boolean postingData = false;

    private NotificationItem notificationItem;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A PluginHost is created only when RomUtils.isCymod returns false; otherwise pluginHost
        // stays null.
        if (!RomUtils.isCymod(this)) {
            pluginHost = new PluginHost(buildProcessConfig());
            pluginHost.onAttachBaseContext(base);
        }
    }
    private PluginHost pluginHost;
    private PluginConfig buildProcessConfig() {
        // Each builder pairs a process name with the canonical names of one service and one
        // receiver; the third PluginConfig argument is passed as null.
        PluginConfig.Builder mainBuilder = new PluginConfig.Builder("clock.lock.screen.clocklocker:base", RemoteService.class.getCanonicalName(), BaseRunReceiver.class.getCanonicalName());
        PluginConfig.Builder daemonBuilder = new PluginConfig.Builder("clock.lock.screen.clocklocker:daemon", LionDaemon.class.getCanonicalName(), DaemonReceiver.class.getCanonicalName());
        return new PluginConfig(mainBuilder, daemonBuilder, null);
    }

    /**
     * Returns the shared static session, which is null if it is called before initDatabase.
     */
    public DaoSession getDaoSession(){
        return daoSession;
    }
    public static AppApplication getInstance(){
        return instance;
    }

    /**
     * Every message is tagged with appName, not with the class name.
     */
    protected void $Log(String msg) {
        LogUtil.d(appName, msg);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because restoreAlarmClocks reaches the DAO through getInstance and the
        // Inneractive call also uses it.
        instance = this;
        // The database is opened before anything else in onCreate can read the DAO.
        initDatabase();
        startService(new Intent(this, LocalService.class));

        DensityUtil.resetDensity(getApplicationContext());

        ThemeLoader.initCopyAssetPlugin(getApplicationContext());
        //        set current theme
        String theme = SharedPrefsProvider.getThemeSP(getApplicationContext()).getString("theme", null);
        // With no saved theme, a nonzero launch_number selects the city theme and a missing or
        // zero value selects classic. For example, launch_number 3 gives CITY_THEME_PKG and a
        // fresh install gives CLASSIC_THEME_PKG.
        if (theme == null) {
            if (SharedPrefsProvider.getGlobalSP(getApplicationContext()).getLong("launch_number", 0) != 0) {
                theme = ThemeManager.CITY_THEME_PKG;
            } else {
                theme = ThemeManager.CLASSIC_THEME_PKG;
            }
        }
        ThemeManager.getInstance().setTheme(theme);

        AdSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        FlurryStats.init(this);
        initAdChannel();
        AdIdManager.getInstance(getApplicationContext());

        ServerConfig.getInstance();
        $Log(simpleName + "--->onCreate()");
        // The bedside smart lock counts as on when the preference is absent. Its start time
        // defaults to "23:00" and its end time to "07:00"; each HH:mm string is converted by
        // TimeUtils and scheduled under its own request code.
        if (SharedPrefsProvider.getLockSP(getApplicationContext()).getBoolean("open_bedside_smartlock", true)) {
            AlarmScheduler.getInstance(getApplicationContext()).startBeSide(RequestCodes.RequestBedsideStart.id, TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(getApplicationContext()).getString("start_time_bedside_smartlock", "23:00")));
            AlarmScheduler.getInstance(getApplicationContext()).startBedsideFlurry(RequestCodes.RequestBedsideEnd.id, TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(getApplicationContext()).getString("end_time_bedside_smartlock", "07:00")));
        }

        restoreAlarmClocks();

        InneractiveAdManager.initialize(getInstance().getApplicationContext(), inneractiveAppId);

    }

    /**
     * Loads every alarm off the main thread, then posts back to the main looper to schedule only
     * those whose isOpen is true, using the alarm id as the identifier. The try only covers setup,
     * such as getting the DAO; exceptions inside the runnables run later, outside it.
     */
    private void restoreAlarmClocks() {
        try {
            final AlarmModelDao alarmDao = AppApplication.getInstance().getDaoSession().getAlarmModelDao();
            final AlarmScheduler alarmScheduler = AlarmScheduler.getInstance(getApplicationContext());
            TaskExecutor.run(new Runnable() {
                @Override
                public void run() {
                    final List<AlarmModel> list = alarmDao.loadAll();
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (AlarmModel alarmModel : list) {
                                if (alarmModel.isOpen()) {
                                    alarmScheduler.startClock(alarmModel.getId(), alarmModel.getHour(), alarmModel.getMinute());
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Channel and sub-channel are always set. The first-launch time is set and ad priority data
     * requested only when first_launch_time already exists in the global preferences.
     */
    private void initAdChannel() {
        AdConfigManager.getInstance(this).setChannel(PackageUtils.getChannel(getApplicationContext()));
        AdConfigManager.getInstance(this).setSubChannel(PackageUtils.getSubChannel(getApplicationContext()));
        if (SharedPrefsProvider.getGlobalSP(getApplicationContext()).contains("first_launch_time")) {
            long firstLaunchTime = PackageUtils.getFirstLaunchTime(this);
            AdConfigManager.getInstance(this).setFirstLaunch(firstLaunchTime);
            AdConfigManager.getInstance(this).getAdPriorityData();
        }
    }


    /**
     * Opens the writable database on the calling thread; the master and session are built on that
     * one connection.
     */
    private void initDatabase() {
        dbHelper = DatabaseFactory.getOpenHelperWarp(this);
        database = dbHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public String getInterstitialAdType() {
        return interstitialAdType;
    }

    public void setInterstitialAdType(String interstitialAdType) {
        this.interstitialAdType = interstitialAdType;
    }

    public void setNotificationItem(NotificationItem notificationItem) {
        this.notificationItem = notificationItem;
    }

    public NotificationItem getNotificationItem() {
        return notificationItem;
    }

    public void setBasePostingData(boolean basePostingData) {
        this.basePostingData = basePostingData;
    }

    public boolean isBasePostingData() {
        return basePostingData;
    }

    public boolean isPostingData() {
        return postingData;
    }

    public void setPostingData(boolean postingData) {
        this.postingData = postingData;
    }

    /**
     * The status is stored inverted: a missing key means success and only a failure is written.
     * After setMainPostStatus(false) this returns false; after setMainPostStatus(true) the key is
     * removed and this returns true.
     */
    public boolean isMainPostSuccess() {
        return SharedPrefsProvider.getGlobalSP(getApplicationContext()).contains("main_post_success") ?
                SharedPrefsProvider.getGlobalSP(getApplicationContext()).getBoolean("main_post_success", false) : true;
    }

    public void setMainPostStatus(boolean success) {
        if (success) {
            SharedPrefsProvider.getGlobalSP(getApplicationContext()).remove("main_post_success");
        } else {
            SharedPrefsProvider.getGlobalSP(getApplicationContext()).putBoolean("main_post_success", success);
        }
    }

    public boolean isBasePostSuccess() {
        return SharedPrefsProvider.getGlobalSP(getApplicationContext()).contains("base_post_success") ?
                SharedPrefsProvider.getGlobalSP(getApplicationContext()).getBoolean("base_post_success", false) : true;
    }

    /**
     * Same scheme as setMainPostStatus, using the base_post_success key.
     */
    public void setBasePostStatus(boolean success) {
        if (success) {
            SharedPrefsProvider.getGlobalSP(getApplicationContext()).remove("base_post_success");
        } else {
            SharedPrefsProvider.getGlobalSP(getApplicationContext()).putBoolean("base_post_success", success);
        }
    }

    // Ad activity intent held back while the lock screen is being dismissed
    public Intent pendingIntent;

    /**
     * Decides whether an intent is an ad launch and, if so, may hold it back until the lock screen
     * is dismissed.
     */
    @Override
    public void startActivity(Intent intent) {
        // Any intent carrying an action is treated as an ad.
        boolean isAdAction = intent.getAction() != null;
        if (!isAdAction) {
            Bundle extras = intent.getExtras();
            // A null component or null extras throws here. The catch leaves isAdAction false, so
            // the intent is launched normally.
            try {
                String className = intent.getComponent().getClassName();
                if (className != null && className.equals("com.facebook.ads.AudienceNetworkActivity")) {
                    isAdAction = true;
                } else {
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                        // Any extras key containing either marker flags the intent as an ad; the
                        // first match ends the scan.
                        if (!TextUtils.isEmpty(key) && (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads"))) {
                            isAdAction = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
        // Non-ad intents, and all intents while ScreenLockManager.isUnlockEnabled is false, start
        // right away.
        if (!isAdAction || !ScreenLockManager.isUnlockEnabled) {
            super.startActivity(intent);
        } else {
            try {
                // 判断是否有锁
                if (RomUtils.isKeyguardLocked(this)) {
                    // Only in this case is the intent not started here: it stays in pendingIntent
                    // and the lock screen is asked to dismiss.
                    if (ScreenLockManager.isShowing) {
                        pendingIntent = intent;
                        ScreenLockManager.getInstance(getApplicationContext()).dismiss();
                    } else {
                        super.startActivity(intent);
                    }
                } else {
                    super.startActivity(intent);
                }
            } catch (Exception e) {
                // Launch failures are only printed, so the caller never sees an exception.
                e.printStackTrace();
            }
        }
    }
}
