/*
 * Keeps screen size and density in static fields that callers anywhere read as plain pixels. Until
 * resetDensity runs with a context, barHeight and navBarHeight stay 0 and the other fields reflect
 * the system resources rather than the app's. dp2px and px2dp convert with the current density,
 * and the display helpers compare the real height with the usable height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen metrics in pixels. The fields start from the system metrics and resetDensity refills
 * them from the application context.
 */
public class DensityUtil {
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /** status bar height */
    public static int barHeight;
    public static int navBarHeight;

    public static void resetDensity(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Looks up the framework dimensions by name; a device that lacks one yields 0 rather than
        // an error.
        barHeight = getDimen(res, "status_bar_height");
        navBarHeight = getDimen(res, "navigation_bar_height");
    }

    private static int getDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so the size lookup is skipped.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(int px) {
        return (int) (px / density + 0.5f);
    }

    /**
     * Real height of the display, the navigation bar included.
     */
    public static int getPhoneHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean hasNavBar(Context context) {
        // A navigation bar shrinks the usable height below the real height, so a larger real
        // height counts as a bar being shown.
        return getPhoneHeight(context) > context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Window type for a view laid over other apps.
     */
    public static int getWindowsType(Context context) {
        // Overlays need TYPE_APPLICATION_OVERLAY from Android O on, while older releases use the
        // error-window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
}
