/*
 * Checks the scheduling rules under the alarm screens by calling AlarmScheduler directly at noon
 * on day 0. An alarm time must land on its next occurrence, and snooze options 0, 1 and 2 must
 * give 5, 10 and 15 minutes. A fired alarm opens its ring screen only when it is switched on and,
 * if it repeats, when today is one of its days.
 */
package clock.lock.screen.clocklocker.alarm;

import static clock.lock.screen.clocklocker.alarm.Phone.alarmTimes;
import static clock.lock.screen.clocklocker.alarm.Phone.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AlarmScheduler;
import unnamed.DayGroups;

/** The rules the alarm jobs rest on: next occurrence, snooze length, repeat days. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"clock.lock.screen.clocklocker", "unnamed"})
public class AlarmRulesTest {
    private AlarmScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        Phone.start(at(0, 12, 0));
        // Phone.start cleared the static instance, so this scheduler belongs to this test's app.
        scheduler = AlarmScheduler.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void anAlarmRingsAtTheNextOccurrenceOfItsTime() {
        scheduler.startClock(1, 13, 0);
        // 13:00 is still ahead at noon, so it falls on day 0; 11:59 has passed, so it moves to day
        // 1.
        scheduler.startClock(2, 11, 59);
        assertEquals("[" + at(0, 13, 0) + ", " + at(1, 11, 59) + "]", alarmTimes().toString());
    }

    @Test
    public void snoozeLastsFiveTenOrFifteenMinutes() {
        scheduler.startClockOfDelay(-1, 0);
        scheduler.startClockOfDelay(-2, 1);
        // From 12:00, options 0, 1 and 2 give 12:05, 12:10 and 12:15; the text returned for the
        // last is the day name plus time, and day 0 is a Wednesday.
        String text = scheduler.startClockOfDelay(-3, 2);
        assertEquals("[" + at(0, 12, 5) + ", " + at(0, 12, 10) + ", " + at(0, 12, 15) + "]", alarmTimes().toString());
        assertEquals(DayGroups.weekNames.get(Calendar.WEDNESDAY - 1) + " 12:15", text);
    }

    /** Stores an alarm at 13:00, lets it fire and returns the screen it opened, if any. */
    private Intent ring(boolean open, boolean repeat, List<Integer> days) {
        AlarmModel alarm = new AlarmModel(null, "A", null, 0, 13, days, open, 0, 0, 0, 0, null, null, 1300, repeat, null, null);
        // The insert gives the alarm its id, which is then used as the scheduling key.
        AppApplication.getInstance().getDaoSession().getAlarmModelDao().insert(alarm);
        scheduler.startClock(alarm.getId(), 13, 0);
        return Phone.fire(Phone.alarmClock(alarm.getId()));
    }

    @Test
    public void aRepeatingAlarmRingsOnlyOnItsDays() {
        // The receiver reads the phone's day of the week.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        List<Integer> otherDays = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            if (day != today) {
                otherDays.add(day);
            }
        }
        // A repeating alarm firing on a day not in its list opens no screen and is set again for
        // 13:00 the next day.
        assertNull(ring(true, true, otherDays));
        assertEquals("[" + at(1, 13, 0) + "]", alarmTimes().toString());

        List<Integer> onlyToday = new ArrayList<>();
        onlyToday.add(today);
        assertNotNull(ring(true, true, onlyToday));
        // A one-shot alarm with no days rings whatever the day.
        assertNotNull(ring(true, false, new ArrayList<Integer>()));
        // A switched-off alarm opens no screen, even on one of its days.
        assertNull(ring(false, true, onlyToday));
    }
}
