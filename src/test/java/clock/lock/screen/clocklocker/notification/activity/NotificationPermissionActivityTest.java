package clock.lock.screen.clocklocker.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensNotificationAccessAndReturnsToTheLockScreen() throws Exception {
        NotificationPermissionActivity activity = Robolectric.buildActivity(NotificationPermissionActivity.class,
                new Intent(app, NotificationPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        assertEquals(1024, settings.requestCode);

        // Access granted: polling stops; back from settings the lock screen is shown again.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/clock.lock.screen.clocklocker.service.NotificationMonitorService");
        for (int i = 0; i < 50 && NotificationPermissionActivity.permissionPending; i++) {
            Thread.sleep(20);
        }
        assertFalse(NotificationPermissionActivity.permissionPending);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        Intent lock = shadowOf(app).getNextStartedActivity();
        while (lock != null && lock.getComponent() == null) {
            lock = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("clock.lock.screen.clocklocker.screenclock.activity.ScreenLockActivity", lock.getComponent().getClassName());
    }
}
