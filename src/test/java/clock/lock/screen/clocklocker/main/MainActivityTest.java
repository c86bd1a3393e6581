/*
 * Tests MainActivity on a fresh install: the theme tabs, the drawer and the screens it opens, the
 * seeding of the two default alarms, and the double back press that exits. Every test first calls
 * FreshInstall.start() and stores an alarm ringtone URI under Settings.System.ALARM_ALERT. One
 * test clears that URI to check that seeding still works without it. Screens opened from the
 * drawer are built from the very intent MainActivity started.
 */
package clock.lock.screen.clocklocker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.FreshInstall;
import clock.lock.screen.clocklocker.alarm.activity.AlarmListActivity;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.clock.stopwatch.activity.StopwatchActivity;
import clock.lock.screen.clocklocker.clock.timer.TimerActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.SharedPrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshInstallOnAPhoneWithAnAlarmSound() throws ReflectiveOperationException {
        FreshInstall.start();
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ALARM_ALERT, "content://media/internal/audio/media/7");
    }

    /**
     * Each call builds a new MainActivity through the full create, start and resume sequence.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the drawer item, takes back the intent it started, loads the named class and builds
     * that screen from the intent. The screen must not finish itself during setup, and the class
     * name is returned for the caller to compare.
     */
    private String open(MainActivity main, int item) throws ClassNotFoundException {
        main.findViewById(item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        return screen.getName();
    }

    @Test
    public void showsTheTwoThemeTabsAndTheDrawerOpensEachScreen() throws ClassNotFoundException {
        SharedPrefsProvider.getGlobalSP(RuntimeEnvironment.getApplication()).putInt("first_install_version_code", 25);
        MainActivity main = start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.myTabIndicator);
        assertEquals(2, tabs.getTabCount());
        assertEquals("My Themes", tabs.getTabAt(0).getText().toString());
        assertEquals("Online Themes", tabs.getTabAt(1).getText().toString());
        // The pager opens on item 1, the Online Themes tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_ontainer)).getCurrentItem());

        // Clicking the settings row opens the drawer from the start edge.
        main.findViewById(R.id.layout_setting).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // 30 frames of 16 ms give the drawer 480 ms of slide to settle fully open.
        for (int frame = 0; frame < 30; frame++) {
            // Robolectric draws no frames: each step runs the drawer's slide as a frame would.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        assertEquals(TimerActivity.class.getName(), open(main, R.id.drawer_timer));
        assertEquals(StopwatchActivity.class.getName(), open(main, R.id.drawer_stopwatch));
        assertEquals(AlarmListActivity.class.getName(), open(main, R.id.drawer_alarm));
        assertEquals(ClockSettingsActivity.class.getName(), open(main, R.id.clock_settings));
    }

    @Test
    public void firstRunSeedsGetUpAndSleepOnce() {
        // Launching twice must still leave two alarms, so seeding happens on the first launch
        // only.
        start();
        start();
        List<AlarmModel> alarms = AppApplication.getInstance().getDaoSession().getAlarmModelDao().loadAll();
        assertEquals(2, alarms.size());
        assertEquals("Get Up", alarms.get(0).getTitle());
        // hour × 100 + minute packs the time into one number: 7:30 gives 730 and 22:30 gives 2230.
        assertEquals(730, alarms.get(0).getHour() * 100 + alarms.get(0).getMinute());
        assertEquals("Sleep", alarms.get(1).getTitle());
        assertEquals(2230, alarms.get(1).getHour() * 100 + alarms.get(1).getMinute());
        // Both seeded alarms are off and set for all seven days.
        for (AlarmModel alarm : alarms) {
            assertFalse(alarm.isOpen());
            assertEquals(7, alarm.getAlarmDate().size());
        }
    }

    @Test
    public void firstRunOnAPhoneWithNoAlarmSoundStillSeedsBoth() {
        // With no alarm sound set, seeding must still create both alarms.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ALARM_ALERT, null);
        start();
        assertEquals(2, AppApplication.getInstance().getDaoSession().getAlarmModelDao().loadAll().size());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = start();
        // The first back press does not finish the activity; idling lets the custom toast show.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedCustomToast("Press back again to exit", R.id.tv_toast));
        // A second press, made before any time has passed, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
