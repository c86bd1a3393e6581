package clock.lock.screen.clocklocker.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.NotificationKey;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationMonitorServiceTest {

    @Test
    public void answersTheListRequestAndCancelsOnDelete() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(monitor).addActiveNotification("com.example.chat", 7, new Notification());
        shadowOf(monitor).addActiveNotification("com.example.mail", 8, new Notification());
        final int[] answers = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers[0]++;
            }
        }, new IntentFilter("clock.lock.screen.clocklocker.ACTION_GET_NOTIFICATION_COMPLETE"));

        app.sendBroadcast(new Intent("clock.lock.screen.clocklocker.ACTION_LIST_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers[0]);
        assertEquals(2, NotificationMonitorService.activeNotifications.size());

        StatusBarNotification chat = NotificationMonitorService.activeNotifications.get(0);
        NotificationKey key = new NotificationKey(chat.getPackageName(), chat.getTag(), chat.getId());
        key.key = chat.getKey();
        app.sendBroadcast(new Intent("clock.lock.screen.clocklocker.ACTION_DELETE_NOTIFICATION").putExtra("delete_notification", key));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers[0]);
        assertEquals(1, NotificationMonitorService.activeNotifications.size());
        assertEquals("com.example.mail", NotificationMonitorService.activeNotifications.get(0).getPackageName());
        assertEquals(1, monitor.getActiveNotifications().length);
    }
}
