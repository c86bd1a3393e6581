/*
 * Drives the lock screen end to end on Robolectric. Each test runs with a LocalService created
 * before it and destroyed after, sends system broadcasts, then picks the activity intents the app
 * started out of the started-activity queue and builds those activities from them. The idle helper
 * runs two seconds of main-looper time so delayed work fires. The drag and post helpers stand in
 * for a finger and for the system posting notifications to the listener service. Because
 * nextStarted consumes every intent it skips, the order of checks within a test matters.
 */
package clock.lock.screen.clocklocker.screenclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.activity.AlarmListActivity;
import clock.lock.screen.clocklocker.clock.stopwatch.activity.StopwatchActivity;
import clock.lock.screen.clocklocker.clock.timer.TimerActivity;
import clock.lock.screen.clocklocker.main.MainActivity;
import clock.lock.screen.clocklocker.notification.activity.NotificationPermissionActivity;
import clock.lock.screen.clocklocker.screenclock.activity.CameraActivity;
import clock.lock.screen.clocklocker.screenclock.activity.DismissKeyguardActivity;
import clock.lock.screen.clocklocker.screenclock.activity.ScreenLockActivity;
import clock.lock.screen.clocklocker.screenclock.activity.ScreenLockAddView;
import clock.lock.screen.clocklocker.screenclock.view.ClockView;
import clock.lock.screen.clocklocker.screenclock.view.statusbar.StatusBarView;
import clock.lock.screen.clocklocker.service.LocalService;
import clock.lock.screen.clocklocker.service.NotificationMonitorService;
import clock.lock.screen.clocklocker.view.CustomViewPager;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.ScreenLockManager;
import unnamed.SharedPrefsProvider;
import unnamed.TimeUtils;
import unnamed.TransparentFloatToast;

/**
 * The lock-screen jobs as the app joins them: LocalService's LockScreenManager gets the screen
 * and call broadcasts, the lock activities are built from the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private ServiceController<LocalService> service;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LocalService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * idleFor advances the main looper's clock by two seconds and runs everything due by then, so
     * work posted with delays up to that long has run before any assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The next activity of that class the app started (others started before it are skipped). */
    private Intent nextStarted(Class<?> cls) {
        return nextStarted(cls.getName());
    }

    /**
     * Pulls started intents one by one until one names the class. Every intent passed over is
     * dropped, and so are intents with no component, such as implicit ones. Null comes back once
     * the queue is empty, which the tests use to assert that something was not started.
     */
    private Intent nextStarted(String className) {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Turns the screen off, expects the service to start ScreenLockActivity, and runs that
     * activity through create, start and resume from the very intent the app built, idling once
     * more so its views settle.
     */
    private ActivityController<ScreenLockActivity> screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lockIntent = nextStarted(ScreenLockActivity.class);
        assertNotNull("screen off starts the lock screen", lockIntent);
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class, lockIntent).setup();
        idle();
        return lock;
    }

    @Test
    public void screenOffShowsTheLockWithClockAndDate() {
        ScreenLockActivity lock = screenOff().get();
        assertNotNull((ClockView) lock.findViewById(R.id.clockview));
        // The date line must match the app's own formatted date for today.
        assertEquals(TimeUtils.getStringData(), ((TextView) lock.findViewById(R.id.text_date_info)).getText().toString());
    }

    @Test
    public void swipeToTheEmptyPageUnlocks() {
        ActivityController<ScreenLockActivity> lock = screenOff();
        ((CustomViewPager) lock.get().findViewById(R.id.viewpager)).setCurrentItem(0);
        assertTrue(lock.get().isFinishing());
        lock.destroy();
        assertNotNull("the keyguard is dismissed", nextStarted(DismissKeyguardActivity.class));
    }

    @Test
    public void notificationsPostedWhileLockedAreListedDeletedAndOpened() {
        // Grants notification access by listing the monitor's package/class component name in the
        // secure setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // This one is posted before the lock exists, so the list must leave it out.
        post(monitor, 1, "Before the lock");
        ActivityController<ScreenLockActivity> lockController = screenOff();
        ScreenLockActivity lock = lockController.get();
        ListView list = (ListView) lock.findViewById(R.id.notificationList);
        assertEquals("notifications already there are not listed", 0, list.getAdapter().getCount());

        post(monitor, 2, "Message");
        post(monitor, 3, "Meeting");
        assertEquals(2, list.getAdapter().getCount());

        // Both rows are bound now, while the list has two items; the second keeps position 1 after
        // the delete shrinks the list to one.
        View row = list.getAdapter().getView(0, null, list);
        View staleRow = list.getAdapter().getView(1, null, list);
        String deletedTitle = ((TextView) row.findViewById(R.id.notification_title)).getText().toString();
        row.findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // Three notifications were posted in all. Deleting one leaves two active, and neither
        // carries the deleted title, so the delete also cancelled it with the listener.
        assertEquals(2, monitor.getActiveNotifications().length);
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            assertFalse(deletedTitle.equals(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE)));
        }
        // a tap on a row bound before the list shrank, whose position is gone, opens nothing
        staleRow.findViewById(R.id.item_main_layout).performClick();
        assertNull(nextStarted(MainActivity.class));
        assertFalse(lock.isFinishing());
        // its app posts the dismissed notification again: it stays dismissed
        post(monitor, "Message".equals(deletedTitle) ? 2 : 3, deletedTitle);
        assertEquals(1, list.getAdapter().getCount());

        // A tap on the remaining row sends its content intent, which targets MainActivity, and
        // closes the lock.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_main_layout).performClick();
        assertNotNull("the notification's app opens", nextStarted(MainActivity.class));
        assertTrue("the lock closes", lock.isFinishing());

        // No assertion follows: a title that is a styled CharSequence rather than a String only
        // has to be posted and the lock destroyed without an exception.
        post(monitor, 4, new SpannableString("Styled title"));
        lockController.destroy();
    }

    @Test
    public void theDrawerListsTheNotificationsAndASwipeDeletesOne() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
        ActivityController<ScreenLockActivity> lock = screenOff();
        post(monitor, 1, "Message");
        View drawer = lock.get().findViewById(R.id.drop_down_drawer);
        // Drags from near the top of the drawer down by its full height to pull it open.
        drag(drawer, 0, 10, 0, drawer.getHeight());
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.notificationList);
        assertEquals(1, list.getChildCount());
        assertEquals("Message", ((TextView) list.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());

        View row = list.getChildAt(0);
        // Swipes the row sideways across the list's full width from its vertical middle; the
        // notification must be cancelled and the row gone.
        drag(list, 10, row.getY() + row.getHeight() / 2f, list.getWidth(), 0);
        assertEquals(0, monitor.getActiveNotifications().length);
        assertEquals(0, list.getChildCount());
        lock.destroy();
    }

    /** A finger on {@code view} from (x, y), moved by (dx, dy) in ten steps, then lifted. */
    private void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private void post(NotificationMonitorService monitor, int id, CharSequence title) {
        // The request code is the notification id, so each post gets its own PendingIntent instead
        // of reusing one with an equal intent.
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent(app, MainActivity.class), 0);
        Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText("text " + id).setContentIntent(open).build();
        // Adds the notification to the shadow's active list, then hands the last active entry to
        // onNotificationPosted, as the system would call the listener.
        shadowOf(monitor).addActiveNotification(app.getPackageName(), id, notification);
        StatusBarNotification[] active = monitor.getActiveNotifications();
        monitor.onNotificationPosted(active[active.length - 1]);
        idle();
    }

    @Test
    public void menuOpensAlarmsTimerStopwatchAndThemes() {
        ScreenLockActivity lock = screenOff().get();
        lock.findViewById(R.id.lock_menu).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.menu_layout).getVisibility());
        lock.findViewById(R.id.layout_alarm).performClick();
        // Each item is checked right after its click, since nextStarted drops anything else it
        // passes.
        assertNotNull(nextStarted(AlarmListActivity.class));
        lock.findViewById(R.id.layout_countdown).performClick();
        assertNotNull(nextStarted(TimerActivity.class));
        lock.findViewById(R.id.layout_stopwatch).performClick();
        assertNotNull(nextStarted(StopwatchActivity.class));
        lock.findViewById(R.id.font_skin).performClick();
        // The themes item opens MainActivity at page 1 and finishes the lock.
        Intent themes = nextStarted(MainActivity.class);
        assertEquals(1, themes.getIntExtra("open_page", 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void cameraGestureOnASecureLockOpensTheCameraAndTheLockComesBack() throws Exception {
        // With a secure keyguard, the test expects the camera to be reached through the secure
        // still-image action.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // a camera app on the phone (Robolectric matches explicit intents against its filters too)
        ActivityInfo cameraApp = new ActivityInfo();
        cameraApp.packageName = cameraApp.taskAffinity = "com.example.camera";
        cameraApp.name = "com.example.camera.Camera";
        cameraApp.applicationInfo = new ApplicationInfo();
        cameraApp.applicationInfo.packageName = cameraApp.packageName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(cameraApp);
        ComponentName camera = new ComponentName(cameraApp.packageName, cameraApp.name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter("android.media.action.STILL_IMAGE_CAMERA"));
        IntentFilter secure = new IntentFilter("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        secure.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, secure);
        // as on a phone, the public DCIM folder is inside the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());

        ScreenLockActivity lock = screenOff().get();
        View gesture = lock.findViewById(R.id.camera_diffusion_view);
        View icon = lock.findViewById(R.id.open_camera_blank);
        // The gesture starts at the centre of the camera icon and moves 400 px up and left within
        // 100 ms before lifting.
        float x = icon.getX() + icon.getWidth() / 2f;
        float y = icon.getY() + icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y - 400, 0));
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 400, y - 400, 0));
        Intent cameraIntent = nextStarted(CameraActivity.class);
        assertNotNull(cameraIntent);
        assertTrue(lock.isFinishing());

        // Building CameraActivity is what sends the secure camera intent to the camera app
        // registered above.
        ActivityController<CameraActivity> cameraActivity = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
        Intent secureCamera = nextStarted(cameraApp.name);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA_SECURE", secureCamera.getAction());
        // Pausing and resuming stands for leaving to the camera app and coming back; after that
        // the activity finishes, and its destroy starts the lock again.
        cameraActivity.pause().resume();
        assertTrue("back from the camera app", cameraActivity.get().isFinishing());
        cameraActivity.destroy();
        assertNotNull("the lock screen comes back", nextStarted(ScreenLockActivity.class));
    }

    @Test
    public void drawerShowsTheBatteryAndTheFlashlightTogglesTheTorch() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);

        // The broadcast is sticky, so the lock reads level 80 of scale 100 when it is created and
        // shows 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        ActivityController<ScreenLockActivity> lock = screenOff();
        assertEquals("the drawer's status row", "80%", ((TextView) lock.get().findViewById(R.id.txt_battery)).getText().toString());
        StatusBarView statusRow = lock.get().findViewById(R.id.drop_status_bar);
        // States 0 then 1 are the no-network and Wi-Fi cases named in the message below; the
        // network icon must end visible.
        statusRow.refreshNetWorkStatus(0);
        statusRow.refreshNetWorkStatus(1);
        assertEquals("no network, then Wi-Fi", View.VISIBLE, statusRow.findViewById(R.id.icon_net).getVisibility());
        View flashlight = lock.get().findViewById(R.id.font_flashlight);
        flashlight.performClick();
        // The torch is on camera "0", the one registered with a flash above; a second click turns
        // it off.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        flashlight.performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        // The torch is left on here because tearing the lock down must switch it off.
        flashlight.performClick();
        lock.pause().stop().destroy();
        assertFalse("the torch goes off with the lock screen", shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void aCallClosesTheLockAndKeepsItAwayUntilIdle() {
        ActivityController<ScreenLockActivity> lock = screenOff();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The test relies on the new call state reaching the app's call listener; idling lets the
        // lock close.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(lock.get().isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("no lock during a call", nextStarted(ScreenLockActivity.class));

        // Once the call is idle, the helper's own assertion shows that a screen off locks again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        screenOff();
    }

    @Test
    public void noLockWhenTheLockScreenIsSwitchedOff() {
        // Turns the lock off in the lock preferences; it is set back on at the end so the tests
        // that follow start with the lock on.
        SharedPrefsProvider.getLockSP(app).putBoolean("default_lock_open", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted(ScreenLockActivity.class));
        SharedPrefsProvider.getLockSP(app).putBoolean("default_lock_open", true);
    }

    @Test
    public void withOverlayPermissionAnAlarmTakesTheOverlayLockDownAndBringsItBack() {
        // With overlay permission, the app starts ScreenLockAddView rather than
        // ScreenLockActivity.
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent overlayIntent = nextStarted(ScreenLockAddView.class);
        assertNotNull("the lock is the overlay window", overlayIntent);
        ActivityController<ScreenLockAddView> overlay = Robolectric.buildActivity(ScreenLockAddView.class, overlayIntent).setup();
        assertTrue(ScreenLockManager.isShowing);

        // Returns true while an overlay is up; the second call, after the overlay is gone, returns
        // false.
        assertTrue(ScreenLockManager.getInstance(app).dismissFromAlarm());
        idle();
        assertTrue(overlay.get().isFinishing());
        overlay.destroy();
        assertFalse(ScreenLockManager.isShowing);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE means the overlay no longer listens for call state.
        assertEquals("its call listener is let go", PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
        assertFalse("nothing to take down", ScreenLockManager.getInstance(app).dismissFromAlarm());

        // This broadcast, with model 1, is the alarm-screen-closed case named in the message below
        // and brings the overlay lock back.
        app.sendBroadcast(new Intent("com.clock.lock.screen.alarm.receiver").putExtra("model", 1));
        assertNotNull("the alarm screen closed: the lock comes back", nextStarted(ScreenLockAddView.class));
    }

    @Test
    public void aFloatOverlayShownAndHiddenTwiceLeavesNothingBehind() {
        // Shown and hidden twice, so hiding must leave the toast reusable, and its view must be
        // detached from the window after each round.
        TransparentFloatToast overlay = TransparentFloatToast.makeText(app, "", 0);
        for (int i = 0; i < 2; i++) {
            overlay.show();
            overlay.hide();
            idle();
            assertNull(overlay.view.getParent());
        }
    }

    @Test
    public void theOverlayLocksTimerShortcutOpensTheTimerAndKeepsTheKeyguard() {
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ActivityController<ScreenLockAddView> overlay = Robolectric.buildActivity(ScreenLockAddView.class, nextStarted(ScreenLockAddView.class)).setup();
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().get(0); // the overlay, added before the activity's own window
        window.findViewById(R.id.lock_menu).performClick();
        window.findViewById(R.id.layout_countdown).performClick();
        Intent timer = nextStarted(TimerActivity.class);
        // The timer opens with from_lock set and the overlay finishes; no keyguard dismissal is
        // started afterwards, so the keyguard stays.
        assertTrue(timer.getBooleanExtra("from_lock", false));
        assertTrue(overlay.get().isFinishing());
        overlay.destroy();
        assertNull(nextStarted(DismissKeyguardActivity.class));
    }

    @Test
    public void launchesHeldWhileLockedStartAtUnlock() {
        Intent held = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A launch held on the application object is sent when the user unlocks, and the slot is
        // then emptied.
        AppApplication.getInstance().pendingIntent = held;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNotNull(nextStarted(MainActivity.class));
        assertNull(AppApplication.getInstance().pendingIntent);
    }

    @Test
    public void withoutNotificationAccessTheSettingsRowOpensTheAccessGuide() {
        ScreenLockActivity lock = screenOff().get();
        ListView list = (ListView) lock.findViewById(R.id.notificationList);
        // This test grants no notification access, so the list's only row is the settings row.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_notification_settings).performClick();
        idle();
        assertTrue(lock.isFinishing());
        assertNotNull(nextStarted(NotificationPermissionActivity.class));
    }
}
