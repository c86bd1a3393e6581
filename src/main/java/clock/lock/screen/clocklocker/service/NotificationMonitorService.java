/*
 * Keeps a static snapshot of the active notifications for other code in the process to read, and
 * announces each refresh with a broadcast. The receiver is registered in onCreate and unregistered
 * in onDestroy. Both broadcast actions and all three listener callbacks go through
 * listNotifications. That method replaces the shared list with a new one rather than changing the
 * old one.
 */
package clock.lock.screen.clocklocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.NotificationKey;

/**
 * Notification listener behind the lock-screen list: on ACTION_LIST_NOTIFICATION, and whenever a
 * notification comes or goes, it copies the active notifications into activeNotifications and
 * answers ACTION_GET_NOTIFICATION_COMPLETE; ACTION_DELETE_NOTIFICATION cancels one.
 */
public class NotificationMonitorService extends NotificationListenerService {
    /**
     * Reassigned on every successful refresh. A reader that kept the previous reference keeps a
     * list this class no longer touches.
     */
    public static List<StatusBarNotification> activeNotifications = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the delete action cancels anything. Both actions then reach the refresh below.
            if ("clock.lock.screen.clocklocker.ACTION_DELETE_NOTIFICATION".equals(intent.getAction())) {
                NotificationKey key = (NotificationKey) intent.getSerializableExtra("delete_notification");
                try {
                    // From API 21 a notification is cancelled by its key string. Before that it is
                    // cancelled by package, tag and id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cancelNotification(key.key);
                    } else {
                        cancelNotification(key.pkg, key.tag, key.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for the list action and after a delete, so each request ends with the
            // completion broadcast.
            listNotifications();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("clock.lock.screen.clocklocker.ACTION_LIST_NOTIFICATION");
        filter.addAction("clock.lock.screen.clocklocker.ACTION_DELETE_NOTIFICATION");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        listNotifications();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        listNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        listNotifications();
    }

    private void listNotifications() {
        try {
            // getActiveNotifications throws while the listener is not connected. In that case the
            // previous list is kept.
            activeNotifications = new ArrayList<>(Arrays.asList(getActiveNotifications()));
        } catch (Exception e) {
            // not connected to the notification manager
        }
        // Sent even when the fetch failed, so receivers always get an answer, though they may read
        // the previous list.
        sendBroadcast(new Intent("clock.lock.screen.clocklocker.ACTION_GET_NOTIFICATION_COMPLETE"));
    }
}
