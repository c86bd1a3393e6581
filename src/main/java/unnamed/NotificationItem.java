/*
 * Carries one row for NotificationAdapter: the text, icon, package, post time and pending intent
 * of a status-bar notification, plus the row type. Fields are plain values set and read through
 * accessors, and no setter checks its input.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import java.io.Serializable;

public class NotificationItem implements Serializable {

    /**
     * When null, the adapter falls back to an icon looked up by package name.
     */
    private Bitmap notificationIcon;
    private String notificationTitle;
    private String notificationContent;
    private PendingIntent pendingIntent;
    private boolean clearable;
    /**
     * Milliseconds since the epoch, as the adapter wraps it in a Date; public as well as reachable
     * through the accessors.
     */
    public long postTime;
    /**
     * A null package makes the adapter show the platform default app icon.
     */
    private String packageName;
    private int id;
    /**
     * The row kind the adapter uses as its view type: 2, the default, is a notification row and 1
     * a settings row.
     */
    private int type = 2;
    private boolean settings = false;
    private boolean isDismissed = false;
    private StatusBarNotification notification;

    public int getId() {
        return id;
    }


    public StatusBarNotification getNotification() {
        return notification;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public Bitmap getNotificationIcon() {
        return notificationIcon;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }


    public String getPackageName() {
        return packageName;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public long getPostTime() {
        return postTime;
    }

    public int getType() {
        return type;
    }


    public boolean isClearable() {
        return clearable;
    }


    public boolean isSettings() {
        return settings;
    }



    public void setId(int id) {
        this.id = id;
    }

    public void setIsClearable(boolean value) {
        clearable = value;
    }



    /**
     * Sets only the settings flag; the type, which the adapter reads, is unchanged.
     */
    public void setIsSettings(boolean value) {
        this.settings = value;
    }

    public void setNotification(StatusBarNotification notification) {
        this.notification = notification;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }


    public void setType(int type) {
        this.type = type;
    }


}
