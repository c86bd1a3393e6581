/*
 * Handles taps on the snooze notification. With "code" 0 and an "id" extra, it cancels the pending
 * snooze broadcast for that alarm, removes the notification, shows a toast and logs an event.
 * Every broadcast then collapses the status bar.
 */
package clock.lock.screen.clocklocker.alarm.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.AlarmScheduler;
import unnamed.FlurryStats;
import unnamed.NotificationUtils;
import unnamed.ToastUtils;

/**
 * Notification Receiver to listen the  notification intent
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int code = intent.getIntExtra("code", -1);
        if (code == 0) {
            long key = intent.getLongExtra("id", Long.MAX_VALUE);
            // Long.MAX_VALUE is the default, so a missing id skips the whole cancel step.
            if (key != Long.MAX_VALUE) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    Intent delayIntent = new Intent();
                    delayIntent.setAction("com.clock.lock.screen.alarm.receiver");
                    delayIntent.putExtra("key", key);
                    delayIntent.putExtra("model", 0);
                    // The action and the request code (int) key must match the PendingIntent used
                    // when the snooze was scheduled, because cancel matches on them and ignores
                    // the extras; "model" 0 routes to AlarmReceiver's alarm path.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) key, delayIntent, 0);
                    alarmManager.cancel(pendingIntent);
                }
                AlarmScheduler.getInstance(context).cancelNotification(context, key);
                ToastUtils.showShort(context.getResources().getString(R.string.end_delay_alarm));
                FlurryStats.onStartSession(context);
                FlurryStats.logEvent("Snooze\u901a\u77e5-\u70b9\u51fb");
                FlurryStats.onEndSession(context);
            }
        }
        // Runs for any code, including taps that carry no valid id.
        NotificationUtils.collapseStatusBar(context);
    }
}
