/*
 * Probes the device for ROM variants, app-op state and lock-screen state, mostly through build
 * files, system properties and reflection. Most probes catch their own failures and fall back to a
 * fixed default instead of throwing. isCymod is the only probe that stores its answer, in the
 * global SharedPrefs, and later calls read that answer back.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import clock.lock.screen.clocklocker.AppApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class RomUtils {

    private static int getAppOpsResult(Context context) {
        // Stays -1 below KitKat or when the reflective call fails; -1 never equals MODE_ALLOWED,
        // so checkOp then reports false.
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
                Class[] paramTypes = new Class[3];
                paramTypes[0] = Integer.TYPE;
                paramTypes[1] = Integer.TYPE;
                paramTypes[2] = String.class;
                // checkOp is looked up publicly on the manager's runtime class and queried for op
                // code 24 with the calling uid, which outside a binder call is this app's own uid.
                Method method = appOpsManager.getClass().getMethod("checkOp", paramTypes);
                Object[] args = new Object[3];
                args[0] = Integer.valueOf(24);
                args[1] = Binder.getCallingUid();
                args[2] = context.getPackageName();
                result = (Integer) method.invoke(appOpsManager, args);
            } catch (Throwable ignored) {

            }
        }
        return result;
    }

    /**
     * Works like getAppOpsResult but takes any op code and looks up the method declared on
     * AppOpsManager itself; a failure, or any mode other than MODE_ALLOWED, gives false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isAppOpAllowed(Context context, int appOp) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class cls = AppOpsManager.class;
                Class[] paramTypes = {Integer.TYPE, Integer.TYPE, String.class};
                Method method = cls.getDeclaredMethod("checkOp", paramTypes);
                Object[] args = {Integer.valueOf(appOp), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()};
                int mode = (Integer) method.invoke(appOpsManager, args);

                result = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static boolean checkHuaWeiFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Uses the same op code 24 as getAppOpsResult; below KitKat the check is skipped and
            // the permission is assumed.
            return isAppOpAllowed(context, 24);
        }
        return true;
    }

    public static boolean checkIsHuaweiRom() {
        // Case-sensitive substring match on the manufacturer string.
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * Only an exact MODE_ALLOWED result is true; the ignored, errored and default modes, and the
     * -1 failure value, are all false.
     */
    public static boolean checkOp(Context context) {
        boolean result = false;
        try {
            int op = getAppOpsResult(context);
            result = op == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isCymod(AppApplication context) {
        boolean result = false;
        try {
            // A non-empty cached answer skips every probe: the stored "others" fails the marker
            // test and gives false, and the stored marker gives true.
            SharedPrefs sp = SharedPrefsProvider.getGlobalSP(context);
            String osName = sp.getString("sys_os_name", "");
            if (!TextUtils.isEmpty(osName))
                return osName.contains("cyanogenmod");

            BufferedReader reader = null;
            try {
                PackageManager pm = context.getPackageManager();
                // Probes in order: the kernel version property, then a system feature, then the
                // first line of /proc/version; the first hit wins, and an exception leaves the
                // result false.
                if (System.getProperty("os.version").contains("cyanogenmod") || pm.hasSystemFeature("com.cyanogenmod.android")) {
                    result = true;
                } else {
                    reader = new BufferedReader(new FileReader("/proc/version"), 256);
                    String line = reader.readLine();
                    if (line.contains("cyanogenmod")) {
                        result = true;
                    }
                }
            } catch (Exception e) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e1) {
                    }
                }
            }

            try {
                // The answer is cached only after the probes have run; an exception before this
                // point, such as one from getGlobalSP, returns false without caching anything.
                sp.putString("sys_os_name", result ? "cyanogenmod" : "others");
            } catch (Exception e) {

            }
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isEMUI() {
        File file = new File("/system/build.prop");
        // Starts true and is cleared at end of file or on any read error, so only a matching line
        // leaves it true.
        boolean isEmui = true;
        BufferedReader reader = null;

        try {
            FileReader fReader = new FileReader(file);
            reader = new BufferedReader(fReader);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    isEmui = false;
                    break;
                }
                if (line.contains("ro.build.version.emui") || line.contains("ro.product.manufacturer=HUAWEI")) {
                    break;
                }
            }
        } catch (Exception ex) {
            isEmui = false;
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isEmui;
    }

    public static boolean isHaveLock(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // From Jelly Bean on the keyguard reports whether a secure lock is set; older releases
            // fall back to the reflective isSecured.
            return keyguardManager.isKeyguardSecure();
        }

        return isSecured(context);
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // The restricted-input check runs first on every level. After it, Jelly Bean and later ask
        // isKeyguardLocked directly, Ice Cream Sandwich reaches it by reflection, and anything
        // older or failing gives false.
        if (manager.inKeyguardRestrictedInputMode()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (manager.isKeyguardLocked()) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method method = KeyguardManager.class.getDeclaredMethod("isKeyguardLocked");
                return (boolean) method.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isMiui() {
        boolean isMiui = false;
        // From N_MR1 onward the file is not read and the answer is always false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            File file = new File("/system/build.prop");
            try {
                FileReader fReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fReader);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lower-casing the line makes the property match case-insensitive.
                    if (line.toLowerCase().contains("ro.miui.ui.version.name")) {
                        isMiui = true;
                        break;
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isMiui;
    }

    public static boolean isMiuiPopupAllowed(Context context) {
        boolean result = false;
        // Both isMiui and checkOp must pass, so on any other ROM, or on N_MR1 and later where
        // isMiui is false, this returns false.
        if (isMiui()) {
            result = checkOp(context);
        }
        return result;
    }

    public static boolean isSecured(Context context) {
        boolean result = false;

        try {
            // Builds the platform's hidden LockPatternUtils by reflection and asks isSecure; if
            // the class, constructor or method is unavailable, false is returned.
            Class<?> lockPatternClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object lockPatternObject = lockPatternClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
            Method method = lockPatternClass.getMethod("isSecure");
            result = (boolean) method.invoke(lockPatternObject, new Object[]{});
        } catch (Exception e) {

        }
        return result;
    }
}
