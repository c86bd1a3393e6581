/*
 * Holds one stored alarm: time, week days, on/off and repeat flags, music, several indexes and
 * video ids, loaded from a DAO by its id. AlarmReceiver reads it when an alarm fires: open decides
 * whether it rings, alarmDate is compared with today's Calendar.DAY_OF_WEEK, and switchOn decides
 * between ringing and rescheduling. It can go into an Intent as a Parcelable, and its Parcel
 * constructor must read the fields in the order writeToParcel writes them. toString gives a
 * one-line text form with the days sorted.
 */
package clock.lock.screen.clocklocker.alarm.model.alarm_dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import unnamed.BaseModel;

public class AlarmModel extends BaseModel implements Parcelable {
    /**
     * Boxed so it can be null; it is parcelled with writeValue/readValue, which carry a null
     * through.
     */
    private Long id;
    private String title;
    private String content;
    private int minute;
    private int hour;
    /**
     * Entries are compared with Calendar.DAY_OF_WEEK values by AlarmReceiver, where a null or
     * empty list lets the alarm ring on any day.
     */
    private List<Integer> alarmDate;
    /**
     * AlarmReceiver lets the alarm ring only when this is true, unless the broadcast is a snooze
     * (negative key).
     */
    private boolean open;
    private int type;
    private int alarmIndex;
    private int unlockIndex;
    private int dismissIndex;
    private String musicUri;
    private String musicTitle;
    private int timeSort;
    /**
     * In AlarmReceiver, false makes the alarm ring whatever the day; true on a day not listed
     * makes it reschedule the alarm instead of ringing.
     */
    private boolean switchOn;
    private String videoId;
    private String videoPreviewId;

    public AlarmModel() {
    }

    public AlarmModel(Long id, String title, String content, int minute, int hour, List<Integer> alarmDate, boolean open, int type, int alarmIndex, int unlockIndex, int dismissIndex, String musicUri, String musicTitle, int timeSort, boolean switchOn, String videoId, String videoPreviewId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.minute = minute;
        this.hour = hour;
        this.alarmDate = alarmDate;
        this.open = open;
        this.type = type;
        this.alarmIndex = alarmIndex;
        this.unlockIndex = unlockIndex;
        this.dismissIndex = dismissIndex;
        this.musicUri = musicUri;
        this.musicTitle = musicTitle;
        this.timeSort = timeSort;
        this.switchOn = switchOn;
        this.videoId = videoId;
        this.videoPreviewId = videoPreviewId;
    }

    /**
     * Reads in exactly the write order of writeToParcel. alarmDate is always a new list here, so a
     * null list written out comes back empty, which AlarmReceiver treats the same as null.
     */
    protected AlarmModel(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        minute = in.readInt();
        hour = in.readInt();
        alarmDate = new ArrayList<Integer>();
        in.readList(alarmDate, Integer.class.getClassLoader());
        open = in.readByte() != 0;
        type = in.readInt();
        alarmIndex = in.readInt();
        unlockIndex = in.readInt();
        dismissIndex = in.readInt();
        musicUri = in.readString();
        musicTitle = in.readString();
        timeSort = in.readInt();
        switchOn = in.readByte() != 0;
        videoId = in.readString();
        videoPreviewId = in.readString();
    }

    public List<Integer> getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(List<Integer> alarmDate) {
        this.alarmDate = alarmDate;
    }

    public int getAlarmIndex() {
        return alarmIndex;
    }

    public void setAlarmIndex(int alarmIndex) {
        this.alarmIndex = alarmIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDismissIndex() {
        return dismissIndex;
    }

    public void setDismissIndex(int dismissIndex) {
        this.dismissIndex = dismissIndex;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * getIsOpen/setIsOpen and isOpen/setOpen use the same open field, so a write through either
     * pair is seen by both.
     */
    public boolean getIsOpen() {
        return this.open;
    }

    public void setIsOpen(boolean open) {
        this.open = open;
    }

    /**
     * getIsSwitch/setIsSwitch and isSwitch/setSwitch both use switchOn, so either pair can be
     * used.
     */
    public boolean getIsSwitch() {
        return this.switchOn;
    }

    public void setIsSwitch(boolean switchon) {
        this.switchOn = switchon;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public String getMusicUri() {
        return musicUri;
    }

    public void setMusicUri(String musicUri) {
        this.musicUri = musicUri;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isSwitch() {
        return switchOn;
    }

    public void setSwitch(boolean isSwitch) {
        this.switchOn = isSwitch;
    }

    public int getTimeSort() {
        return timeSort;
    }

    public void setTimeSort(int timeSort) {
        this.timeSort = timeSort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnlockIndex() {
        return unlockIndex;
    }

    public void setUnlockIndex(int unlockIndex) {
        this.unlockIndex = unlockIndex;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoPreviewId() {
        return videoPreviewId;
    }

    public void setVideoPreviewId(String videoPreviewId) {
        this.videoPreviewId = videoPreviewId;
    }

    @Override
    public String toString() {
        JSONArray jsonArray = new JSONArray();
        // The days are copied before sorting so that toString never reorders the model's own list;
        // a null list prints as [].
        ArrayList<Integer> dataArrays = new ArrayList<>();
        if (alarmDate != null) {
            dataArrays.addAll(alarmDate);
        }
        // Sorts in ascending order: [5, 2, 7] becomes [2, 5, 7] in the printed alarmData.
        Collections.sort(dataArrays, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return (o1 > o2) ? 1 : (o1 < o2) ? -1 : 0;
            }
        });
        try {
            for (Integer data : dataArrays) {
                jsonArray.put(data);
            }
        } catch (Exception ex) {

        }
        // Debug text only: id, switchOn and the separators after alarmIndex and musicTitle differ
        // from the other fields, so don't parse this string.
        return "title = " + title
                + ",content = " + content
                + ",minute = " + minute
                + ",hour = " + hour
                + ",alarmData = " + jsonArray.toString()
                + ",isOpen = " + open
                + ",type = " + type
                + ",alarmIndex" + alarmIndex
                + ",unlockIndex = " + unlockIndex
                + ",dismissIndex = " + dismissIndex
                + ",musicUri = " + musicUri
                + ",musicTitle" + musicTitle
                + ",timeSort = " + timeSort
                + ",videoId = " + videoId
                + ",videoPreviewId = " + videoPreviewId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Long id so that null survives the round trip; the booleans go
        // in as single bytes.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(minute);
        dest.writeInt(hour);
        dest.writeList(alarmDate);
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(alarmIndex);
        dest.writeInt(unlockIndex);
        dest.writeInt(dismissIndex);
        dest.writeString(musicUri);
        dest.writeString(musicTitle);
        dest.writeInt(timeSort);
        dest.writeByte((byte) (switchOn ? 1 : 0));
        dest.writeString(videoId);
        dest.writeString(videoPreviewId);
    }

    @SuppressWarnings("unused")
    public static final Creator<AlarmModel> CREATOR = new Creator<AlarmModel>() {
        @Override
        public AlarmModel createFromParcel(Parcel in) {
            return new AlarmModel(in);
        }

        @Override
        public AlarmModel[] newArray(int size) {
            return new AlarmModel[size];
        }
    };
}
