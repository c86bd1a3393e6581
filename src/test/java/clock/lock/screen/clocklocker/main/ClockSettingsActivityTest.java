/*
 * Tests that the bedside lock switch and its start and end window in ClockSettingsActivity arm and
 * cancel two alarms, one for each end of the window. setUp clears AlarmScheduler's static instance
 * by reflection so that it is created again. It also turns the bedside lock on and removes any
 * saved window, so the 23:00 to 07:00 default applies. alarmAt finds an alarm by its intent action
 * in the shadow AlarmManager, and next computes the time that alarm is expected at.
 */
package clock.lock.screen.clocklocker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import clock.lock.screen.clocklocker.view.WheelPicker;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import unnamed.AlarmScheduler;
import unnamed.SharedPrefsProvider;
import unnamed.TimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The scheduler is a process-wide singleton; each test has a new Application and AlarmManager.
        Field instance = AlarmScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SharedPrefsProvider.getLockSP(app).putBoolean("open_bedside_smartlock", true);
        defaultWindow();
    }

    /** The lock preferences outlive this test's Application; later tests get the default window. */
    @After
    public void defaultWindow() {
        // Also runs from setUp, so a test starts with no saved window even if an earlier test left
        // one behind.
        SharedPrefsProvider.getLockSP(app).remove("start_time_bedside_smartlock");
        SharedPrefsProvider.getLockSP(app).remove("end_time_bedside_smartlock");
    }

    /** Trigger time of the pending alarm with this action, or null. */
    private Long alarmAt(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Returns the first alarm whose PendingIntent carries the action; alarms with other
        // actions are passed over.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }

    /** The next hour:minute from now, as the bedside alarms are armed. */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Only a strictly earlier time moves to tomorrow, so a time equal to now stays today.
        // Example: at 23:30, next(23, 0) finds today's 23:00 already past and adds 86,400,000 ms,
        // giving 23:00 tomorrow.
        return c.getTimeInMillis() < System.currentTimeMillis() ? c.getTimeInMillis() + 86400000L : c.getTimeInMillis();
    }

    @Test
    public void bedsideSwitchAndNewWindowMoveTheAlarms() {
        String start = "com.clock.lock.screen.bedsideclock.receiver";
        String end = "com.clock.lock.screen.bedsideclock.receiver_flurry";
        ClockSettingsActivity activity = Robolectric.buildActivity(ClockSettingsActivity.class).setup().get();
        CheckBox checkBox = activity.findViewById(R.id.checkbox);
        // Checked at start because setUp stored open_bedside_smartlock as true.
        assertTrue(checkBox.isChecked());

        // Turning the switch off disables the window row and cancels the start alarm.
        activity.findViewById(R.id.bedside_setting_layout).performClick();
        assertFalse(checkBox.isChecked());
        assertFalse(activity.findViewById(R.id.dnd_layout).isEnabled());
        assertNull(alarmAt(start));

        // Turning it back on arms the default window, with a 23:00 start and a 07:00 end.
        activity.findViewById(R.id.bedside_setting_layout).performClick();
        assertTrue(checkBox.isChecked());
        assertEquals(next(23, 0), (long) alarmAt(start));
        assertEquals(next(7, 0), (long) alarmAt(end));

        activity.findViewById(R.id.dnd_layout).performClick();
        // The wheels are set by position, and here the position equals the value shown. So 22, 30,
        // 6 and 15 choose 22:30 to 06:15, as the label check confirms.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ((WheelPicker) dialog.findViewById(R.id.start_hour)).setSelectedItemPosition(22);
        ((WheelPicker) dialog.findViewById(R.id.start_minute)).setSelectedItemPosition(30);
        ((WheelPicker) dialog.findViewById(R.id.end_hour)).setSelectedItemPosition(6);
        ((WheelPicker) dialog.findViewById(R.id.end_minute)).setSelectedItemPosition(15);
        // OK closes the dialog, shows the new window and moves both alarms to it.
        dialog.findViewById(R.id.tv_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("22:30 - 06:15", ((TextView) activity.findViewById(R.id.dnd_content)).getText().toString());
        assertEquals(next(22, 30), (long) alarmAt(start));
        assertEquals(next(6, 15), (long) alarmAt(end));
    }
}
