/*
 * Holds one notification's database id, title, content and notification id and carries them
 * between Android components as a Parcelable. The Parcel constructor must read the fields in the
 * same order that writeToParcel writes them: id, title, content, notificationId. CREATOR is what
 * the platform calls to rebuild single instances and arrays from a Parcel.
 */
package clock.lock.screen.clocklocker.screenclock.model.notification_dao;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationItemInfo implements Parcelable {
    private Long id;
    private String title;
    private String content;
    private int notificationId;

    public NotificationItemInfo() {
    }

    protected NotificationItemInfo(Parcel in) {
        // readValue pairs with writeValue in writeToParcel, so a null id comes back as null
        // instead of failing as a primitive read would.
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        notificationId = in.readInt();
    }

    public NotificationItemInfo(Long id, String title, String content, int notificationId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.notificationId = notificationId;
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects, such as file descriptors, are flattened into the Parcel.
        return 0;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of writeLong so that the boxed id may be null.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(notificationId);
    }

    public static final Creator<NotificationItemInfo> CREATOR = new Creator<NotificationItemInfo>() {
        @Override
        public NotificationItemInfo createFromParcel(Parcel in) {
            return new NotificationItemInfo(in);
        }

        @Override
        public NotificationItemInfo[] newArray(int size) {
            return new NotificationItemInfo[size];
        }
    };
}
