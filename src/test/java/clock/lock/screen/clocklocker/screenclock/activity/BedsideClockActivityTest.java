/*
 * Checks the bedside clock: an alarm broadcast while charging shows the clock in place of the
 * lock, and unplugging brings the lock back. Before the class runs, reflection clears the config
 * singleton and the config-request flag so the app fetches config anew from a local server that
 * turns the feature on. Before each test, the bedside window is set to run from an hour ago to an
 * hour ahead. A second test checks that hiding and showing the system bars leaves the view's other
 * flags alone.
 */
package clock.lock.screen.clocklocker.screenclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import clock.lock.screen.clocklocker.service.LocalService;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import localserver.StatsConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DeviceInfo;
import unnamed.RemoteDataUpdater;
import unnamed.ServerConfig;
import unnamed.SharedPrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class BedsideClockActivityTest {
    /**
     * Static because one server serves the whole class, from the config fetch at start to the last
     * test.
     */
    private static final StatsConfigServer server = new StatsConfigServer();
    private Application app;

    /**
     * Hours and minutes in 24-hour form, the format used both for the window bounds and for
     * comparing the shown time.
     */
    private static String hhmm(long time) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Looks up a declared, possibly private, field and makes it accessible; callers pass null as
     * the instance, which works because both fields used are static.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** As in a new process whose app start fetches the remote config: it turns the bedside clock on for this version. */
    @BeforeClass
    public static void startConfigServer() throws Exception {
        // Clears the cached config singleton, and the next line clears the request-in-flight flag,
        // as a new process would have them.
        field(ServerConfig.class, "instance").set(null, null);
        ((AtomicBoolean) field(RemoteDataUpdater.class, "requesting").get(null)).set(false);
        // its ad slots are "type:maxShowTimes:id"; one of them lacks its id
        server.configs.put("cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free", new JSONObject().put("key_bedside_settings", true)
                .put("key_bedside_clock_id_config", "[\"AS:5:bedside\",\"IA:3\"]"));
        server.start();
    }

    @AfterClass
    public static void stopConfigServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        SharedPrefsProvider.getLockSP(app).putBoolean("open_bedside_smartlock", true);
        // 3600000 ms is one hour, so the window runs from an hour before now to an hour after.
        SharedPrefsProvider.getLockSP(app).putString("start_time_bedside_smartlock", hhmm(now - 3600000L));
        SharedPrefsProvider.getLockSP(app).putString("end_time_bedside_smartlock", hhmm(now + 3600000L));
    }

    /** The lock preferences outlive this test's Application; later tests get the default window. */
    @After
    public void defaultWindow() {
        SharedPrefsProvider.getLockSP(app).remove("start_time_bedside_smartlock");
        SharedPrefsProvider.getLockSP(app).remove("end_time_bedside_smartlock");
    }

    private void battery(int plugged) {
        // EXTRA_PLUGGED of 0 means on battery, and a BATTERY_PLUGGED value means charging; being
        // sticky, the broadcast is what later reads of the battery state get.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bedsideAlarmWhileChargingShowsTheClockUntilUnplugged() throws Exception {
        // Waits up to 200 rounds of 50 ms, about ten seconds, for the fetched config to switch the
        // bedside clock on.
        for (int i = 0; i < 200 && !ServerConfig.getInstance().bedsideSettingsEnabledAtomic.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        battery(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugged, a screen off gives the ordinary lock.
        assertEquals(ScreenLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        battery(BatteryManager.BATTERY_PLUGGED_AC);
        // On AC power, the bedside alarm broadcast starts the bedside clock instead.
        app.sendBroadcast(new Intent("com.clock.lock.screen.bedsideclock.receiver").putExtra("key", 1003L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BedsideClockActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<BedsideClockActivity> clock = Robolectric.buildActivity(BedsideClockActivity.class, started).setup();
        TextView time = clock.get().findViewById(R.id.time_text1);
        String before = hhmm(System.currentTimeMillis());
        // Waits up to 100 rounds of 20 ms for the first time text to appear.
        for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shown = time.getText().toString();
        // Either reading passes, so a minute turning over during the wait does not fail the test.
        assertTrue(shown, shown.equals(before) || shown.equals(hhmm(System.currentTimeMillis())));

        // Unplugging finishes the clock and restarts the lock screen.
        battery(0);
        assertTrue(clock.get().isFinishing());
        assertEquals(ScreenLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clock.destroy();
        service.destroy();
    }

    @Test
    public void hidingAndShowingTheSystemBarsKeepsTheWindowsOtherFlags() {
        View view = new View(app);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Hiding adds immersive sticky, and the light status bar flag set beforehand survives.
        DeviceInfo.hideSystemUiBarFromView(view);
        int hidden = view.getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, hidden & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, hidden & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        View decor = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Takes no view; the test expects it to clear the fullscreen, hide-navigation and
        // immersive flags on the decor of the activity just built.
        DeviceInfo.showSystemUiNavBar();
        int shown = decor.getSystemUiVisibility();
        assertEquals(0, shown & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }
}
