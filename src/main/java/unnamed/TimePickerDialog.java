/*
 * Holds the two times as "HH:mm" strings until onCreate, where they become wheel positions. The
 * four wheels sit in one array as start hour, start minute, end hour and end minute, so each even
 * index is an hour and the next index its minute. On OK, timeOf reads each pair back into a
 * string.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import clock.lock.screen.clocklocker.view.WheelPicker;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a start and an end time ("HH:mm") on hour and minute wheels. The times reach the listener
 * only when OK is pressed.
 */
public class TimePickerDialog extends AlertDialog implements View.OnClickListener {
    private String startTime;
    private String endTime;
    private WheelPicker[] pickers;
    private OnTimeSelectListener listener;

    public TimePickerDialog(Context context, String startTime, String endTime) {
        super(context, R.style.MyDialog);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_time_picker);
        pickers = new WheelPicker[]{(WheelPicker) findViewById(R.id.start_hour), (WheelPicker) findViewById(R.id.start_minute),
                (WheelPicker) findViewById(R.id.end_hour), (WheelPicker) findViewById(R.id.end_minute)};
        // Parsed in the same order as pickers, so values[i] is the starting position of wheel i.
        int[] values = {TimeUtils.getHourFromString(startTime), TimeUtils.getMinuteFromString(startTime),
                TimeUtils.getHourFromString(endTime), TimeUtils.getMinuteFromString(endTime)};
        for (int i = 0; i < pickers.length; i++) {
            List<String> items = new ArrayList<>();
            // Even indexes get 24 items and odd ones 60, each zero-padded, so an hour of 7 selects
            // item "07".
            for (int j = 0; j < (i % 2 == 0 ? 24 : 60); j++) {
                items.add(String.format(Locale.ENGLISH, "%02d", j));
            }
            pickers[i].setData(items);
            pickers[i].setSelectedItemPosition(values[i]);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok && listener != null) {
            // Indexes 0 and 2 are the two hour wheels; timeOf pairs each with the minute wheel
            // right after it.
            listener.onSelect(timeOf(0), timeOf(2));
        }
        dismiss();
    }

    // Item positions are the values: the hour wheel holds 00 to 23, the minute wheel 00 to 59.
    private String timeOf(int hourIndex) {
        return String.format(Locale.ENGLISH, "%02d:%02d", pickers[hourIndex].getCurrentItemPosition(), pickers[hourIndex + 1].getCurrentItemPosition());
    }

    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectListener {
        void onSelect(String start, String end);
    }
}
