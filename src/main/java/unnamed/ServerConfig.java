/*
 * Holds the remote configuration as a lazily built singleton. On creation it parses the JSON
 * cached in the server_config_shared preferences, or, if none is cached, asks RemoteDataUpdater
 * for an update once the update interval has passed. Parsed values go into atomic fields so any
 * thread can read them without locking, and the plain fields hold the compiled defaults. Ad ids,
 * banner types and refresh intervals are read on demand from the kept data object. A fresh fetch
 * is parsed, stored with its fetch time, then handed to TimeChangeTracker.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import clock.lock.screen.clocklocker.AppApplication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class ServerConfig {
    private static volatile ServerConfig instance = null;
    /**
     * Server clock from status.millisecond of the last parsed config; 0 until one is parsed.
     */
    public AtomicLong lastServerTime = new AtomicLong(0);
    /**
     * Config key for checkIntervalMs.
     */
    private static String serverIntervalKey = "check_server_time_interval";
    private int defaultInstallDistanceDays = 1;
    /**
     * Stays 1 until a config supplies distance_from_install_days.
     */
    public AtomicInteger installDistanceDays = new AtomicInteger(defaultInstallDistanceDays);
    /**
     * 10 minutes: 1000 * 60 * 10 = 600000 ms.
     */
    private long defaultCheckIntervalMs = 1000 * 60 * 10L;
    /**
     * 4 hours: 1000 * 60 * 60 * 4 = 14400000 ms.
     */
    private long defaultConfigUpdateIntervalMs = 1000 * 60 * 60 * 4L;
    /**
     * Fallback refresh intervals in seconds for getRefreshInterval, used only when the config has
     * neither a per-locker nor a default value.
     */
    private long facebookRefreshSeconds = 600L;
    private long admobRefreshSeconds = 120L;
    private long facebookResultRefreshSeconds = 90L;
    private long mopubNativeRefreshSeconds = 600L;
    private long mopubRefreshSeconds = 120L;
    private long baiduRefreshSeconds = 120L;
    private long admobBannerRefreshSeconds = 600L;
    /**
     * Minimum gap between fetches; each parse replaces it with update_interval hours, so 6 gives
     * 21600000 ms.
     */
    private long configUpdateIntervalMs = defaultConfigUpdateIntervalMs;
    public AtomicLong checkIntervalMs = new AtomicLong(defaultCheckIntervalMs);
    /**
     * Data object of the last parse; null until then, and the getters pass it to JsonUtils as it
     * is.
     */
    private JSONObject serverData;
    /**
     * Raw JSON array text that LockScreenManager reads to reset bedside counters; empty when
     * absent.
     */
    public String bedsideClockIdConfig = "";

    /**
     * Each plain field is the compiled default, and its Atomic twin holds the live value that
     * parsing sets.
     */
    public int splashAdClickType = 0;
    public AtomicInteger splashAdClickTypeAtomic = new AtomicInteger(splashAdClickType);
    public int themeAdClickType = 1;
    public AtomicInteger themeAdClickTypeAtomic = new AtomicInteger(themeAdClickType);


    /**
     * 4500 ms.
     */
    public long splashAdTimeoutMs = 1000 * 4 + 500;
    public AtomicLong splashAdTimeoutAtomic = new AtomicLong(splashAdTimeoutMs);

    /**
     * 6500 ms.
     */
    public long splashAdGoMainPageMs = 1000 * 6 + 500;
    public AtomicLong splashAdGoMainPageAtomic = new AtomicLong(splashAdGoMainPageMs);

    public long requestLockAdTime = 0L;
    public AtomicLong requestLockAdTimeAtomic = new AtomicLong(requestLockAdTime);

    public int bigAdShowTimes = 3;
    public AtomicInteger bigAdShowTimesAtomic = new AtomicInteger(bigAdShowTimes);

    /**
     * 3000 ms.
     */
    public long longDownloadThemeDelayMs = 1000 * 3 + 0L;
    public AtomicLong longDownloadThemeDelayAtomic = new AtomicLong(longDownloadThemeDelayMs);

    /**
     * Defaults of 30 and 300; config values are stored as given, with no unit conversion.
     */
    public long bedsideRefreshIntervalS = 30L;
    public AtomicLong bedsideRefreshIntervalAtomic = new AtomicLong(bedsideRefreshIntervalS);
    public long bedsideDelayRequestTimeS = 300L;
    public AtomicLong bedsideDelayRequestTimeAtomic = new AtomicLong(bedsideDelayRequestTimeS);
    public boolean bedsideSettingsEnabled = false;
    public AtomicBoolean bedsideSettingsEnabledAtomic = new AtomicBoolean(bedsideSettingsEnabled);

    public int lockAdmobStyle = 0;
    public AtomicInteger lockAdmobStyleAtomic = new AtomicInteger(lockAdmobStyle);

    /**
     * Private so getInstance is the only way in; construction reads preferences through
     * AppApplication, so the application instance must already exist.
     */
    private ServerConfig() {
        loadServerConfig();
    }

    /**
     * A cached string is parsed whatever its age, so construction starts no fetch when a cache
     * exists; the next scheduleUpdateIfStale call checks age.
     */
    private void loadServerConfig() {
        SharedPreferences settings = getServerConfigPreference(AppApplication.getInstance().getApplicationContext());
        String serverConfigString = settings.getString("server_config_string", null);
        if (serverConfigString != null) {
            parseServerConfig(serverConfigString);
        } else {
            scheduleUpdateIfStale();
        }
    }

    /**
     * Any exception, such as a missing status, millisecond or data, is printed and ends the parse;
     * fields set before the failing step keep their new values.
     */
    private void parseServerConfig(String serverConfigString) {
        try {
            JSONObject json = new JSONObject(serverConfigString);
            JSONObject status = json.getJSONObject("status");
            long newTime = status.getLong("millisecond");
            lastServerTime.set(newTime);
            JSONObject dataJson;
            // An encrypt key in status, whatever its value, means data is a string that goes
            // through Md5Util.decrypt; otherwise data is read as an object.
            if (status.has("encrypt")) {
                String data = json.getString("data");
                String decrytData = Md5Util.decrypt(data);
                dataJson = new JSONObject(decrytData);
            } else {
                dataJson = json.getJSONObject("data");
            }
            serverData = dataJson;

            // The fallback passed for each key is the compiled default, not the current live
            // value.
            checkIntervalMs.set(JsonUtils.getLong(serverData, serverIntervalKey, defaultCheckIntervalMs));

            installDistanceDays.set(JsonUtils.getInt(serverData, "distance_from_install_days", defaultInstallDistanceDays));

            splashAdClickTypeAtomic.set(JsonUtils.getInt(serverData, "key_splash_ad_click_type", splashAdClickType));

            themeAdClickTypeAtomic.set(JsonUtils.getInt(serverData, "key_theme_show_ad_click_type", themeAdClickType));

            splashAdTimeoutAtomic.set(JsonUtils.getLong(serverData, "key_splash_ad_time_out", splashAdTimeoutMs));

            splashAdGoMainPageAtomic.set(JsonUtils.getLong(serverData, "key_splash_ad_go_main_page", splashAdGoMainPageMs));

            requestLockAdTimeAtomic.set(JsonUtils.getLong(serverData, "key_request_lock_ad", requestLockAdTime));

            lockAdmobStyleAtomic.set(JsonUtils.getInt(serverData, "key_lock_admob_style", lockAdmobStyle));


            bigAdShowTimesAtomic.set(JsonUtils.getInt(serverData, "key_big_ad_show_times", bigAdShowTimes));

            longDownloadThemeDelayAtomic.set(JsonUtils.getLong(serverData, "key_long_download_theme_delay", longDownloadThemeDelayMs));

            bedsideRefreshIntervalAtomic.set(JsonUtils.getLong(serverData, "key_bedside_clock_refresh_interval", bedsideRefreshIntervalS));

            bedsideDelayRequestTimeAtomic.set(JsonUtils.getLong(serverData, "key_bedside_clock_delay_request_time", bedsideDelayRequestTimeS));

            bedsideSettingsEnabledAtomic.set(JsonUtils.getBoolean(serverData, "key_bedside_settings", bedsideSettingsEnabled));

            bedsideClockIdConfig = JsonUtils.getString(serverData, "key_bedside_clock_id_config", "");

            // update_interval is in hours, default 4; zero or negative keeps the previous
            // interval, while 2 gives 1000 * 60 * 60 * 2 = 7200000 ms.
            int interval = JsonUtils.getInt(serverData, "update_interval", 4);
            if (interval > 0) {
                configUpdateIntervalMs = 1000 * 60 * 60L * interval;
            }

            //拿到服务端的信息后，设置全局变量
            updateParam(newTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True follows a fresh parse and gives TimeChangeTracker the new server time plus a version
     * check; false only asks it whether the local time changed.
     */
    private void applyServerConfig(boolean isLoadLocal) {
        if (isLoadLocal) {
            TimeChangeTracker.getInstance(AppApplication.getInstance().getApplicationContext()).dealServerConfig(lastServerTime.get());
            TimeChangeTracker.getInstance(AppApplication.getInstance().getApplicationContext()).compareToVersion();
        } else {
            TimeChangeTracker.getInstance(AppApplication.getInstance().getApplicationContext()).isLocalTimeChanged(AppApplication.getInstance().getApplicationContext());
        }
    }

    /**
     * The absolute gap also counts a clock set backwards; with no stored fetch time (0) the gap is
     * huge, so a fetch starts.
     */
    private void scheduleUpdateIfStale() {
        SharedPreferences settings = getServerConfigPreference(AppApplication.getInstance().getApplicationContext());
        long lastUpdateMs = settings.getLong("config_update_last_time", 0);
        long now = System.currentTimeMillis();
        long interval = Math.abs(now - lastUpdateMs);
        // With the default 4 h interval, a fetch 3 h ago is skipped and one 5 h ago triggers a new
        // request.
        if (interval >= configUpdateIntervalMs) {
            requestServerConfig();
        }
    }

    /**
     * Runs the request through TaskExecutor. When the callback reports isLoadLocal there is no new
     * string, so only the local time check runs; otherwise the string is parsed, the fetch time
     * and string are committed, then TimeChangeTracker gets the new server time.
     */
    private void requestServerConfig() {
        TaskExecutor.run(new Runnable() {
            @Override
            public void run() {
                RemoteDataUpdater.sendUpdateRequestPost(new RemoteDataUpdater.UpdateCallback() {
                    @Override
                    public void onDataUpdated(boolean isLoadLocal, String serverConfigString) {
                        if (isLoadLocal) {
                            try {
                                applyServerConfig(false);
                            } catch (Exception e) {
                            }
                        } else {
                            parseServerConfig(serverConfigString);
                            SharedPreferences settings = getServerConfigPreference(AppApplication.getInstance().getApplicationContext());
                            // Both values are written with commit, which saves them before the
                            // next line runs, so a later construction reads this config.
                            settings.edit().putLong("config_update_last_time", System.currentTimeMillis()).commit();
                            settings = getServerConfigPreference(AppApplication.getInstance().getApplicationContext());
                            settings.edit().putString("server_config_string", serverConfigString).commit();
                            try {
                                applyServerConfig(true);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Double-checked creation on the volatile instance; the first caller pays for loading
     * preferences and may start a fetch.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public static SharedPreferences getServerConfigPreference(Context context) {
        return context.getSharedPreferences("server_config_shared", Context.MODE_PRIVATE);
    }

    /**
     * Key is adFrom_locker_ADID_positionReserve, so "a", "b", "c" gives "a_b_ADID_c"; the fallback
     * is null.
     */
    public String getADID(String adFrom, String locker, String positionReserve) {
        return JsonUtils.getString(serverData, adFrom + "_" + locker + "_ADID_" + positionReserve, null);
    }

    /**
     * Looks up the type followed by the banner-type suffix, with null as the fallback.
     */
    public String getAdmobBannerTypefromServer(String type) {
        return JsonUtils.getString(serverData, type + "_admob_banner_type", null);
    }

    /**
     * Returns 0 when the key is missing or reading it throws.
     */
    public long getFloatShowTimeByAdType(String adType) {
        long defaultTimes = 0L;
        long currentTimes = 0L;
        try {
            currentTimes = JsonUtils.getLong(serverData, "key_result_float_show_time_" + adType, defaultTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTimes;

    }

    /**
     * Lookup order is the per-locker key, then the type's default key, then a built-in seconds
     * value for known ad types; a stored 0 counts as missing and unknown types stay 0. The result
     * is in ms, so a stored 45 returns 45000. Each call also runs the staleness check.
     */
    public long getRefreshInterval(String adType, String locker) {
        long time = JsonUtils.getLong(serverData, adType + "_ad_refresh_" + locker, 0);
        if (time == 0) {
            time = JsonUtils.getLong(serverData, adType + "_ad_refresh_default", 0);
        }
        if (time == 0) {
            if ("facebook".equals(adType)) {
                time = facebookRefreshSeconds;
                // Lockers ending in RESULT get the shorter 90 s fallback for this type.
                if (locker != null && locker.endsWith("RESULT")) {
                    time = facebookResultRefreshSeconds;
                }
            } else if ("admob".equals(adType)) {
                time = admobRefreshSeconds;
            } else if ("mopub_native".equals(adType)) {
                time = mopubNativeRefreshSeconds;
            } else if ("mopub".equals(adType)) {
                time = mopubRefreshSeconds;
            } else if ("baidu".equals(adType)) {
                time = baiduRefreshSeconds;
            } else if ("admob_banner".equals(adType)) {
                time = admobBannerRefreshSeconds;
            }
        }
        scheduleUpdateIfStale();
        return time * 1000;
    }

    public void tryRefreshServerConfig() {
        scheduleUpdateIfStale();
    }

    /**
     * Called after each parse. It stores the server time under LAST_SERVER_TIME, seeds
     * LAST_APP_VERSION with 35 when unset, records LAST_UPDATE_SERVER_TIME when the stored version
     * is below 35, and sets FIRST_INSTALL_SERVER_TIME from the first positive server time. All
     * writes are applied together at the end and errors are ignored.
     */
    public void updateParam(long nowServerTime) {
        try {
            Integer versionCode = new Integer(0);
            Long updateTime = new Long(0);
            Context context = AppApplication.getInstance().getApplicationContext();
            SharedPreferences.Editor editor = getServerConfigPreference(context).edit();
            editor.putLong("LAST_SERVER_TIME", nowServerTime);
            // Reads go to the stored preferences, not the pending editor, so values put earlier in
            // this call are not seen here.
            int versionCodeInShared = getServerConfigPreference(context).getInt("LAST_APP_VERSION", versionCode);
            if (versionCodeInShared == 0) {
                editor.putInt("LAST_APP_VERSION", 35);
                versionCodeInShared = 35;
            }
            if (35 > versionCodeInShared) {
                editor.putLong("LAST_UPDATE_SERVER_TIME", nowServerTime);
                editor.putInt("LAST_APP_VERSION", 35);
            }
            getServerConfigPreference(context).getLong("LAST_UPDATE_SERVER_TIME", updateTime);
            // FIRST_INSTALL_SERVER_TIME is written only while it is still 0, so later parses keep
            // the first value.
            if (nowServerTime > 0 && getServerConfigPreference(context).getLong("FIRST_INSTALL_SERVER_TIME", updateTime) == 0) {
                editor.putLong("FIRST_INSTALL_SERVER_TIME", nowServerTime);
            }
            editor.apply();
        } catch (Exception ex) {

        }
    }

}
