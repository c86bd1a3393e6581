package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import clock.lock.screen.clocklocker.screenclock.activity.ScreenLockActivity;
import clock.lock.screen.clocklocker.screenclock.activity.ScreenLockAddView;
import clock.lock.screen.clocklocker.screenclock.view.MyRecyclerView;
import clock.lock.screen.clocklocker.screenclock.view.SlidingDrawerLayout;
import clock.lock.screen.clocklocker.screenclock.view.statusbar.StatusBarView;
import clock.lock.screen.clocklocker.service.NotificationMonitorService;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows and takes down the lock screen: the overlay lock window (ScreenLockAddView) when floating
 * windows are allowed, the ScreenLockActivity otherwise. isShowing is true while the overlay is up.
 */
public class ScreenLockManager {
    public static boolean isShowing = false;
    /**
     * True while ad activities started over the locked keyguard must take the lock down first and
     * wait for the unlock; the timer, stopwatch and camera shortcuts clear it.
     */
    public static boolean isUnlockEnabled = true;
    private static ScreenLockManager instance;
    private Context context;
    private StatusBarView statusBar;
    private final List<NotificationItem> drawerNotifications = new ArrayList<>();
    private NotificationAdapter drawerAdapter;

    private ScreenLockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenLockManager(context);
        }
        return instance;
    }

    public static void startScreenLock(Context context) {
        isUnlockEnabled = true;
        isShowing = DeviceInfo.isShowFloatSL() && PermissionUtils.allowAlertWindowPermission(context);
        Intent intent = new Intent(context, isShowing ? ScreenLockAddView.class : ScreenLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the lock screen; the lock activities dismiss the keyguard as they close.
     */
    public void dismiss() {
        isShowing = false;
        context.sendBroadcast(new Intent("clock.lock.screen.clocklocker.action_finish_screen_lock"));
    }

    /**
     * Takes the overlay lock down for a ringing alarm; true if it was showing, so the alarm
     * screen brings it back afterwards.
     */
    public boolean dismissFromAlarm() {
        boolean wasShowing = isShowing;
        if (wasShowing) {
            dismiss();
        }
        return wasShowing;
    }

    /**
     * Takes the overlay down so the camera app started over the keyguard is seen.
     */
    public void startCameraDismissView() {
        dismiss();
    }

    /**
     * Joins the pull-down drawer of a lock window (screen_lock_viewpager_layout): the page behind
     * dims as the drawer comes down, its status row shows the battery and the time, and its list
     * the active notifications (swipe deletes one, a tap opens it).
     */
    public void bindDrawer(View lockLayout) {
        final View dropDownBackground = lockLayout.findViewById(R.id.drop_down_bg);
        final SlidingDrawerLayout drawer = (SlidingDrawerLayout) lockLayout.findViewById(R.id.drop_down_drawer);
        drawer.setOpenChangeListener(new SlidingDrawerLayout.DrawerListener() {
            @Override
            public void showHigh(float y) {
                // y runs from minus the drawer's height (closed) to 0 (open)
                dropDownBackground.setAlpha(1 + y / drawer.getHeight());
            }

            @Override
            public void openDrawer() {
            }

            @Override
            public void closeDrawer() {
            }

            @Override
            public void touchDrawer() {
            }

            @Override
            public void guideFinish() {
            }
        });
        statusBar = (StatusBarView) lockLayout.findViewById(R.id.drop_status_bar);
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            statusBar.refreshBattery(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                    battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
        }
        MyRecyclerView notificationList = (MyRecyclerView) drawer.findViewById(R.id.notificationList);
        notificationList.setLayoutManager(new LinearLayoutManager(context));
        drawerAdapter = new NotificationAdapter(drawerNotifications, context);
        drawerAdapter.setItemListener(new NotificationAdapter.OnItemActionListener() {
            @Override
            public void onClickItem(int adapterPosition) {
                NotificationItem item = drawerNotifications.get(adapterPosition);
                if (item.isSettings()) {
                    LockNotificationAdapter.openNotificationSettings(context);
                } else {
                    dismiss();
                    NotificationUtils.startApp(item, context);
                }
            }

            @Override
            public void onDeleteItem(NotificationItem item, int index) {
                drawerAdapter.notifyItemRemoved(index);
                NotificationUtils.deleteNotification(item.getNotification(), context);
            }
        });
        notificationList.setAdapter(drawerAdapter);
        new ItemTouchHelper(new SwipeDismissCallback(drawerAdapter)).attachToRecyclerView(notificationList);
        refreshNotifications();
    }

    /**
     * The drawer's rows: the active notifications, or the settings row while access is off.
     */
    public void refreshNotifications() {
        drawerNotifications.clear();
        if (NotificationListenerUtils.isNotificationEnabled(context)) {
            for (StatusBarNotification notification : NotificationMonitorService.activeNotifications) {
                drawerNotifications.add(LockScreenView.toNotificationItem(notification));
            }
        } else {
            NotificationItem settings = new NotificationItem();
            settings.setIsSettings(true);
            settings.setType(1);
            drawerNotifications.add(settings);
        }
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    public void refreshTime() {
        if (statusBar != null) {
            statusBar.refreshTime();
        }
    }
}
