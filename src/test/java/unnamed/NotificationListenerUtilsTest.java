/*
 * Checks isNotificationEnabled against the Settings.Secure string enabled_notification_listeners
 * on a plain Application. The setting is a colon-separated list of component names. Access counts
 * as granted only once this package's NotificationMonitorService component appears in that list;
 * an unset value or another package's listener gives no access.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationListenerUtilsTest {

    @Test
    public void notificationAccessFollowsTheSecureSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // With the setting never written, the check reports no access.
        assertFalse(NotificationListenerUtils.isNotificationEnabled(context));

        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.other/.Listener");
        assertFalse(NotificationListenerUtils.isNotificationEnabled(context));

        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.other/.Listener:" + context.getPackageName()
                        + "/clock.lock.screen.clocklocker.service.NotificationMonitorService");
        assertTrue(NotificationListenerUtils.isNotificationEnabled(context));
    }
}
