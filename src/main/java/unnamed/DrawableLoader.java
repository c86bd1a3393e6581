/*
 * Loads a drawable by resource name from another package's resources. It uses the package manager
 * when that package is installed, and ThemeLoader's zip-based resources otherwise. One instance is
 * kept, bound to the application context, and getInstance creates it on the first call.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import clock.lock.screen.clocklocker.AppApplication;

/**
 * 时钟资源管理类
 */
public class DrawableLoader {
    private static DrawableLoader instance = null;
    private final Context context;

    private DrawableLoader(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls cannot both create an instance.
     */
    public static synchronized DrawableLoader getInstance() {
        if (instance == null) {
            instance = new DrawableLoader(AppApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when resName is null or when any lookup step throws. A name absent from the
     * package gives identifier 0, and getDrawable(0) throws, so that case also ends as null.
     */
    public Drawable getDrawable(String pakName, String resName) {
        Drawable result = null;
        if (resName != null) {
            Resources appResource = context.getResources();
            try {
                Resources currentResource = null;
                if (PackageUtils.isInstalled(context, pakName)) {
                    currentResource = context.getPackageManager().getResourcesForApplication(pakName);
                } else {
                    currentResource = ThemeLoader.getResourcesForZip(context, pakName);
                }
                int resId = currentResource.getIdentifier(resName, "drawable", pakName);
                result = currentResource.getDrawable(resId);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
