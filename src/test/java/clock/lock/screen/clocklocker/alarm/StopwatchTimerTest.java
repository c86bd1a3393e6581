/*
 * Exercises the stopwatch screen, its code-drawn dial and the countdown timer with its ringing
 * screen, all under Robolectric. Time moves only through the Phone helper, which setUp starts from
 * at(0, 12, 0) and tearDown stops, so every test reads now() from that one clock. run and
 * Phone.advanceTo move that clock forward, and the screens' text is read only after it has moved.
 * The timer test pins the default time zone around runTimer and restores it even when an assertion
 * fails.
 */
package clock.lock.screen.clocklocker.alarm;

import static clock.lock.screen.clocklocker.alarm.Phone.at;
import static clock.lock.screen.clocklocker.alarm.Phone.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import clock.lock.screen.clocklocker.alarm.activity.AlarmClockDisplayActivity;
import clock.lock.screen.clocklocker.clock.stopwatch.activity.StopwatchActivity;
import clock.lock.screen.clocklocker.clock.stopwatch.view.StopwatchView;
import clock.lock.screen.clocklocker.clock.timer.TimerActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import unnamed.DensityUtil;
import unnamed.RequestCodes;

/** The stopwatch and the timer, run against the phone's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"clock.lock.screen.clocklocker", "unnamed"})
public class StopwatchTimerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.start(at(0, 12, 0));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets time pass frame by frame, giving the stopwatch's ticker the time to tick. */
    private static void run(long millis) throws InterruptedException {
        // The loop ends only because idling the main looper moves now() forward. Each step is at
        // most one 16 ms frame, and Math.min stops the last step from overshooting: run(3500)
        // takes 218 full frames and a final one of 12 ms, so the ticker sees every frame instead
        // of one jump.
        for (long end = now() + millis; now() < end; ) {
            ShadowLooper.idleMainLooper(Math.min(16, end - now()), TimeUnit.MILLISECONDS);
        }
        // After the simulated time, a short real pause and one more frame let an update posted at
        // the very end be handled before the caller reads the views.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    // Rows are read from the list's laid-out children, so row 0 is the first child shown; in the
    // stopwatch test that is the newest lap. Head, title and content are joined by single spaces,
    // for example "Lap 1 00:03.51 +00:03.51".
    private static String lap(Activity screen, int row) {
        View item = ((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(row);
        return text(item, R.id.tv_head) + " " + text(item, R.id.tv_title) + " " + text(item, R.id.tv_content);
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void stopwatchRunsTakesLapsPausesAndResets() throws Exception {
        ActivityController<StopwatchActivity> screen = Robolectric.buildActivity(StopwatchActivity.class,
                new Intent(app, StopwatchActivity.class)).setup();
        StopwatchActivity stopwatch = screen.get();
        // The first click on btn_start starts the stopwatch; the later click on the same button
        // pauses it, as the frozen 01:05 below shows.
        stopwatch.findViewById(R.id.btn_start).performClick();
        run(3500);
        // The hundredths pattern accepts .00 to .59, which allows for frame stepping around 3.5 s
        // instead of demanding an exact value.
        assertTrue((text(stopwatch, R.id.tv_time) + text(stopwatch, R.id.tv_milli)).matches("00:03\\.[0-5]\\d"));
        // Lap 1 is taken at about 3.5 s. After 62 s more, Lap 2 falls at about 65.5 s with a split
        // of +01:02, and the stopwatch is then paused.
        stopwatch.findViewById(R.id.btn_lap).performClick();
        run(62000);
        stopwatch.findViewById(R.id.btn_lap).performClick();
        stopwatch.findViewById(R.id.btn_start).performClick();
        // While paused, 5 s pass and the display must still read 01:05.
        run(5000);
        assertEquals("01:05", text(stopwatch, R.id.tv_time));
        assertTrue(lap(stopwatch, 0).matches("Lap 2 01:05\\.\\d\\d \\+01:02\\.\\d\\d"));
        assertTrue(lap(stopwatch, 1).matches("Lap 1 00:03\\.\\d\\d \\+00:03\\.\\d\\d"));

        // The reset row is shown once the stopwatch is paused, and reset empties both the display
        // and the lap list.
        assertEquals(View.VISIBLE, stopwatch.findViewById(R.id.layout_reset).getVisibility());
        stopwatch.findViewById(R.id.btn_reset).performClick();
        run(100);
        assertEquals("00:00.00", text(stopwatch, R.id.tv_time) + text(stopwatch, R.id.tv_milli));
        assertEquals(0, ((RecyclerView) stopwatch.findViewById(R.id.rv)).getChildCount());

        // A home-key close-system-dialogs broadcast makes the app post a notification under the
        // stopwatch request id, whose content intent reopens StopwatchActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Phone.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification back = shadowOf(nm).getNotification(RequestCodes.RequestStopwatch.id);
        assertEquals(StopwatchActivity.class.getName(),
                shadowOf(back.contentIntent).getSavedIntent().getComponent().getClassName());

        // Closed while running, the stopwatch stops ticking.
        stopwatch.findViewById(R.id.btn_start).performClick();
        // Started right after reset, the display still reads 00:00 when the screen is torn down,
        // and the 2 s that follow must not change the retained view.
        screen.pause().stop().destroy();
        run(2000);
        assertEquals("00:00", text(stopwatch, R.id.tv_time));
    }

    /** The dial made in code, on a wide view: after a quarter turn the arc ends on the ring, the dot inside it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stopwatchDialKeepsItsArcAndDotOnTheRing() {
        // The view is built in code and laid out to 400 × 200 with no parent, so its size comes
        // only from this layout call.
        StopwatchView dial = new StopwatchView(app);
        dial.layout(0, 0, 400, 200);
        // The dial is advanced by repeated startAnimation calls rather than by time, so the drawn
        // frame does not depend on the clock.
        for (int i = 0; i < 750; i++) {
            dial.startAnimation();
        }
        // NATIVE graphics mode makes the canvas hold real pixels, so getPixel reads what the dial
        // painted.
        Bitmap frame = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(frame));
        int green = app.getResources().getColor(R.color.btn_green);
        // x = 300 lies 100 px right of the centre of the 400 × 200 view, which is half its height.
        // If dp2px(4) gives 4, the arc is sampled at (296, 96), just above the centre line, and
        // the dot at (288, 100), three strokes in.
        int stroke = DensityUtil.dp2px(4);
        assertEquals(green, frame.getPixel(300 - stroke, 100 - stroke));
        assertEquals(green, frame.getPixel(300 - 3 * stroke, 100));
    }

    @Test
    public void timerCountsDownPausesResumesAndRingsWhenItRunsOut() throws Exception {
        // Saved so that the finally block can restore the zone for later tests, even when runTimer
        // fails.
        TimeZone zone = TimeZone.getDefault();
        // Its offset in 1970 was -0:44:30, so a duration read as a local time is off in minutes and seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Monrovia"));
        try {
            runTimer();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void runTimer() throws Exception {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class,
                new Intent(app, TimerActivity.class)).setup().get();
        // Setting the day wheel to 5 makes a 5 s countdown here, as the alarm-clock trigger 5000
        // ms ahead shows.
        Phone.spin(timer, R.id.wheelpicker_day, 5);
        timer.findViewById(R.id.layout_play).performClick();
        assertEquals(now() + 5000, Phone.alarmClock(RequestCodes.RequestTimer.id).getTriggerAtMs());

        // Two seconds in, pausing cancels the alarm clock, and the pause line splits the 5 s into
        // 2 used and 3 left. A zone offset applied to these durations would break that text.
        Phone.advanceTo(now() + 2000);
        Phone.frame(timer);
        timer.findViewById(R.id.layout_play).performClick();
        assertTrue(Phone.alarmClocks().isEmpty());
        assertEquals("Used 02s, left 03s", text(timer, R.id.tv_pause_info));

        // The ten paused seconds do not count: resuming schedules the end 3000 ms ahead.
        Phone.advanceTo(now() + 10000);
        timer.findViewById(R.id.layout_play).performClick();
        ScheduledAlarm end = Phone.alarmClock(RequestCodes.RequestTimer.id);
        assertEquals(now() + 3000, end.getTriggerAtMs());

        // When the countdown reaches zero the play buttons are hidden. Firing the scheduled alarm
        // yields the intent that opens the ringing screen.
        Phone.advanceTo(now() + 3000);
        Phone.frame(timer);
        assertEquals(View.GONE, timer.findViewById(R.id.layout_button).getVisibility());
        Intent ring = Phone.fire(end);
        AlarmClockDisplayActivity screen = Robolectric.buildActivity(AlarmClockDisplayActivity.class, ring).setup().get();
        assertEquals("Timer", text(screen, R.id.tv_title));
        // The phone has no alarm sound, so the alarm vibrates until it is closed.
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        // The timer's ring offers no snooze, and the timer screen shows its buttons again once the
        // ring screen is up.
        assertEquals(View.GONE, screen.findViewById(R.id.snooze_layout).getVisibility());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.layout_button).getVisibility());
        // Closing the ring screen stops the vibration.
        screen.findViewById(R.id.close_layout).performClick();
        assertFalse(vibrator.isVibrating());
    }
}
