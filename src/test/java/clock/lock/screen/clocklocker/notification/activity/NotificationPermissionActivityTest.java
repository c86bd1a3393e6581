/*
 * Tests NotificationPermissionActivity, which sends the user to the notification-access settings
 * and tracks pending access in the static permissionPending flag. The first test grants access by
 * writing the secure setting and waits in real time for the flag to clear. It then returns from
 * settings and expects the lock screen. The second test shows the guide dialog that appears when
 * overlays are allowed, steps its finger animation, and checks that the animation ends once the
 * home key closes the guide.
 */
package clock.lock.screen.clocklocker.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import clock.lock.screen.clocklocker.service.LocalService;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import unnamed.SharedPrefsProvider;
import unnamed.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensNotificationAccessAndReturnsToTheLockScreen() throws Exception {
        NotificationPermissionActivity activity = Robolectric.buildActivity(NotificationPermissionActivity.class,
                new Intent(app, NotificationPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // On create, the activity starts the settings page for a result under request code 1024.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        assertEquals(1024, settings.requestCode);

        // Access granted: polling stops; back from settings the lock screen is shown again.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/clock.lock.screen.clocklocker.service.NotificationMonitorService");
        // Waits at most 50 × 20 ms = 1 s of real time for the flag to clear.
        for (int i = 0; i < 50 && NotificationPermissionActivity.permissionPending; i++) {
            Thread.sleep(20);
        }
        assertFalse(NotificationPermissionActivity.permissionPending);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // The lock screen is started from the application. Started intents with no component are
        // skipped until one names a class.
        Intent lock = shadowOf(app).getNextStartedActivity();
        while (lock != null && lock.getComponent() == null) {
            lock = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("clock.lock.screen.clocklocker.screenclock.activity.ScreenLockActivity", lock.getComponent().getClassName());
    }

    @Test
    public void withOverlayPermissionAGuideLoopsOverTheSettingsUntilTheHomeKeyClosesIt() {
        // frames come as the clock is moved on, so the guide's endless loop does not hold up an idle
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        ShadowSettings.setCanDrawOverlays(true);
        // today's base statistics are sent: no reporter thread sleeps 15 s, moving the shared clock
        // past the guide's first cycle at a moment that depends on the machine's load
        SharedPrefsProvider.getGlobalSP(app).putInt("used_day_base", TimeUtils.getTodayDayInYear());
        // With overlays allowed, the activity shows the guide dialog.
        Robolectric.buildActivity(NotificationPermissionActivity.class,
                new Intent(app, NotificationPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        View finger = guide.findViewById(R.id.iv_finger);
        // Idles up to 100 × 100 ms = 10 s until the finger has moved away from zero.
        for (int i = 0; i < 100 && finger.getTranslationX() == 0f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotEquals("the finger slides", 0f, finger.getTranslationX(), 0f);

        // The home-key broadcast closes the guide. Four seconds of idling let that finish and
        // clear permissionPending.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(guide.isShowing());
        assertFalse(NotificationPermissionActivity.permissionPending);
        // For 4 more seconds the finger must stay at zero, so the animation loop ended along with
        // the dialog.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("the guide's loop stopped", 0f, finger.getTranslationX(), 0f);
        }
        service.destroy();
    }
}
