/*
 * Keeps ad-limit bookkeeping in a private SharedPreferences table: flags for a changed clock or
 * time zone, the first time zone seen, and the app version at the last successful server check. A
 * receiver registered once, when the singleton is built, sets the flags as system broadcasts
 * arrive. Callers set or clear the flags through the record methods after comparing local time
 * with server time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

/**
 * save time info
 */
public class TimeChangeTracker {
    /**
     * Built once by getInstance and kept for the process; the receiver stays registered with the
     * first caller's context.
     */
    private static volatile TimeChangeTracker instance;
    private Context context;
    private SharedPreferences prefs;

    private TimeChangeTracker(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ad_limit_table", Context.MODE_PRIVATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.setPriority(Integer.MAX_VALUE);
        this.context.registerReceiver(timeZoneReceiver, filter);

        storeFirstTimeZone();
    }

    /**
     * 记录最初的时区信息
     */
    private void storeFirstTimeZone() {
        if (!prefs.contains("first_time_zone")) {
            String firstTimeZone = TimeUtils.getCurrentTimeZone();
            prefs.edit().putString("first_time_zone", firstTimeZone).commit();
        }
    }

    private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only zone and time changes are acted on; user-present broadcasts arrive but change
            // nothing.
            String action = intent.getAction();

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                checkTimeZoneChanged();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                onTimeSet();
            }
        }
    };

    private void checkTimeZoneChanged() {
        String firstTimeZone = prefs.getString("first_time_zone", null);
        String currentTimeZone = TimeUtils.getCurrentTimeZone();
        // Flags only when a stored zone exists and differs; returning to the first zone does not
        // clear the flag.
        if (firstTimeZone != null && !firstTimeZone.equals(currentTimeZone)) {
            recordTimeZoneChangedFlag(true);
        }
    }

    private void onTimeSet() {
        recordTimeChangedFlag(true);
    }

    public static TimeChangeTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (TimeChangeTracker.class) {
                if (instance == null) {
                    instance = new TimeChangeTracker(context);
                }
            }
        }

        return instance;
    }

    /**
     * 与版本有关，版本与上次检查成功时的版本不同时，记录版本更新时间
     */
    public void compareToVersion() {
        int currentVersion = PackageUtils.pkgVersion();
        int prevVersion = prefs.getInt("version_last_check_success", -1);

        // -1 means no successful check was ever stored, so a first run records no update time; the
        // stored version is not updated here.
        if (currentVersion != prevVersion && prevVersion != -1) {
            prefs.edit().putLong("compare_version_update_time", TimeUtils.getLocalTimeStamp()).commit();
        }
    }

    public void dealServerConfig(long serverTs) {
        // Sets the flag when server and local time differ by more than 600000 in absolute value,
        // e.g. 700000 apart; otherwise it stores the version and clears the flag.
        if (Math.abs(serverTs - TimeUtils.getLocalTimeStamp()) > 10 * 60 * 1000) {
            recordTimeChangedFlag(true);
        } else {
            recordServerConfig();
        }
    }

    public boolean isLocalTimeChanged(Context context) {
        return prefs.getBoolean("time_changed_flag", false);
    }

    /**
     * Marks a successful check: saves the current version and clears the time-changed flag.
     */
    public void recordServerConfig() {
        storeVerCheckSuccess();
        recordTimeChangedFlag(false);
    }

    public void recordTimeChangedFlag(boolean flag) {
        // commit writes synchronously, so the flag is saved when this returns.
        prefs.edit().putBoolean("time_changed_flag", flag).commit();
    }

    public void recordTimeZoneChangedFlag(boolean flag) {
        prefs.edit().putBoolean("time_zone_changed_flag", flag).commit();
    }

    public void storeVerCheckSuccess() {
        prefs.edit().putInt("version_last_check_success", PackageUtils.pkgVersion()).commit();
    }
}
