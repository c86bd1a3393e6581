/*
 * Tells whether this app is among the notification listeners the user has enabled, by reading the
 * system's secure setting that lists every enabled listener component.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class NotificationListenerUtils {

    public static boolean isNotificationEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            // The setting holds flattened component names joined by colons, such as
            // "a.b/.Svc:c.d/.Other"; an entry that fails to unflatten is null and skipped, and the
            // first entry in this app's package returns true.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
