/*
 * Handles alarm broadcasts, sorted by the int extra "model". Type 1 starts the screen lock when
 * the "clock_phone_states" preference is 0. Type 0 is an alarm firing: the "key" extra holds the
 * alarm id, negated for a snooze, and the model loaded through the DAO decides whether
 * AlarmClockDisplayActivity opens or the alarm is set again. Type 2 is a timer finishing: it
 * removes its notification, dismisses the floating lock and opens the display activity marked as a
 * timer.
 */
package clock.lock.screen.clocklocker.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.alarm.activity.AlarmClockDisplayActivity;
import clock.lock.screen.clocklocker.alarm.model.alarm_dao.AlarmModel;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.AlarmModelDao;

import java.util.Calendar;
import java.util.List;

import unnamed.AlarmScheduler;
import unnamed.ScreenLockManager;
import unnamed.DeviceInfo;
import unnamed.PermissionUtils;
import unnamed.SharedPrefsProvider;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Fetched once from the application's DAO session when the receiver is built; if that throws,
     * the field stays null.
     */
    private AlarmModelDao alarmModelDao;

    public AlarmReceiver() {
        try {
            alarmModelDao = AppApplication.getInstance().getDaoSession().getAlarmModelDao();
        } catch (Exception e) {

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("model", 0);
        if (type == 1) {
            if (SharedPrefsProvider.getGlobalSP(context).getInt("clock_phone_states", 0) == 0) {
                ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
            }
        } else if (type == 0) {
            // Long.MAX_VALUE is the default when the extra is missing; a negative key is a snooze,
            // so its notification is removed before the alarm is looked up.
            long key = intent.getLongExtra("key", Long.MAX_VALUE);

            // a negative key marks a snoozed alarm
            if (key < 0) {
                AlarmScheduler.getInstance(context).cancelNotification(context, key);
            }

            // A snoozed key maps back to its alarm id, e.g. key -12 loads alarm 12.
            long id = key < 0 ? Math.abs(key) : key;

            AlarmModel model = alarmModelDao.load(id);

            if (model != null && (model.isOpen() || key < 0)) {
                List<Integer> modelDay = model.getAlarmDate();
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                boolean isDismiss = false;
                // It rings when no days are set, today is listed, repeat is off, or the alarm was
                // snoozed. E.g. days [2, 4] with switchOn true on a Tuesday (3) fall through to
                // the reschedule branch.
                if (modelDay == null || modelDay.size() == 0 || modelDay.contains(day) || !model.isSwitch() || key < 0) {
                    // The floating lock is only asked to step aside when it is shown and overlay
                    // permission is granted; its answer is passed on as "isDismiss".
                    if (DeviceInfo.isShowFloatSL() && PermissionUtils.allowAlertWindowPermission(context)) {
                        AppApplication app = AppApplication.getInstance();
                        ScreenLockManager lockManager = ScreenLockManager.getInstance(app.getApplicationContext());
                        isDismiss = lockManager.dismissFromAlarm();
                    }
                    //show alarm window
                    Intent intentAlarm = new Intent(context, AlarmClockDisplayActivity.class);
                    intentAlarm.putExtra("data", model);
                    intentAlarm.putExtra("delay", key < 0);
                    intentAlarm.putExtra("isDismiss", isDismiss);
                    // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                    // with SINGLE_TOP reuses an existing display activity instead of stacking a
                    // new one.
                    intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intentAlarm);
                } else {
                    //reset
                    if (!modelDay.contains(day)) {
                        // Here modelDay is non-empty and lacks today, and switchOn is true, so
                        // startClock sets the same id, hour and minute again.
                        if (model.isSwitch()) {
                            //start this alarm reset
                            AlarmScheduler scheduler = AlarmScheduler.getInstance(context.getApplicationContext());
                            scheduler.startClock(model.getId(), model.getHour(), model.getMinute());
                        }
                    }
                }
            }
        } else if (type == 2) {
            long key = intent.getLongExtra("key", Long.MAX_VALUE);
            AlarmScheduler.getInstance(context).cancelNotification(context, key);
            if (DeviceInfo.isShowFloatSL() && PermissionUtils.allowAlertWindowPermission(context)) {
                AppApplication app = AppApplication.getInstance();
                ScreenLockManager lockManager = ScreenLockManager.getInstance(app.getApplicationContext());
                lockManager.dismiss();
            }
            //show alarm window
            Intent intentAlarm = new Intent(context, AlarmClockDisplayActivity.class);
            // No "data" model is attached on this path; "isFromTimer" tells the display activity
            // that a timer, not an alarm, finished.
            intentAlarm.putExtra("delay", -1);
            intentAlarm.putExtra("isFromTimer", true);
            intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentAlarm);
        }
    }
}
