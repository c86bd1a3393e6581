/*
 * Hosts the alarm list fragment and passes it the added, updated or deleted alarm that an editing
 * screen reports back. The "from" extra decides whether Back closes this screen normally or
 * returns to MainActivity.
 */
package clock.lock.screen.clocklocker.alarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;
import clock.lock.screen.clocklocker.base.BaseFragmentActivity;
import clock.lock.screen.clocklocker.main.MainActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.AlarmListFragment;
import unnamed.ModeConstants;
import unnamed.FlurryStats;
import android.support.v4.app.FragmentTransaction;

public class AlarmListActivity extends BaseFragmentActivity {

    /**
     * Created and attached in onCreate; onActivityResult depends on it being set.
     */
    private AlarmListFragment alarmListFragment;
    /**
     * Compared with ModeConstants.fromLock in onBackPressed.
     */
    private int launchSource;

    /**
     * Replaces whatever occupies the content area with a new list fragment each time it runs.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        alarmListFragment = new AlarmListFragment();
        fragmentTransaction.replace(R.id.fragment_content, alarmListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_alarm_list;
    }

    @Override
    public void initParams(Bundle bundle) {
        // Without a "from" extra the source is fromApp.
        launchSource = getIntent().getIntExtra("from", ModeConstants.fromApp);
    }

    @Override
    public void initView(View rootView) {
        findViewById(R.id.font_back).setOnClickListener(this);
    }

    // type 1: added, 2: updated, 3: deleted
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 carries a change; the extra "type" says which kind, and other result
        // codes are ignored.
        switch (resultCode) {
            case 1:
                final int type = data.getIntExtra("type", 0);
                switch (type) {
                    case 1:
                        long id = data.getLongExtra("id", -1L);
                        // An id of -1 means the "id" extra was absent, so nothing is forwarded.
                        if (id >= 0L) {
                            AlarmModel alarmModel = data.getParcelableExtra("data");
                            alarmListFragment.notifyAlarmListFragment(id, alarmModel);
                        }
                        break;
                    case 2:
                        long id2 = data.getLongExtra("id", -1L);
                        if (id2 >= 0L) {
                            AlarmModel alarmModel = data.getParcelableExtra("data");
                            alarmListFragment.notifyAlarmListFragmentOfUpdate(id2, alarmModel);
                        }
                        break;
                    case 3:
                        long id3 = data.getLongExtra("id", -1L);
                        if (id3 >= 0L) {
                            alarmListFragment.notifyAlarmListFragmentOfDelete(id3);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the lock screen, Back returns to MainActivity, clearing the activities above
        // it, instead of just closing this one.
        if (launchSource == ModeConstants.fromLock) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The base handler runs first, then the back icon uses the same routing as the hardware Back
     * key.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.font_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryStats.logEvent("闹钟列表页-展示");
    }


}
