/*
 * Answers questions about installed packages and about this app's own build: install checks,
 * icons, archive version codes, uninstall prompts, and values from the manifest meta-data or the
 * global preferences. Several lookups fall back to a fixed value instead of throwing. Two of them
 * store a value in preferences the first time they run, so later calls return that first value.
 * The install time is cached in a static field for the life of the process.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import clock.lock.screen.clocklocker.AppApplication;

public class PackageUtils {

    /**
     * Checks whether the given package is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        // A lookup that throws, including for an unknown name, counts as not installed.
        if (context == null || packageName == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return false;
    }

    public static int getClientId(Context context) {
        // The result stays 52 unless the manifest meta-data holds a parsable integer under
        // LionMobiClientID. Missing meta-data or a non-numeric value throws inside the try and
        // keeps this default.
        int clientId = 52;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString("LionMobiClientID");
            clientId = Integer.parseInt(value);
        }
        catch (Exception e) {
        }
        return clientId;
    }

    public static void unInstallApp(Context context, String packageName) {
        Uri packageURI = Uri.fromParts("package", packageName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    /**
     * Tries the sources in order and stops at the first non-empty one: the key_channel preference,
     * the key_from preference, then the channel entry of the manifest meta-data. If all are empty
     * it falls back to the literal "empty", so the result is never null or empty.
     */
    public static String getChannel(Context context) {
        String channel = SharedPrefsProvider.getGlobalSP(context).getString("key_channel", null);
        if (TextUtils.isEmpty(channel)) {
            channel = SharedPrefsProvider.getGlobalSP(context).getString("key_from", null);
        }
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(channel)) {
            channel = "empty";
        }
        return channel;
    }

    public static String getSubChannel(Context context) {
        return SharedPrefsProvider.getGlobalSP(context).getString("key_sub_channel", "");
    }

    /**
     * Reads the version code from an APK file at path without installing it, and returns -1 when
     * the file cannot be parsed.
     */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
                path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.versionCode;
        }
        return -1;
    }

    /**
     * Returns null when the package is unknown or its icon cannot be loaded, so callers must
     * check.
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        Drawable ret;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            ret = ai.loadIcon(pm);

        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Zero means not loaded yet; getAppInstallTime fills it on the first successful lookup.
     */
    private static long cachedInstallTime = 0L;

    public static String getPackageName() {
        return AppApplication.getInstance().getPackageName();
    }

    public static int pkgVersion() {
        int version = 0;
        try {
            PackageManager packageManager = AppApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(PackageUtils.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Stores the current version code the first time it runs and returns that stored value from
     * then on, so after an upgrade it still reports the first version it saw. If the lookup
     * throws, it returns -1 and stores nothing, so the next call tries again.
     */
    public static int getFirstInstallVersionCode(Context context) {
        int version = -1;
        try {
            SharedPrefs sharedPrefs = SharedPrefsProvider.getGlobalSP(context);
            if (!sharedPrefs.contains("first_install_version_code")) {
                version = context.getPackageManager().getPackageInfo(
                        AppApplication.getInstance().getPackageName(), 0).versionCode;
                if (version != -1) {
                    sharedPrefs.putInt("first_install_version_code", version);
                }
            } else {
                version = sharedPrefs.getInt("first_install_version_code", -1);
            }
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Records the current time on the first call and returns that stored value on later calls.
     */
    public static long getFirstLaunchTime(Context context) {
        long time = -1;
        try {
            SharedPrefs sharedPrefs = SharedPrefsProvider.getGlobalSP(context);
            if (!sharedPrefs.contains("first_launch_time")) {
                time = System.currentTimeMillis();
                if (time != -1) {
                    sharedPrefs.putLong("first_launch_time", time);
                }
            } else {
                time = sharedPrefs.getLong("first_launch_time", 0L);
            }
        } catch (Exception e) {

        }
        return time;
    }

    public static long getAppInstallTime() {
        // A failed lookup leaves the cache at 0, so the next call looks it up again.
        if (0L == cachedInstallTime) {
            try {
                PackageInfo packageInfo = AppApplication.getInstance().getPackageManager().getPackageInfo(
                        PackageUtils.getPackageName(), 0);
                cachedInstallTime = packageInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return cachedInstallTime;
    }

    /**
     * True when the first recorded version code is 25 or lower, or when the server flag is set;
     * the flag is read only if the first test fails. A failed lookup returns -1, which also passes
     * the first test.
     */
    public static boolean forceOpenBedsideClock(Context context) {
        return PackageUtils.getFirstInstallVersionCode(context) <= 25
                ||
                ServerConfig.getInstance().bedsideSettingsEnabledAtomic.get();
    }
}
