package clock.lock.screen.clocklocker.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import clock.lock.screen.clocklocker.FreshInstall;
import clock.lock.screen.clocklocker.alarm.receiver.AlarmReceiver;
import clock.lock.screen.clocklocker.view.WheelPicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import unnamed.AlarmScheduler;

/**
 * What the tests do with the phone: its clock, its alarm sounds, its AlarmManager, a finger on a
 * wheel, a frame. The tests instrument the app's packages so that the app reads the phone's clock
 * (System.currentTimeMillis), and frames come only when that clock moves.
 */
final class Phone {
    static final String ALARM = "com.clock.lock.screen.alarm.receiver";

    private Phone() {
    }

    /** Local time of day on Wednesday 10 January 2024 (day 0), or later days. */
    static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 10 + day, hour, minute);
        return c.getTimeInMillis();
    }

    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /**
     * Sets the clock and starts the app on a fresh install, forgetting the scheduler of the
     * previous test. Android makes the alarm receiver when a broadcast comes, once the app is up;
     * Robolectric made it before the app existed, so it gets a fresh one.
     */
    static void start(long time) throws Exception {
        SystemClock.setCurrentTimeMillis(time);
        ShadowChoreographer.setPaused(true);
        Field instance = AlarmScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = FreshInstall.start();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof AlarmReceiver) {
                app.unregisterReceiver(receiver.broadcastReceiver);
                app.registerReceiver(new AlarmReceiver(), receiver.intentFilter);
                break;
            }
        }
    }

    /** Frames go back to their own pace for the next test. */
    static void stop() {
        ShadowChoreographer.setPaused(false);
    }

    /** The phone's alarm sounds, the first one its default alarm sound. */
    static void ringtones() {
        Robolectric.setupContentProvider(Sounds.class, "media");
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ALARM_ALERT, MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/1");
    }

    public static class Sounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] titles = {"Bell", "Chime"};
            for (int i = 0; uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI) && i < titles.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = column.equals("_id") ? (Object) (i + 1) : column.startsWith("\"")
                            ? column.replace("\"", "") : column.startsWith("title") ? titles[i] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The alarms set for the alarm receiver (the bedside clock sets its own), earliest first. */
    static List<ScheduledAlarm> alarmClocks() {
        List<ScheduledAlarm> clocks = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                clocks.add(alarm);
            }
        }
        Collections.sort(clocks);
        return clocks;
    }

    static ScheduledAlarm alarmClock(long key) {
        for (ScheduledAlarm alarm : alarmClocks()) {
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("key", 0) == key) {
                return alarm;
            }
        }
        return null;
    }

    /** Their times, to the minute. */
    static List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmClocks()) {
            times.add(alarm.getTriggerAtMs() / 60000 * 60000);
        }
        return times;
    }

    /** AlarmManager fires the alarm (a moment after its time); returns the screen it opened, if any. */
    static Intent fire(ScheduledAlarm alarm) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens opened before
        }
        advanceTo(alarm.getTriggerAtMs() + 1000);
        alarms().fireAlarm(alarm);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Lets one frame pass (the screen draws at its own pace: views waiting for a frame hold the
     * messages behind them).
     */
    static void idle() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper while background threads finish their work. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static void advanceTo(long time) {
        ShadowLooper.idleMainLooper(time - now(), TimeUnit.MILLISECONDS);
    }

    /** Drags the wheel until the item {@code to} is in its middle. */
    static void spin(Activity activity, int id, int to) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        WheelPicker wheel = activity.findViewById(id);
        float dy = (wheel.getCurrentItemPosition() - to) * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Draws one frame of the activity's window, as the display would. */
    static void frame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
