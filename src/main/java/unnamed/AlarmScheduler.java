/*
 * Schedules and cancels exact RTC_WAKEUP broadcasts through the system AlarmManager, one
 * PendingIntent per key. Bedside alarms use their own actions. Clock, snooze and timer alarms
 * share one action and differ only in the model extra, 0 or 2. Each PendingIntent uses the key
 * cast to int as its request code. A stop method finds its alarm by rebuilding an intent with the
 * same action and request code. Extras take no part in PendingIntent matching, so a clock and a
 * timer with the same key share one slot. With flag 0, an existing match is reused unchanged, so
 * its first extras stay.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {
    private static AlarmScheduler instance;
    /**
     * Static, but set only in the constructor; since one instance is ever built, it holds the
     * first context's AlarmManager.
     */
    private static AlarmManager alarmManager;
    private Context context;

    private AlarmScheduler(Context context) {
        this.context = context;
        AlarmScheduler.alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds the instance once with double-checked locking. Later calls ignore their context
     * argument, so the first caller's context backs every PendingIntent.
     */
    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Uses the context passed here, not the stored one. The notification id is the key cast to
     * int, and a null manager makes this a no-op.
     */
    public void cancelNotification(Context context, long key) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel((int) key);
    }

    public void startBeSide(long key, long triggerAtMillis) {

        // A past trigger moves forward by one day, only once. A time 10 minutes ago fires in 23 h
        // 50 min. A time two days ago is still past after the shift, and AlarmManager fires past
        // times at once.
        long triggerTime = triggerAtMillis;
        if (System.currentTimeMillis() > triggerAtMillis)
            triggerTime = AlarmManager.INTERVAL_DAY + triggerAtMillis;

        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.bedsideclock.receiver");
        intent.putExtra("key", key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, (int) key, intent, 0);


        AlarmScheduler.alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * Same past-time shift and request code as startBeSide, but with its own action. It does not
     * replace a startBeSide alarm with the same key, and stopBeSide does not cancel it.
     */
    public void startBedsideFlurry(long key, long triggerAtMillis) {
        long triggerTime = triggerAtMillis;
        if (System.currentTimeMillis() > triggerAtMillis)
            triggerTime = AlarmManager.INTERVAL_DAY + triggerAtMillis;

        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.bedsideclock.receiver_flurry");
        intent.putExtra("key", key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, (int) key, intent, 0);
        AlarmScheduler.alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);

    }

    /**
     * Fires at hour:minute today, or tomorrow if that time has passed. Seconds are zeroed,
     * but milliseconds keep the current value.
     */
    public void startClock(long key, int hour, int minute) {

        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.alarm.receiver");
        intent.putExtra("model", 0);
        intent.putExtra("key", key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                (int) key, intent, 0);


        // Example: called at 09:30:20 for 8:15, the candidate 08:15:00 is earlier than now, so it
        // moves to tomorrow. For the current minute, the zeroed seconds also make the candidate
        // earlier. The exception is when now is at second 0: the two are equal, and the alarm
        // fires at once.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        long alarmTime = calendar.getTimeInMillis();
        if (alarmTime < now)
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar
                .getTimeInMillis(), pendingIntent);
    }

    /**
     * The delay is 5 * snoozeType + 5 minutes, so 0 gives 5 and 2 gives 15. Returns the weekday
     * plus the formatted fire time.
     */
    public String startClockOfDelay(long key, int snoozeType) {

        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.alarm.receiver");
        intent.putExtra("key", key);
        intent.putExtra("model", 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                (int) key, intent, 0);


        // Calendar.add rolls the date, so a snooze across midnight also moves the day and weekday
        // forward.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 5 * snoozeType + 5);
        // The alarm is set only when the manager exists, but the fire time is still computed and
        // returned.
        if (alarmManager != null)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar
                    .getTimeInMillis(), pendingIntent);
        String fireTime = TimeFormatter.HourTimeToString(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        // Calendar gives 1 for SUNDAY through 7 for SATURDAY, so weekNames is read at index 0 for
        // Sunday. Out of range, the bare time is returned.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if ((dayOfWeek < 8) && (dayOfWeek > 0))
            fireTime = DayGroups.weekNames.get(dayOfWeek - 1) + " " + fireTime;
        return fireTime;
    }

    /**
     * triggerAtMillis is an absolute wall-clock time in ms. It is used as is, with no past-time
     * adjustment.
     */
    public void startTimer(long key, long triggerAtMillis) {

        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.alarm.receiver");
        intent.putExtra("model", 2);
        intent.putExtra("key", key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                (int) key, intent, 0);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                pendingIntent);

    }

    /**
     * Rebuilds the action and request code that startBeSide used, which is all the match needs,
     * and cancels that alarm.
     */
    public void stopBeSide(long key) {
        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.bedsideclock.receiver");
        intent.putExtra("key", key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                (int) key, intent, 0);
        alarmManager.cancel(pendingIntent);

    }

    /**
     * The model extra does not affect the match, so this also cancels a timer set with the same
     * key.
     */
    public void stopClock(long key) {
        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.alarm.receiver");
        intent.putExtra("key", key);
        intent.putExtra("model", 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                (int) key, intent, 0);
        alarmManager.cancel(pendingIntent);

    }

    /**
     * Matches exactly like stopClock, so it also cancels a clock or snooze alarm with this key.
     */
    public void stopTimer(long key) {
        Intent intent = new Intent();
        intent.setAction("com.clock.lock.screen.alarm.receiver");
        intent.putExtra("key", key);
        intent.putExtra("model", 2);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context,
                (int) key, intent, 0);
        alarmManager.cancel(pendingIntent);

    }
}
