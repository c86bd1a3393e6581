/*
 * Creates a new alarm or edits, disables or deletes an existing one, stores it through the alarm
 * DAO, and starts or stops it with AlarmScheduler. initParams reads the launching intent and fills
 * the working fields: time, weekdays, snooze type, ringtone and switch state. initView then builds
 * the pickers and weekday buttons from those fields, and refreshViews copies them into the views
 * and obtains the scheduler, so all of that must happen before saveAlarm or deleteAlarm runs.
 * Weekdays are kept as java.util.Calendar day constants and mapped onto seven buttons ordered
 * Monday to Sunday. Each save or delete puts the alarm id and a type code (1 insert, 2 update, 3
 * delete) into the launching intent, plus the model for saves, and returns it with result code 1.
 */
package clock.lock.screen.clocklocker.alarm.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.model.AlarmRingModel;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.view.WheelPicker;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;
import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AlarmScheduler;
import unnamed.CheckableItem;
import unnamed.ConfirmDialog;
import unnamed.DialogOkListener;
import unnamed.SnoozeSettingDialog;
import unnamed.FlurryStats;
import unnamed.ToastUtils;

/**
 * 添加闹钟界面
 */

public class AddAlarmActivity extends BaseActivity implements View.OnClickListener {

    private TextView snoozeTitleView, alarmTitleView;
    private EditText titleInput;
    /**
     * Seven weekday toggles in Monday-to-Sunday order; index i stands for Calendar day i + 2,
     * except index 6, which stands for Calendar.SUNDAY (1).
     */
    private List<CheckableItem> dayItems;
    private long alarmId;
    /**
     * alarmOn mirrors the on/off switch and decides whether weekdays are saved; isEdit is true
     * only when the activity was opened with the "from" extra equal to "item".
     */
    private boolean alarmOn, isEdit;
    private AlarmModel alarm;
    private View dateLayout;
    private int hour, minute;
    private AlarmModelDao alarmDao;
    private AlarmRingModel ringModel;
    private AlarmScheduler scheduler;
    /**
     * Calendar day constants to preselect; 1 through 7 means every day, since Calendar.SUNDAY is 1
     * and Calendar.SATURDAY is 7.
     */
    private List<Integer> alarmDates;
    /**
     * Alarm ringtone URIs mapped to their titles, filled once by loadRingtones; a repeated URI
     * keeps only one entry.
     */
    private HashMap<Uri, String> ringtones;
    private String ringtoneTitle;
    private Uri ringtoneUri;
    private final int initialType = 0;
    /**
     * 0, 1 or 2, shown as 5, 10 or 15 minutes by setSnoozeText and stored as the alarm type.
     */
    private int snoozeType;

    @Override
    public int bindLayout() {
        return R.layout.activity_add_alarm;
    }

    /**
     * 刷新
     */
    private void refreshViews() {
        // 初始化
        scheduler = AlarmScheduler.getInstance(getApplicationContext());
        // ringModel carries the current ringtone to the picker screen and is updated again when
        // that screen returns a choice.
        ringModel = new AlarmRingModel();
        ringModel.setTitle(ringtoneTitle);
        ringModel.setUri(ringtoneUri);
        alarmTitleView.setText(ringtoneTitle);
        titleInput.setText(alarm.getTitle());
        // With an empty list setSelectedDays returns early, so the buttons keep their current
        // drawables and colors.
        if (alarmDates != null) {
            int[] dates = new int[alarmDates.size()];
            for (int i = 0; i < alarmDates.size(); i++) {
                dates[i] = alarmDates.get(i);
            }
            setSelectedDays(dates);
        }
        setSnoozeText(snoozeTitleView, snoozeType);
    }

    /**
     * Flips one weekday toggle and repaints it: filled green with white text when checked, hollow
     * gray with gray text otherwise; the index follows dayItems order.
     */
    private void toggleDay(int index) {
        CheckableItem item = dayItems.get(index);
        item.setCheck(!item.isCheck());
        if (item.isCheck()) {
            item.getTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
            item.getTextView().setTextColor(getResources().getColor(R.color.white));
        } else {
            item.getTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_hollow_gray));
            item.getTextView().setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Hour strings are zero-padded ("07" for 7), and because both lists start at zero the selected
     * position is the value itself, so onWheelSelected(7) sets hour to 7.
     */
    private void setupTimePickers(View root) {
        WheelPicker hourPicker = (WheelPicker) root.findViewById(R.id.hour);
        WheelPicker minutePicker = (WheelPicker) root.findViewById(R.id.minute);
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else
                hours.add("" + i);
        }
        hourPicker.setData(hours);
        hourPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                hour = position;
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        minutePicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                minute = position;
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        // Applies the time prepared by initParams, so hour and minute must already be set when
        // initView calls this.
        hourPicker.setSelectedItemPosition(hour);
        minutePicker.setSelectedItemPosition(minute);
    }

    /**
     * Any type other than 0, 1 or 2 leaves the text unchanged.
     */
    private void setSnoozeText(TextView text, int type) {
        switch (type) {
            case 0:
                text.setText(getResources().getString(R.string.minute_5));
                break;
            case 1:
                text.setText(getResources().getString(R.string.minute_10));
                break;
            case 2:
                text.setText(getResources().getString(R.string.minute_15));
                break;
        }
    }

    /**
     * Rebuilds every toggle from a set of Calendar day constants; for example days {2, 4, 1}
     * checks Monday (index 0), Wednesday (index 2) and Sunday (index 6) and clears the rest.
     * Repeated days do no harm because they pass through a set.
     */
    private void setSelectedDays(int... days) {
        if (days.length == 0) {
            return;
        }

        Set<Integer> daySet = new HashSet<Integer>();

        for (int day : days) {
            daySet.add(day);
        }

        for (int i = 0; i < dayItems.size(); i++) {
            CheckableItem item = dayItems.get(i);
            TextView tv = item.getTextView();
            // Buttons 0 to 5 map to Calendar values 2 to 7 (MONDAY to SATURDAY); the last button
            // is Sunday, whose constant is 1 and cannot follow the i + 2 rule.
            if (i != 6) {
                item.setCheck(daySet.contains(i + 2));
                tv.setBackgroundDrawable(getResources().getDrawable(
                        daySet.contains(i + 2) ? R.drawable.circle_green : R.drawable.circle_hollow_gray));
                tv.setTextColor(getResources().getColor(daySet.contains(i + 2) ? R.color.white : R.color.gray));
            } else {
                item.setCheck(daySet.contains(Calendar.SUNDAY));
                tv.setBackgroundDrawable(getResources().getDrawable(
                        daySet.contains(Calendar.SUNDAY) ? R.drawable.circle_green : R.drawable.circle_hollow_gray));
                tv.setTextColor(getResources().getColor(daySet.contains(Calendar.SUNDAY) ? R.color.white : R.color.gray));
            }
        }
    }

    // 设置snooze
    private void showSnoozeDialog() {
        // The dialog opens on the current snoozeType and changes the field and label only when its
        // save callback fires.
        SnoozeSettingDialog snoozeSettingDialog = new SnoozeSettingDialog(AddAlarmActivity.this, R.style.MyDialog, snoozeType);
        snoozeSettingDialog.setListener(new SnoozeSettingDialog.OnSnoozeSaveListener() {
            @Override
            public void onClickDialogSave(int type) {
                snoozeType = type;
                setSnoozeText(snoozeTitleView, type);
            }
        });
        snoozeSettingDialog.show();
    }

    private void saveAlarm() {
        //alarm标题
        CharSequence titleInputText = titleInput.getText();
        CharSequence finalTitle = titleInputText;
        // An empty field falls back to the hint text as the title.
        if (titleInputText.length() == 0) {
            finalTitle = titleInput.getHint();
        }
        alarm.setTitle(finalTitle.toString());
        alarm.setHour(hour);
        alarm.setMinute(minute);
        // Every save marks the alarm open; the switch state is stored separately through
        // setSwitch.
        alarm.setOpen(true);
        alarm.setMusicTitle(ringtoneTitle);
        alarm.setMusicUri(ringtoneUri.toString());
        alarm.setType(snoozeType);
        // Sort key that orders alarms by time of day, e.g. 7:05 gives 7 * 100 + 5 = 705 and 23:59
        // gives 2359.
        alarm.setTimeSort((hour * 100  + minute));
        if (alarmOn) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < dayItems.size(); i++) {
                CheckableItem item = dayItems.get(i);
                if (item.isCheck()) {
                    // Inverse of setSelectedDays: the last toggle is stored as Calendar.SUNDAY,
                    // the others as index + 2.
                    if (i != dayItems.size() - 1) {
                        list.add(i + 2);
                    } else {
                        list.add(Calendar.SUNDAY);
                    }
                }
            }
            alarm.setAlarmDate(list);
            // Switched on with no day checked is saved as switched off, so a stored switch that is
            // on always comes with at least one day.
            if (list.size() == 0) {
                alarmOn = false;
            }
        }else {
            // A switched-off alarm is saved with an empty day list.
            alarm.setAlarmDate(new ArrayList<Integer>());
        }
        alarm.setSwitch(alarmOn);
        //判断是否属于编辑闹钟，如果属于编辑接口则调用update，否则调用insert
        if (isEdit) {
            alarmDao.update(alarm);
            //发送返回编辑数据
            Intent resultIntent = getIntent();
            if (resultIntent != null) {
                resultIntent.putExtra("id", alarmId);
                resultIntent.putExtra("data", alarm);
                resultIntent.putExtra("type", 2);
                setResult(1, resultIntent);
            }

        } else {
            alarmDao.insert(alarm);
            // For a new alarm the id is read from the model after insert, since initParams never
            // set alarmId on this path.
            alarmId = alarm.getId();
            //发送返回插入新数据
            Intent resultIntent = getIntent();
            if (resultIntent != null) {
                resultIntent.putExtra("id", alarmId);
                resultIntent.putExtra("data", alarm);
                resultIntent.putExtra("type", 1);
                setResult(1, resultIntent);
            }
        }
        //设置成功后开始跳转
        scheduler.startClock(alarmId, hour, minute);
        ToastUtils.showShort(getResources().getString(R.string.turn_on_alarm));
        finish();
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
        // Ringtones load first because both branches below look up titles in the map.
        loadRingtones();
        alarmDao = AppApplication.getInstance().getDaoSession().getAlarmModelDao();

        //判断是跳转新建还是编辑
        Intent bundleData = getIntent();
        // "item" selects edit mode with an AlarmModel parcel under "data"; any other value starts
        // a new alarm.
        String resultFrom = bundleData.getStringExtra("from");
        if (resultFrom.equals("item")) {
            alarm = bundleData.getParcelableExtra("data");
            alarmId = alarm.getId();
            hour = alarm.getHour();
            minute = alarm.getMinute();
            isEdit = true;
            snoozeType = alarm.getType();
            alarmOn = alarm.isSwitch();
            // Enabled alarms keep their stored days; a disabled one is shown with all seven days,
            // so switching it back on starts from a full week.
            if (alarmOn) {
                // 可用
                alarmDates = alarm.getAlarmDate();
            } else {
                alarmDates = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    alarmDates.add(i + 1);
                }
            }
            String uri = alarm.getMusicUri();
            // The stored ringtone is kept only if it is still among the device's alarm ringtones;
            // otherwise the first key the HashMap yields is used, which is not a fixed choice, and
            // an empty map leaves both fields unchanged.
            if (uri != null && ringtones.containsKey(Uri.parse(alarm.getMusicUri()))) {
                ringtoneUri = Uri.parse(alarm.getMusicUri());
                ringtoneTitle = alarm.getMusicTitle();
            } else {
                // 设置默认url
                for (Uri default_uri : ringtones.keySet()) {
                    ringtoneUri = default_uri;
                    ringtoneTitle = ringtones.get(ringtoneUri);
                    break;
                }
            }


        } else {
            Calendar calendar = Calendar.getInstance();
            // New alarms default to 30 minutes from now; Calendar rolls over the hour and day, so
            // 23:45 becomes 00:15.
            calendar.add(Calendar.MINUTE, 30);

            alarm = new AlarmModel();

            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            //设置为系统默认铃声
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            // If the system default alarm URI is null or not in the map, the lookup gives null and
            // the loop below takes the first ringtone in the map instead.
            ringtoneTitle = ringtones.get(ringtoneUri);
            if (null == ringtoneTitle) {
                //找不到系统默认
                for (Uri default_uri : ringtones.keySet()) {
                    ringtoneUri = default_uri;
                    ringtoneTitle = ringtones.get(ringtoneUri);
                    break;
                }
            }

            isEdit = false;
            alarmDates = new ArrayList<>();
            alarmOn = true;
            for (int i = 0; i < 7; i++) {
                alarmDates.add(i + 1);
            }
            // initialType 0 is the 5-minute snooze.
            snoozeType = initialType;
        }
    }

    /**
     * Builds the editor from the fields set in initParams: time pickers first, then the weekday
     * toggles in Monday-to-Sunday order, then refreshViews to copy title, ringtone, days and
     * snooze into the views.
     */
    @Override
    public void initView(View root) {
        dayItems = new ArrayList<CheckableItem>();

        setupTimePickers(root);

        titleInput = (EditText) root.findViewById(R.id.et_title);
        dateLayout = root.findViewById(R.id.date_layout);
        alarmTitleView = (TextView) root.findViewById(R.id.alarm_title);
        snoozeTitleView = (TextView) root.findViewById(R.id.snooze_title);
        TextView mondayView = (TextView) root.findViewById(R.id.date1);
        TextView tuesdayView = (TextView) root.findViewById(R.id.date2);
        TextView wednesdayView = (TextView) root.findViewById(R.id.date3);
        TextView thursdayView = (TextView) root.findViewById(R.id.date4);
        TextView fridayView = (TextView) root.findViewById(R.id.date5);
        TextView saturdayView = (TextView) root.findViewById(R.id.date6);
        TextView sundayView = (TextView) root.findViewById(R.id.date7);
        TextView header = (TextView) root.findViewById(R.id.tv_title);
        final TextView switcher = (TextView) root.findViewById(R.id.sw);
        View delBtn = root.findViewById(R.id.btn_delete);
        // The delete button is wired and shown only when editing an existing alarm.
        if (isEdit) {
            delBtn.setOnClickListener(this);
            delBtn.setVisibility(View.VISIBLE);
        } else {
            delBtn.setVisibility(View.GONE);
        }

        mondayView.setOnClickListener(this);
        tuesdayView.setOnClickListener(this);
        wednesdayView.setOnClickListener(this);
        thursdayView.setOnClickListener(this);
        fridayView.setOnClickListener(this);
        saturdayView.setOnClickListener(this);
        sundayView.setOnClickListener(this);

        root.findViewById(R.id.btn_save).setOnClickListener(this);
        root.findViewById(R.id.btn_alarm).setOnClickListener(this);
        root.findViewById(R.id.btn_snooze).setOnClickListener(this);
        root.findViewById(R.id.font_back).setOnClickListener(this);


        // Each toggle starts checked; refreshViews then repaints them from alarmDates.
        dayItems.add(new CheckableItem(true, mondayView));
        dayItems.add(new CheckableItem(true, tuesdayView));
        dayItems.add(new CheckableItem(true, wednesdayView));
        dayItems.add(new CheckableItem(true, thursdayView));
        dayItems.add(new CheckableItem(true, fridayView));
        dayItems.add(new CheckableItem(true, saturdayView));
        dayItems.add(new CheckableItem(true, sundayView));


        header.setText(isEdit ? getResources().getString(R.string.modify_the_alarm) : getResources().getString(R.string.new_alarm_clock));
        // The weekday row is visible only while the switch is on; the listener below keeps the two
        // in step on every tap.
        dateLayout.setVisibility(alarmOn ? View.VISIBLE : View.GONE);
        switcher.setBackgroundDrawable(getResources().getDrawable(alarmOn ? R.drawable.switch_on : R.drawable.switch_off));
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmOn = !alarmOn;
                switcher.setBackgroundDrawable(getResources().getDrawable(alarmOn ? R.drawable.switch_on : R.drawable.switch_off));
                dateLayout.setVisibility(alarmOn ? View.VISIBLE : View.GONE);
            }
        });

        refreshViews();
    }

    /**
     * Request code 0 is the ringtone picker opened by openRingtonePicker; the returned "uri" extra
     * is looked up in the same map to get its title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // 选择和赋值
            Uri uri = data.<Uri>getParcelableExtra("uri");
            String title = ringtones.get(uri);
            alarmTitleView.setText(title);
            ringtoneTitle = title;
            ringtoneUri = uri;
            ringModel.setTitle(ringtoneTitle);
            ringModel.setUri(ringtoneUri);
        }
    }

    /**
     * Routes clicks from the buttons wired in initView; date1 to date7 become toggle indexes 0 to
     * 6.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_back:
                finish();
                break;
            case R.id.btn_delete:
                deleteAlarm();
                break;
            case R.id.btn_save:
                saveAlarm();
                break;
            case R.id.date1:
                toggleDay(0);
                break;
            case R.id.date2:
                toggleDay(1);
                break;
            case R.id.date3:
                toggleDay(2);
                break;
            case R.id.date4:
                toggleDay(3);
                break;
            case R.id.date5:
                toggleDay(4);
                break;
            case R.id.date6:
                toggleDay(5);
                break;
            case R.id.date7:
                toggleDay(6);
                break;

            case R.id.btn_alarm:
                openRingtonePicker();
                break;
            case R.id.btn_snooze:
                showSnoozeDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Asks for confirmation first; on OK it cancels the scheduled alarm, deletes the row by key,
     * returns type 3 with the id, and closes. A null alarm does nothing.
     */
    private void deleteAlarm() {
        if (alarm != null) {
            ConfirmDialog dialog = new ConfirmDialog(this, R.style.MyDialog);
            dialog.setListener(new DialogOkListener() {
                @Override
                public void onClickDialogOk() {
                    scheduler.stopClock(alarmId);
                    alarmDao.deleteByKey(alarm.getId());
                    //发送返回数据
                    Intent delIntent = getIntent();
                    if (delIntent != null) {
                        delIntent.putExtra("id", alarmId);
                        delIntent.putExtra("type", 3);
                        setResult(1, delIntent);
                    }
                    finish();
                }
            });
            dialog.show();
        }
    }

    /*** 跳转闹钟音乐 */
    private void openRingtonePicker() {
        // Passes the whole ringtone map and the current selection as "data_last"; the result comes
        // back to onActivityResult with request code 0.
        Intent intent = new Intent();
        intent.setClass(this, AlarmRingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", ringtones);
        bundle.putParcelable("data_last", ringModel);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 加载闹钟铃声
     */
    private void loadRingtones() {
        // Each row's cursor position is used to fetch its URI, so every title is paired with the
        // URI of the same row; a null cursor leaves the map empty.
        ringtones = new HashMap<>();
        RingtoneManager manager = new RingtoneManager(this);
        // 自带闹钟铃声
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        while (cursor != null && cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            int position = cursor.getPosition();
            ringtones.put(manager.getRingtoneUri(position), title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a screen-shown event through FlurryStats on every resume, tagged by isEdit as
        // editing or creating.
        Map<String, String> params = new HashMap<>();
        params.put("type", isEdit ? "Edit Alarm" : "New Alarm");
        FlurryStats.logEvent("闹钟编辑页-展示", params);

    }
}
