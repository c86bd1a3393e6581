/*
 * Answers whether the app may draw over other apps and which runtime permissions it still lacks,
 * and requests a single permission. Below M the overlay check goes to the ROM-specific probes in
 * RomUtils, because Settings.canDrawOverlays exists only from M.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	public static boolean allowAlertWindowPermission(Context context) {
		boolean result;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			result = allowAlertWindowPermissionLowVersion(context);
		} else {
			result = Settings.canDrawOverlays(context);
		}
		return result;
	}

	public static boolean allowAlertWindowPermissionLowVersion(Context context) {
		// Devices that match neither ROM check are treated as allowed.
		boolean result = true;
		if (RomUtils.isMiui()) {
			result = RomUtils.isMiuiPopupAllowed(context);
		} else if (RomUtils.isEMUI() || RomUtils.checkIsHuaweiRom()) {
			result = RomUtils.checkHuaWeiFloatWindowPermission(context);
		}
		return result;
	}

	public static List<String> checkMorePermissions(Context context, String[] PERMISSIONS) {
		List<String> permissions = new ArrayList<>();
		// Keeps the input order and collects only the denied permissions, so an empty list means
		// all of them are granted.
		for (int i = 0; i < PERMISSIONS.length; i++) {
			String permission = PERMISSIONS[i];
			if (!checkPermission(context, permission)) {
				permissions.add(permission);
			}
		}
		return permissions;
	}

	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		// The outcome arrives later in the activity's onRequestPermissionsResult under
		// requestCode.
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
