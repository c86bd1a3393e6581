/*
 * Parcelable holder of one ringtone's title and Uri plus a click flag marking the selected row.
 * AlarmRingActivity builds a model for each map entry and gets the last choice back as a
 * "data_last" parcel; writeToParcel and the Parcel constructor use the same field order.
 */
package clock.lock.screen.clocklocker.alarm.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AlarmRingModel implements Parcelable {

    private String title;
    private Uri uri;
    private boolean click;

    /**
     * Must read title, Uri and the click byte in the order writeToParcel writes them, or the
     * fields shift.
     */
    protected AlarmRingModel(Parcel in) {
        title = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        click = in.readByte() != 0;
    }

    public AlarmRingModel() {

    }

    public static final Creator<AlarmRingModel> CREATOR = new Creator<AlarmRingModel>() {
        @Override
        public AlarmRingModel createFromParcel(Parcel in) {
            return new AlarmRingModel(in);
        }

        @Override
        public AlarmRingModel[] newArray(int size) {
            return new AlarmRingModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeParcelable(uri, i);
        // The boolean goes in as one byte, 1 or 0, which the Parcel constructor turns back with !=
        // 0.
        parcel.writeByte((byte) (click ? 1 : 0));
    }
}
