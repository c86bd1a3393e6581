/*
 * Settings screen for the bedside feature, which is an enabled flag plus a start–end time window
 * stored in the lock shared preferences. onCreate loads those values before building the views
 * that display them. Clicking the bedside row flips the flag and schedules or cancels its alarms
 * through AlarmScheduler. Clicking the time row opens a picker that saves a new window and
 * reschedules. On destroy the final state is reported through FlurryStats. The preference keys and
 * the defaults "23:00", "07:00" and true are repeated at each read and must stay in step.
 */
package clock.lock.screen.clocklocker.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import clock.lock.screen.clocklocker.base.BaseActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.AlarmScheduler;
import unnamed.FlurryStats;
import unnamed.RequestCodes;
import unnamed.SharedPrefsProvider;
import unnamed.TimeUtils;
import unnamed.TimePickerDialog;

public class ClockSettingsActivity extends BaseActivity {
    private boolean bedsideEnabled;//默认开启
    private CheckBox bedsideCheckBox;
    private View dndLayout;
    private TextView dndTitleText;
    private TextView dndContentText;
    private TextView dndTimeText;
    private String startTime ;
    private String endTime ;

    private void loadBedsideSettings() {
        startTime = SharedPrefsProvider.getLockSP(this).getString("start_time_bedside_smartlock","23:00");
        endTime = SharedPrefsProvider.getLockSP(this).getString("end_time_bedside_smartlock","07:00");
        this.bedsideEnabled = SharedPrefsProvider.getLockSP(this).getBoolean("open_bedside_smartlock",true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_clock_settings;
    }

    @Override
    public void initView(View view) {

    }

    /**
     * Greys out the time-window row and blocks its clicks while the feature is off, so the window
     * can only be edited when it is on.
     */
    private void updateDndStyle(boolean enable) {
        if (enable) {
            this.dndTitleText.setTextColor(getResources().getColor(R.color.text_normal_color));
            this.dndContentText.setTextColor(getResources().getColor(R.color.text_light_color));
            this.dndLayout.setEnabled(true);
        } else {
            this.dndTitleText.setTextColor(getResources().getColor(R.color.text_disable_color));
            this.dndContentText.setTextColor(getResources().getColor(R.color.text_disable_color));
            this.dndLayout.setEnabled(false);
        }
    }

    private void initViews() {
        this.dndLayout = findViewById(R.id.dnd_layout);
        this.dndLayout.setOnClickListener(this);
        this.dndTitleText = (TextView) findViewById(R.id.dnd_title);
        this.dndContentText = (TextView) findViewById(R.id.dnd_content);
        this.dndTimeText = (TextView) findViewById(R.id.dnd_content);
        // Shows the window as "start - end", e.g. "23:00 - 07:00" with the defaults.
        this.dndTimeText.setText(startTime + " - " + endTime);
        findViewById(R.id.bedside_setting_layout).setOnClickListener(this);
        this.bedsideCheckBox = (CheckBox) findViewById(R.id.checkbox);
        // The checkbox is set from the stored flag rather than being clicked directly. The
        // enclosing row's click handler toggles it.
        this.bedsideCheckBox.setChecked(bedsideEnabled);
        updateDndStyle(bedsideEnabled);

        this.findViewById(R.id.font_back).setOnClickListener(this);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.font_back:
                onBackPressed();
                break;
            case R.id.bedside_setting_layout:
                // checked is the state before the toggle, so true means the user is turning the
                // feature off.
                boolean checked = this.bedsideCheckBox.isChecked();
                this.bedsideCheckBox.setChecked(!checked);
                if (checked) {
                    SharedPrefsProvider.getLockSP(this).putBoolean("open_bedside_smartlock", false);
                    // Only the start alarm's request code is passed when stopping.
                    AlarmScheduler.getInstance(getApplicationContext()).stopBeSide(RequestCodes.RequestBedsideStart.id);
                }else{
                    SharedPrefsProvider.getLockSP(this).putBoolean("open_bedside_smartlock", true);
                    // Turning the feature on re-reads both times from preferences and schedules
                    // the start and end alarms from them.
                    AlarmScheduler.getInstance(getApplicationContext()).startBeSide(RequestCodes.RequestBedsideStart.id,
                            TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(getApplicationContext()).getString("start_time_bedside_smartlock", "23:00")));
                    AlarmScheduler.getInstance(getApplicationContext()).startBedsideFlurry(RequestCodes.RequestBedsideEnd.id,
                            TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(getApplicationContext()).getString("end_time_bedside_smartlock", "07:00")));
                }
                // !checked is the new state, keeping the time row's enabled look in line with the
                // checkbox.
                updateDndStyle(!checked);
                break;
            case R.id.dnd_layout:
                showTimePicker();
                break;
        }
    }

    private void showTimePicker() {
        // The dialog opens on the current window, which onSelect overwrites when a new one is
        // picked.
        TimePickerDialog timePicker = new TimePickerDialog(this,this.startTime,this.endTime);
        timePicker.setListener(new TimePickerDialog.OnTimeSelectListener() {
            @Override
            public void onSelect(String start, String end) {
                startTime = start;
                endTime = end;
                dndTimeText.setText(startTime + " - " + endTime);
                // The new times are stored before the scheduling below, because the later calls
                // read them back from preferences.
                SharedPrefsProvider.getLockSP(ClockSettingsActivity.this).putString("start_time_bedside_smartlock",startTime);
                SharedPrefsProvider.getLockSP(ClockSettingsActivity.this).putString("end_time_bedside_smartlock",endTime);

                // The start alarm here is scheduled only when the stored flag is on.
                if (SharedPrefsProvider.getLockSP(getApplicationContext()).getBoolean("open_bedside_smartlock", true)) {
                    AlarmScheduler.getInstance(getApplicationContext()).startBeSide(RequestCodes.RequestBedsideStart.id, TimeUtils.getLongTimeFormHHmm(startTime));//开启床头功能
                }
                // These two calls schedule the start and end alarms from the just-stored times
                // without checking the flag.
                AlarmScheduler.getInstance(getApplicationContext()).startBeSide(RequestCodes.RequestBedsideStart.id, TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(getApplicationContext()).getString("start_time_bedside_smartlock", "23:00")));
                AlarmScheduler.getInstance(getApplicationContext()).startBedsideFlurry(RequestCodes.RequestBedsideEnd.id, TimeUtils.getLongTimeFormHHmm(SharedPrefsProvider.getLockSP(getApplicationContext()).getString("end_time_bedside_smartlock", "07:00")));
            }
        });
        // Tapping outside does not dismiss the dialog, so it closes only through its own controls.
        timePicker.setCanceledOnTouchOutside(false);
        timePicker.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads startTime, endTime and bedsideEnabled to fill the
        // views.
        loadBedsideSettings();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // When opened with the from_screen_lock extra, back starts MainActivity in a fresh task
        // that clears the current one instead of the default back behaviour.
        if(getIntent() != null && getIntent().getBooleanExtra("from_screen_lock",false)){
            Intent intent = new Intent(ClockSettingsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is re-read from preferences because the row click writes it there. The report
        // label joins the times, e.g. "23:00_07:00".
        this.bedsideEnabled = SharedPrefsProvider.getLockSP(this).getBoolean("open_bedside_smartlock", true);
        if (this.bedsideEnabled) {
               FlurryStats.sendBedsideSetting( this.startTime+"_"+this.endTime, "on" );
        } else {
            FlurryStats.sendBedsideSetting( this.startTime+"_"+this.endTime, "off" );
        }
    }
}
