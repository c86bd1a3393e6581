/*
 * Static helpers for device identity, network state and window chrome. Device data comes from
 * Build fields, /proc/cpuinfo, the settings provider and the telephony, connectivity and Wi-Fi
 * services. The window helpers either change flags on a given activity or use reflection on the
 * platform's global window manager to reach every window view of the process. hideSystemUiBar and
 * showSystemUiNavBar walk those views, and their per-view helpers use
 * SYSTEM_UI_FLAG_IMMERSIVE_STICKY as a marker so that each undoes the other.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import clock.lock.screen.clocklocker.AppApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device, network and window helpers.
 */

public class DeviceInfo {
    /**
     * Platform class holding the process's window list, chosen by API level in the static block
     * and read only by getWindowDecorViews.
     */
    private static Class<?> windowManagerGlobalClass;

    static {
        try {
            // A missing class is rethrown as a RuntimeException, which fails class initialization,
            // so any use of this class then throws. A SecurityException is only printed and leaves
            // the field null, after which getWindowDecorViews returns null.
            windowManagerGlobalClass = Class.forName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "android.view.WindowManagerGlobal" : "android.view.WindowManagerImpl");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static String getWindowManagerFieldName() {
        // Name of the static field holding the singleton, by API level: sDefaultWindowManager from
        // 17, sWindowManager from 13, and mWindowManager below that.
        String fieldName = "mWindowManager";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fieldName = "sDefaultWindowManager";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            fieldName = "sWindowManager";
        }

        return fieldName;
    }

    private static void showSystemUiNavBarFromView(View view) {
        // The test (F | v) == v holds exactly when F is already set in v, because OR-ing then adds
        // no new bit. For example, with v = F | HIDE_NAVIGATION both sides are equal.
        int systemUiVisibility = view.getSystemUiVisibility();
        // Acts only when SYSTEM_UI_FLAG_IMMERSIVE_STICKY is already set.
        if ((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | systemUiVisibility) == systemUiVisibility) {
            int visibilityToSet = systemUiVisibility | 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Each flag is cleared, so a flag that is already clear stays clear.
                visibilityToSet &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                visibilityToSet &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                visibilityToSet &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // LAYOUT_HIDE_NAVIGATION keeps content laid out behind the navigation bar while the
            // bar is shown again.
            visibilityToSet |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            // After this call the sticky flag is clear, so hideSystemUiBarFromView will act on the
            // view again.
            view.setSystemUiVisibility(visibilityToSet);
        }
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(AppApplication.getInstance()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCpuName() {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/cpuinfo"));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Only the first "Hardware\t:" line is used. The lazy regex keeps text up to the
                // first digit followed by a space, so " Foo Technologies, Inc XY123 board" becomes
                // " Foo Technologies, Inc XY123 ". "Technologies, Inc" is then removed, runs of
                // spaces collapse, and trimming gives "Foo XY123". Without such a digit and space
                // the whole remainder is kept.
                if (line != null && line.startsWith("Hardware\t:")) {
                    String hardware = line.substring(line.indexOf(":") + 1);
                    Matcher matcher = Pattern.compile("(.*?[0-9] ).*?", Pattern.DOTALL).matcher(hardware);
                    if (matcher.find()) {
                        hardware = matcher.group(1);
                    }
                    return hardware.replaceAll("[tT]echnologies, [iI]nc", "").replaceAll(" {2,}", " ").trim();
                }
            }
            // An empty string means no Hardware line was found or reading failed; the finally
            // block closes the scanner in both cases.
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    //获取设备名字。
    public static String getDeviceModel() {

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // An empty manufacturer falls back to BRAND, and an empty brand falls back to "UNKNOWN".
        // The result is the upper-cased manufacturer, a space, then the model.
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if (manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }
        // A leading manufacturer name is stripped case-insensitively, together with a following
        // space, underscore or hyphen. Manufacturer "foo" with model "Foo-X1" gives "FOO X1", and
        // model "FooX1" gives the same.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") || model.toLowerCase().startsWith(
                manufacturer.toLowerCase() + "_") || model.toLowerCase().startsWith(manufacturer.toLowerCase() +
                "-")) {
            model = model.substring(manufacturer.length() + 1);
        } else if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            model = model.substring(manufacturer.length());
        }
        return manufacturer.toUpperCase() + " " + model;


    }

    /**
     * 0未连接网络
     * 1wifi
     * 2其他移动网络
     * 3 3G
     * 4 LTE
     *
     * @param context
     * @return
     */
    public static int getNetType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // Stays 0 when there is no active network, and also for active network types other than
        // Wi-Fi and mobile.
        int netValue = 0;
        if (activeNetwork != null) {
            int type = activeNetwork.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                netValue = 1;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                int subtype = activeNetwork.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                boolean roaming = telephonyManager.isNetworkRoaming();
                // LTE counts as 4 only when not roaming. Roaming LTE matches none of the tests and
                // ends as 2, as do roaming EVDO_0, roaming CDMA and every unlisted subtype.
                if (subtype == TelephonyManager.NETWORK_TYPE_LTE && !roaming) {
                    //LTE
                    netValue = 4;

                } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || (subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                        && !roaming)) {
                    //3G
                    netValue = 3;

                } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE || (subtype == TelephonyManager.NETWORK_TYPE_CDMA && !roaming)) {
                    //GPRS
                    netValue = 2;
                } else {
                    netValue = 2;
                }
            }
        }
        return netValue;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * call this method to get my network operators,such as "中国移动,中国联通".
     *
     * @param context
     * @return my network operators
     */
    public static String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // getSubscriberId needs phone-state permission; without it the platform throws a
        // SecurityException, which propagates to the caller.
        String subscriberId = telephonyManager.getSubscriberId();

        Map<String, String> operatorMap = OperatorNames.getOperatorMap();
        // A subscriber id that is present but matches no prefix returns "" at once; the SIM
        // operator is consulted only when the id is null.
        if (subscriberId != null) {
            // Keys are tried in HashMap order; OperatorNames explains why that order does not
            // affect the result.
            for (String prefix : operatorMap.keySet()) {
                if (subscriberId.startsWith(prefix)) {
                    return operatorMap.get(prefix);
                }
            }
            return "";
        } else {
            return getSimOperator(operatorMap, context);
        }
    }

    public static String getSimOperator(Map<String, String> operatorMap, Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);

        // Same prefix lookup, this time against the SIM operator code; a null code or no match
        // gives "".
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null) {
            for (String prefix : operatorMap.keySet()) {
                if (simOperator.startsWith(prefix)) {
                    return operatorMap.get(prefix);
                }
            }
        }
        return "";
    }


    /**
     * 获取当前wifi信号
     *
     * @param context
     * @return 0-4信号强度，0 没有信号
     */
    public static int getWifiStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context
                .WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();
        // A null BSSID means Wi-Fi is not associated and gives 0. Otherwise calculateSignalLevel
        // with 5 levels maps the RSSI to a value from 0 to 4.
        if (info.getBSSID() != null) {
            int rssi = info.getRssi();
            return WifiManager.calculateSignalLevel(rssi, 5);
        } else {
            return 0;
        }
    }

    public static View[] getWindowDecorViews() {
        try {
            // Reads the private views list of the global window manager singleton, making both
            // fields accessible first. Any reflection failure is printed and null is returned.
            Field viewsField = windowManagerGlobalClass.getDeclaredField("mViews");
            Field instanceField = windowManagerGlobalClass.getDeclaredField(getWindowManagerFieldName());
            View[] views;
            viewsField.setAccessible(true);
            instanceField.setAccessible(true);

            Object instance = instanceField.get(null);
            // From KitKat the field holds an ArrayList, which is copied here into an array; on
            // earlier levels it is already a View array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ArrayList<View> tmpViews = (ArrayList<View>) viewsField.get(instance);
                views = tmpViews.toArray(new View[0]);
            } else {
                views = (View[]) viewsField.get(instance);
            }
            return views;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void hideBottomUIMenu(Activity activity) {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            // setSystemUiVisibility replaces the whole value, so any other flags on the decor view
            // are cleared. Below KitKat nothing happens.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static void hideSystemUiBar() {
        View[] views = getWindowDecorViews();
        if (views != null) {
            for (View view : views) {
                hideSystemUiBarFromView(view);
            }
        }
    }

    public static void hideSystemUiBarFromView(View view) {
        try {
            int visibility = view.getSystemUiVisibility();

            // Acts only when SYSTEM_UI_FLAG_IMMERSIVE_STICKY is clear. Any exception is swallowed.
            if ((View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | visibility) != visibility) {
                // Adds the low-profile, stable, layout-fullscreen, layout-hide-navigation and
                // IMMERSIVE flags on top of the view's current flags, keeping those already set.
                int visibilityToSet = visibility | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    visibilityToSet |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    visibilityToSet |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }

                // Adding IMMERSIVE_STICKY from API 18 marks the view, so a repeated call does
                // nothing until showSystemUiNavBarFromView clears the flag.
                view.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? visibilityToSet | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : visibilityToSet);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isShowFloatSL() {
        // Defaults to true. It becomes false only when isMiui holds and isMiuiPopupAllowed is
        // false, or checkIsHuaweiRom holds and checkHuaWeiFloatWindowPermission is false. An
        // exception keeps it true.
        boolean result = true;
        try {
            if (RomUtils.isMiui() && !RomUtils.isMiuiPopupAllowed(AppApplication.getInstance().getApplicationContext())) {
                result = false;
            } else if (RomUtils.checkIsHuaweiRom() && !RomUtils.checkHuaWeiFloatWindowPermission(AppApplication.getInstance()
                    .getApplicationContext())) {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static void setActivityShowWhenLocked(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarUpperAPI21(Activity activity, int color) {
        Window window = activity.getWindow();

        // FLAG_TRANSLUCENT_STATUS must be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of the content frame gets fitsSystemWindows so it is padded clear of the
        // status bar; an empty content frame is skipped.
        View rootView = contentView.getChildAt(0);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, true);
        }
    }




    public static void setWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // From Lollipop the content is laid out behind the status bar and both bars are made
            // transparent. On KitKat the translucent window flags are used instead.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Applied on every API level, so the activity shows over the lock screen and dismisses a
        // non-secure keyguard.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public static void setWindowOfAlarm(Activity activity) {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same as setWindow, except that the navigation bar is left untouched.
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);



    }

    public static void showSystemUiNavBar() {
        // Reverses hideSystemUiBar across all window views; views without the sticky flag are left
        // alone.
        View[] views = getWindowDecorViews();
        if (views != null) {
            for (View view : views) {
                showSystemUiNavBarFromView(view);
            }
        }
    }

    public static void wakeUpScreen(Context context) {
        PowerManager pManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and releasing it at
        // once leaves the screen to time out normally. Needs the WAKE_LOCK permission.
        PowerManager.WakeLock wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
        wakeLock.acquire();
        wakeLock.release();
    }
}
