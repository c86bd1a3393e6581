package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Singleton that builds broadcast PendingIntents for the alarm, bedside and timer receivers and
 * hands them to AlarmManager.
 */
public class AlarmScheduler {
    private static AlarmScheduler instance;
    private static AlarmManager alarmManager;
    private Context context;

    private AlarmScheduler(Context context) {
        this.context = context;
        AlarmScheduler.alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Only the first caller's context is kept. Contexts passed on later calls are ignored.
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
     * The notification id is the key cast to int, the same cast used for the PendingIntent request
     * codes.
     */
    public void cancelNotification(Context paramContext, long paramLong) {
        NotificationManager localNotificationManager = (NotificationManager) paramContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (localNotificationManager != null)
            localNotificationManager.cancel((int) paramLong);
    }

    public void startBeSide(long paramLong1, long paramLong2) {

        long l2 = paramLong2;
        long l3 = System.currentTimeMillis();
        // A time already in the past moves one day (86400000 ms) later. Only one day is added,
        // however far back the time is.
        if (l3 > paramLong2)
            l2 = 86400000L + paramLong2;

        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.bedsideclock.receiver");
        localIntent.putExtra("key", paramLong1);
        // The request code is the key cast to int. Matching ignores extras, so action plus request
        // code identify this alarm for stopBeSide.
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context, (int) paramLong1, localIntent, 0);


        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is due.
        AlarmScheduler.alarmManager.setExact(AlarmManager.RTC_WAKEUP, l2, localPendingIntent);
    }

    /**
     * Same timing as startBeSide, but with its own action. stopBeSide therefore does not cancel
     * this alarm.
     */
    public void startBedsideFlurry(long paramLong1, long paramLong2) {
        long l2 = paramLong2;
        long l3 = System.currentTimeMillis();
        if (l3 > paramLong2)
            l2 = 86400000L + paramLong2;

        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.bedsideclock.receiver_flurry");
        localIntent.putExtra("key", paramLong1);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context, (int) paramLong1, localIntent, 0);
        AlarmScheduler.alarmManager.setExact(AlarmManager.RTC_WAKEUP, l2, localPendingIntent);

    }

    /**
     * Fires at paramInt1:paramInt2 today, or tomorrow if that time has passed. Seconds are zeroed,
     * but milliseconds keep the current value.
     */
    public void startClock(long paramLong, int paramInt1, int paramInt2) {

        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.alarm.receiver");
        localIntent.putExtra("model", 0);
        localIntent.putExtra("key", paramLong);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context,
                (int) paramLong, localIntent, 0);


        Calendar localCalendar1 = Calendar.getInstance();
        localCalendar1.setTimeInMillis(System.currentTimeMillis());
        long l1 = localCalendar1.getTimeInMillis();
        localCalendar1.set(Calendar.HOUR_OF_DAY, paramInt1);
        localCalendar1.set(Calendar.MINUTE, paramInt2);
        localCalendar1.set(Calendar.SECOND, 0);
        long l2 = localCalendar1.getTimeInMillis();
        // For example, called at 14:30 for 07:00, the alarm moves to 07:00 the next day.
        if (l2 < l1)
            localCalendar1.add(Calendar.DAY_OF_YEAR, 1);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, localCalendar1
                .getTimeInMillis(), localPendingIntent);
    }

    /**
     * The delay is 5 * paramInt + 5 minutes, so 0 gives 5 and 2 gives 15. Returns the weekday plus
     * the formatted fire time.
     */
    public String startClockOfDelay(long paramLong, int paramInt) {

        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.alarm.receiver");
        localIntent.putExtra("key", paramLong);
        localIntent.putExtra("model", 0);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context,
                (int) paramLong, localIntent, 0);


        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        localCalendar.add(Calendar.MINUTE, 5 * paramInt + 5);
        if (alarmManager != null)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, localCalendar
                    .getTimeInMillis(), localPendingIntent);
        String str = TimeFormatter.HourTimeToString(
                localCalendar.get(Calendar.HOUR_OF_DAY),
                localCalendar.get(Calendar.MINUTE));
        int i = localCalendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday reads weekNames index 0.
        if ((i < 8) && (i > 0))
            str = (String) DayGroups.weekNames.get(i - 1) + " " + str;
        return str;
    }

    /**
     * paramLong2 is an absolute wall-clock time in ms. It is used as is, with no past-time
     * adjustment.
     */
    public void startTimer(long paramLong1, long paramLong2) {

        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.alarm.receiver");
        localIntent.putExtra("model", 2);
        localIntent.putExtra("key", paramLong1);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context,
                (int) paramLong1, localIntent, 0);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, paramLong2,
                localPendingIntent);

    }

    /**
     * Cancels because action and request code match startBeSide. The extra does not take part in
     * matching.
     */
    public void stopBeSide(long paramLong) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.bedsideclock.receiver");
        localIntent.putExtra("key", paramLong);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context,
                (int) paramLong, localIntent, 0);
        alarmManager.cancel(localPendingIntent);

    }

    /**
     * The clock and timer intents differ only in the model extra, which PendingIntent matching
     * ignores. The same key therefore addresses the same alarm for both.
     */
    public void stopClock(long paramLong) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.alarm.receiver");
        localIntent.putExtra("key", paramLong);
        localIntent.putExtra("model", 0);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context,
                (int) paramLong, localIntent, 0);
        alarmManager.cancel(localPendingIntent);

    }

    /**
     * Matches startTimer by action and request code.
     */
    public void stopTimer(long paramLong) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.clock.lock.screen.alarm.receiver");
        localIntent.putExtra("key", paramLong);
        localIntent.putExtra("model", 2);
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this.context,
                (int) paramLong, localIntent, 0);
        alarmManager.cancel(localPendingIntent);

    }
}
