/*
 * Drives the alarm screens through Robolectric the way a user does, then checks three things
 * against each other: the rows the list shows, the rows in the alarm DAO and the alarms
 * AlarmManager holds for the alarm receiver. Each test starts at noon on day 0, a Wednesday, with
 * two alarm sounds and AlarmListActivity open. The edit helper clicks a view, builds the
 * AddAlarmActivity the list asked for, lets an Editor fill it and hands its result back to the
 * list. Firing, snoozing and closing go through Phone, whose alarmTimes lists trigger times
 * rounded down to the minute, earliest first.
 */
package clock.lock.screen.clocklocker.alarm;

import static clock.lock.screen.clocklocker.alarm.Phone.at;
import static clock.lock.screen.clocklocker.alarm.Phone.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.activity.AddAlarmActivity;
import clock.lock.screen.clocklocker.alarm.activity.AlarmClockDisplayActivity;
import clock.lock.screen.clocklocker.alarm.activity.AlarmListActivity;
import clock.lock.screen.clocklocker.alarm.activity.AlarmRingActivity;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.TaskExecutor;

/** The alarm jobs as a user does them: list, add, edit, switch, delete, ring, snooze, close. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"clock.lock.screen.clocklocker", "unnamed"})
public class AlarmJobsTest {
    // The Application Robolectric made for this test; Phone.start runs its onCreate again on a
    // fresh install.
    private final Application app = RuntimeEnvironment.getApplication();
    private AlarmListActivity list;

    @Before
    public void setUp() throws Exception {
        // Noon on day 0 puts every morning alarm on day 1; 07:30 gives at(1, 7, 30).
        Phone.start(at(0, 12, 0));
        // Provides "Bell" as sound 1, the default alarm sound, and "Chime" as sound 2.
        Phone.ringtones();
        list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        // Lets the list's background load finish and reach the main thread before the test begins.
        Phone.settle();
    }

    private AlarmModelDao dao() {
        // The same DAO the screens write through, so tests can check what was stored.
        return AppApplication.getInstance().getDaoSession().getAlarmModelDao();
    }

    /** Opens the editor the list opens, lets {@code user} fill it in and hands its result back. */
    private AddAlarmActivity edit(View tapped, Editor user) {
        tapped.performClick();
        // Robolectric records the editor request instead of starting it, so the test builds the
        // editor itself from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, request.intent).setup().get();
        user.fill(editor);
        // Must come after fill: the editor's result code and intent only exist once save or delete
        // has run.
        shadowOf(list).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    interface Editor {
        /**
         * Must end with an action that sets the editor's result, such as save or a confirmed
         * delete.
         */
        void fill(AddAlarmActivity editor);
    }

    private AlarmModel add(final int hour, final int minute, final String title, final boolean repeat) {
        AddAlarmActivity editor = edit(list.findViewById(R.id.btn_add_alarm), new Editor() {
            public void fill(AddAlarmActivity editor) {
                Phone.spin(editor, R.id.hour, hour);
                Phone.spin(editor, R.id.minute, minute);
                ((EditText) editor.findViewById(R.id.et_title)).setText(title);
                // The switch is clicked only for a one-shot alarm, so this relies on a new alarm
                // starting out repeating.
                if (!repeat) {
                    editor.findViewById(R.id.sw).performClick();
                }
                editor.findViewById(R.id.btn_save).performClick();
            }
        });
        // The saved alarm comes back in the result intent under "data", with the id the store gave
        // it.
        return shadowOf(editor).getResultIntent().getParcelableExtra("data");
    }

    /** The rows on screen: each alarm row's time and label. */
    private List<String> rows() {
        ListView lv = list.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Adapter items that are not AlarmModel have no alarm row and are skipped.
            if (lv.getAdapter().getItem(i) instanceof AlarmModel) {
                // Builds a fresh row from the adapter, so the text is read whether or not the
                // ListView has laid it out.
                View row = lv.getAdapter().getView(i, null, lv);
                rows.add(((TextView) row.findViewById(R.id.time)).getText() + " " + ((TextView) row.findViewById(R.id.tv_date)).getText());
            }
        }
        return rows;
    }

    private View row(int index) {
        ListView lv = list.findViewById(R.id.lv);
        // The index counts every adapter item, not only alarms; the tests with one alarm use 0.
        return lv.getAdapter().getView(index, null, lv);
    }

    /** The user takes a few seconds to close the ring screen. */
    private AlarmClockDisplayActivity close(Intent ring) {
        AlarmClockDisplayActivity screen = Robolectric.buildActivity(AlarmClockDisplayActivity.class, ring).setup().get();
        // Runs the main looper 5 s forward on the shadow clock before the close tap.
        Phone.advanceTo(now() + 5000);
        screen.findViewById(R.id.close_layout).performClick();
        return screen;
    }

    @After
    public void tearDown() {
        // Lets frames run at their own pace again, so a paused Choreographer does not carry into
        // the next test.
        Phone.stop();
    }

    @Test
    public void addedAlarmsAreListedInTimeOrderAndScheduled() {
        add(7, 30, "Wake", true);
        add(6, 15, "Nap", false);
        // Added 07:30 first, yet listed after 06:15; only the repeating alarm carries a day label.
        // Both already passed at noon, so both are set for day 1.
        assertEquals("[06:15 Nap, 07:30 Every day·Wake]", rows().toString());
        // The empty-list view is hidden once there are rows.
        assertEquals(View.GONE, list.findViewById(R.id.iv_layout).getVisibility());
        assertEquals("[" + at(1, 6, 15) + ", " + at(1, 7, 30) + "]", Phone.alarmTimes().toString());
    }

    @Test
    public void editChangesTheRowAndItsAlarm() {
        add(7, 30, "Wake", true);
        edit(row(0).findViewById(R.id.root), new Editor() {
            public void fill(AddAlarmActivity editor) {
                Phone.spin(editor, R.id.minute, 45);
                // Clearing these two days turns the every-day alarm into "Weekdays"; day 1 is a
                // Thursday, so it still rings the next morning.
                editor.findViewById(R.id.date6).performClick();
                editor.findViewById(R.id.date7).performClick();
                editor.findViewById(R.id.btn_save).performClick();
            }
        });
        assertEquals("[07:45 Weekdays·Wake]", rows().toString());
        assertEquals("[" + at(1, 7, 45) + "]", Phone.alarmTimes().toString());
    }

    @Test
    public void theChosenRingtoneAndSnoozeLengthAreSaved() {
        AddAlarmActivity editor = edit(list.findViewById(R.id.btn_add_alarm), new Editor() {
            public void fill(AddAlarmActivity editor) {
                editor.findViewById(R.id.btn_alarm).performClick();
                Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
                AlarmRingActivity picker = Robolectric.buildActivity(AlarmRingActivity.class, pick).setup().get();
                // One frame lets the RecyclerView lay out its rows; only rows that are laid out
                // are seen as children.
                Phone.idle();
                RecyclerView sounds = picker.findViewById(R.id.rv);
                for (int i = 0; i < sounds.getChildCount(); i++) {
                    View row = sounds.getChildAt(i);
                    if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals("Chime")) {
                        row.findViewById(R.id.root).performClick();
                    }
                }
                picker.findViewById(R.id.font_back).performClick();
                // Passes the picker's result to the editor by hand, as the list-editor step does
                // in edit.
                shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                assertEquals("Chime", ((TextView) editor.findViewById(R.id.alarm_title)).getText().toString());

                editor.findViewById(R.id.btn_snooze).performClick();
                Dialog snooze = ShadowDialog.getLatestDialog();
                // The third option gives 15 minutes, the label checked below.
                snooze.findViewById(R.id.btn_3).performClick();
                snooze.findViewById(R.id.btn_save).performClick();
                assertEquals("15 minutes", ((TextView) editor.findViewById(R.id.snooze_title)).getText().toString());
                editor.findViewById(R.id.btn_save).performClick();
            }
        });
        AlarmModel alarm = dao().loadAll().get(0);
        assertEquals("Chime", alarm.getMusicTitle());
        // Chime is row 2 of the Sounds provider, hence the "/2" id on the internal audio URI.
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2", alarm.getMusicUri());
        // The third snooze option is stored as type 2.
        assertEquals(2, alarm.getType());
    }

    @Test
    public void switchTurnsAnAlarmOffAndOnAgain() {
        AlarmModel alarm = add(7, 30, "Wake", true);
        // row(0) builds a fresh view each time, so the second click reads the stored, switched-off
        // state.
        row(0).findViewById(R.id.sw_open).performClick();
        assertFalse(dao().load(alarm.getId()).isOpen());
        assertTrue(Phone.alarmTimes().isEmpty());
        row(0).findViewById(R.id.sw_open).performClick();
        assertTrue(dao().load(alarm.getId()).isOpen());
        assertEquals("[" + at(1, 7, 30) + "]", Phone.alarmTimes().toString());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheAlarm() {
        AlarmModel alarm = add(7, 30, "Wake", true);
        edit(row(0).findViewById(R.id.root), new Editor() {
            public void fill(AddAlarmActivity editor) {
                editor.findViewById(R.id.btn_delete).performClick();
                // Delete goes through a confirmation dialog; without the OK tap nothing is
                // removed.
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            }
        });
        assertTrue(rows().isEmpty());
        // With no rows left the empty-list view shows again.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_layout).getVisibility());
        assertNull(dao().load(alarm.getId()));
        assertTrue(Phone.alarmTimes().isEmpty());
    }

    @Test
    public void alarmRingsAtItsTimeAndEachSnoozeIsCancelledFromItsOwnNotification() throws Exception {
        AlarmModel wake = add(7, 30, "Wake", true);
        AlarmModel once = add(7, 32, "Once", false);
        // Fires at 07:30:01 on day 1, one second after the trigger.
        Intent ring = Phone.fire(Phone.alarmClock(wake.getId()));
        assertEquals(AlarmClockDisplayActivity.class.getName(), ring.getComponent().getClassName());
        AlarmClockDisplayActivity screen = Robolectric.buildActivity(AlarmClockDisplayActivity.class, ring).setup().get();
        assertEquals("Wake", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Snooze with the default length: 5 min from 07:30 gives 07:35.
        screen.findViewById(R.id.snooze_layout).performClick();
        assertTrue(screen.isFinishing());
        ring = Phone.fire(Phone.alarmClock(once.getId()));
        Robolectric.buildActivity(AlarmClockDisplayActivity.class, ring).setup().get().findViewById(R.id.snooze_layout).performClick();
        // Once, fired at 07:32 and snoozed, gives 07:37; Wake, which repeats, is set again for day
        // 2 at 07:30; the fired day-1 alarms are gone.
        assertEquals("[" + at(1, 7, 35) + ", " + at(1, 7, 37) + ", " + at(2, 7, 30) + "]", Phone.alarmTimes().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each snooze notification's id is the negated alarm id, which is what lets one be
        // cancelled without the other.
        Notification snooze = shadowOf(nm).getNotification((int) -wake.getId());
        FrameLayout shade = new FrameLayout(app);
        // Inflates the notification's RemoteViews into real views, so its text can be read and its
        // button clicked.
        View shown = snooze.contentView.apply(app, shade);
        assertTrue(((TextView) shown.findViewById(R.id.txt_notification_content)).getText().toString().endsWith(" 07:35"));

        shown.findViewById(R.id.txt_notification_button).performClick();
        Phone.idle();
        // Only Wake's snooze is cancelled; Once's 07:37 and Wake's next day stay set.
        assertEquals("[" + at(1, 7, 37) + ", " + at(2, 7, 30) + "]", Phone.alarmTimes().toString());
        assertNull(shadowOf(nm).getNotification((int) -wake.getId()));
        assertNotNull(shadowOf(nm).getNotification((int) -once.getId()));
    }

    @Test
    public void closeReArmsARepeatingAlarmAndSwitchesAOneShotOff() {
        AlarmModel once = add(6, 15, "Nap", false);
        add(7, 30, "Wake", true);
        // The earliest alarm is Nap at 06:15 on day 1; closing it turns the one-shot off.
        close(Phone.fire(Phone.alarmClocks().get(0)));
        assertFalse(dao().load(once.getId()).isOpen());

        // With Nap switched off, the earliest is Wake at 07:30 on day 1; closing it leaves only
        // day 2 at 07:30.
        AlarmClockDisplayActivity screen = close(Phone.fire(Phone.alarmClocks().get(0)));
        assertTrue(screen.isFinishing());
        assertEquals("[" + at(2, 7, 30) + "]", Phone.alarmTimes().toString());
    }

    @Test
    public void storedAlarmsReachTheListOnTheMainThread() throws Exception {
        // Stored straight in the DAO, so only the list's own load can bring it to the screen.
        dao().insert(new AlarmModel(null, "Wake", null, 30, 7, new ArrayList<Integer>(), true, 0, 0, 0, 0, null, null, 730, false, null, null));
        final CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) { // the app's worker threads are busy while the screen opens
            // Each task waits on the latch and holds one of the app's worker threads while the
            // list screen is built.
            TaskExecutor.run(new Runnable() {
                public void run() {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        // done
                    }
                }
            });
        }
        list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        // Frees the worker threads, so the list's load, queued behind the four tasks, can run.
        busy.countDown();
        Thread.sleep(300);
        ListView lv = list.findViewById(R.id.lv);
        // Until the load's message comes, the rows are the ones the list view was told of.
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        // Up to 50 rounds of settle, about 400 ms each, until the loaded rows reach the adapter.
        for (int i = 0; i < 50 && rows().isEmpty(); i++) {
            Phone.settle();
        }
        assertEquals("[07:30 Wake]", rows().toString());
    }

    @Test
    public void openAlarmsAreScheduledAgainWhenTheAppStarts() throws Exception {
        List<Integer> everyDay = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            everyDay.add(day);
        }
        dao().insert(new AlarmModel(null, "Wake", null, 30, 7, everyDay, true, 0, 0, 0, 0, null, null, 730, true, null, null));
        // An alarm that is switched off; on restart it must not be scheduled.
        dao().insert(new AlarmModel(null, "Off", null, 0, 8, everyDay, false, 0, 0, 0, 0, null, null, 800, true, null, null));
        // A fresh app start on the same clock and the same stored alarms, as after the phone
        // restarts.
        Phone.start(now()); // the app starts again, on the stored alarms
        for (int i = 0; i < 50 && Phone.alarmTimes().isEmpty(); i++) {
            Phone.settle();
        }
        // Only the switched-on alarm comes back, at its next occurrence on day 1.
        assertEquals("[" + at(1, 7, 30) + "]", Phone.alarmTimes().toString());
    }
}
