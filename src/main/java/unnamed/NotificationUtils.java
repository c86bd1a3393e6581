/*
 * Posts, cancels and dismisses the app's notifications, and opens the apps behind the
 * notifications the lock screen shows. Posting and cancelling use the application context from
 * AppApplication, and each notification's int id is the handle cancelNotification takes. startApp
 * ties the pieces together: while the keyguard is up it parks the item on AppApplication;
 * otherwise it fires the item's own PendingIntent or falls back to the package's launcher
 * activity, and in both cases it broadcasts a delete request for the source notification.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import clock.lock.screen.clocklocker.AppApplication;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtils {

    /**
     * Action of the broadcast that deleteNotification sends; whatever receives it gets the
     * NotificationKey under the "delete_notification" extra.
     */
    private static final String ACTION_DELETE_NOTIFICATION = "clock.lock.screen.clocklocker.ACTION_DELETE_NOTIFICATION";
    /**
     * Action of the broadcast fired when the alarm layout's button is tapped; it carries "code" 0
     * and the alarm id.
     */
    private static final String ACTION_NOTIFICATION = "com.clock.lock.screen.alarm.notification";
    /**
     * On O and later showAlarmNotification posts on this channel and creates it on each call;
     * creating a channel whose id already exists does not reset the user's settings for it.
     */
    private static final String CHANNEL_ID = "clock";
    private static final String CHANNEL_NAME = "AlarmClock";

    public static void cancelNotification(int id) {
        // Does nothing when the notification service is unavailable.
        NotificationManager notificationManager = (NotificationManager) AppApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    public static void collapseStatusBar(Context context) {
        try {
            // Reaches the status bar panel by reflection on the "statusbar" service; any exception
            // from the lookup or the invoke is printed and swallowed, so callers cannot tell
            // whether the shade closed.
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = statusBarService.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteNotification(StatusBarNotification statusBarNotification, Context context) {
        try {
            Intent intent = new Intent(ACTION_DELETE_NOTIFICATION);
            // Package, tag and id identify the notification on every API level; on Lollipop and
            // later the system's unique key is added as well.
            NotificationKey key = new NotificationKey(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                key.key = statusBarNotification.getKey();
            }
            // The key travels as an intent extra, so NotificationKey must be Parcelable or
            // Serializable.
            intent.putExtra("delete_notification", key);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public static void showAlarmNotification(long alarmId, String alarmName, String strTime) {
        Context context = AppApplication.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra("code", 0);
        intent.putExtra("id", alarmId);
        // The alarm's own id as request code gives each notification's button its own "id" extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The custom layout shows the alarm name, the content string formatted with the time, and
        // a button wired to the broadcast built above.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_snooze_layout);
        remoteViews.setTextViewText(R.id.txt_notification_title, alarmName);
        remoteViews.setTextViewText(R.id.txt_notification_content, context.getResources().getString(R.string.notification_content, strTime));
        remoteViews.setOnClickPendingIntent(R.id.txt_notification_button, pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext(), CHANNEL_ID);
            notification = builder.setSmallIcon(R.drawable.alarm_display_switch)
                    .setCustomContentView(remoteViews).build();
            // Assigning the flags replaces whatever the builder set and makes the notification
            // ongoing, so the user cannot swipe it away; it stays until cancelNotification is
            // called with the same alarm id.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            if (manager != null) {
                manager.createNotificationChannel(channel);
                // The notification id is the alarm id cast to int, so showing the same alarm again
                // replaces its notification instead of adding a second one.
                manager.notify((int) alarmId, notification);
            }
        } else {
            // Before O there are no channels, so the compat builder is used, with setContent for
            // the custom view.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            notification = builder.setSmallIcon(R.drawable.alarm_display_switch)
                    .setContent(remoteViews).build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            if (manager != null)
                manager.notify((int) alarmId, notification);
        }
    }

    @SuppressLint("WrongConstant")
    public static void showSystemNotification(int id, String title, String message, PendingIntent contentIntent, boolean clearFlag,
                                              boolean autoCancel, String channelId, String channelName) {
        Context context = AppApplication.getInstance().getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext(), channelId);
            notification = builder.setSmallIcon(R.drawable.ico_time_stop)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(autoCancel)
                    .setContentIntent(contentIntent)
                    .build();
            // Because the flags are assigned rather than OR-ed, a true clearFlag drops every flag
            // the builder set, including the auto-cancel flag from setAutoCancel, and leaves only
            // the ongoing flag.
            if (clearFlag)
                notification.flags = Notification.FLAG_ONGOING_EVENT;
            if (manager != null) {
                manager.createNotificationChannel(channel);
                manager.notify(id, notification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            notification = builder.setSmallIcon(R.drawable.ico_time_stop)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(autoCancel)
                    .build();
            if (clearFlag)
                notification.flags = Notification.FLAG_ONGOING_EVENT;
            if (manager != null)
                manager.notify(id, notification);
        }
    }

    public static void startApp(NotificationItem notification, Context context) {
        // While the keyguard is locked the item is only stored on AppApplication; nothing is
        // launched or deleted here.
        if(RomUtils.isKeyguardLocked(context)) {
            AppApplication.getInstance().setNotificationItem(notification);
        } else {
            try {
                // Sending the item's PendingIntent opens whatever the posting app intended. If the
                // send throws, the catch opens the package's launcher activity instead, and a
                // delete broadcast follows in either case.
                notification.getPendingIntent().send();
                NotificationUtils.deleteNotification(notification.getNotification(), context);
            } catch (Exception ex) {
                NotificationUtils.startAppWithPackageName(context, notification.getPackageName());
                NotificationUtils.deleteNotification(notification.getNotification(), context);
            }
        }
    }

    public static void startAppWithPackageName(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
            String activityName = null;

            // Scans every launcher activity on the device; when one package has several, the last
            // one in the list wins.
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo ri = apps.get(i);
                if (ri.activityInfo.packageName.equals(packageName)) {
                    activityName = ri.activityInfo.name;
                }
            }

            ComponentName componentName = new ComponentName(packageName, activityName);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller cannot tell whether an app
            // opened.
            e.printStackTrace();
        }
    }
}
