/*
 * Shows the lock page inside a normal full-screen activity, as a two-page pager: page 0 is empty
 * and page 1 holds the lock view, and swiping to the empty page closes the activity. A receiver
 * registered in onCreate reacts to screen on/off, user-present and app-specific finish and
 * notification broadcasts by refreshing, pausing or closing the page. The lock view calls back
 * through the listener methods to open the timer, stopwatch or camera. Each of those launches
 * clears shouldDismissKeyguard before finishing, so onDestroy does not start
 * DismissKeyguardActivity. A static activeInstance lets ScreenLockAddView close this activity, and
 * this activity's onCreate closes that overlay variant in the same way.
 */
package clock.lock.screen.clocklocker.screenclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.clock.stopwatch.activity.StopwatchActivity;
import clock.lock.screen.clocklocker.clock.timer.TimerActivity;
import clock.lock.screen.clocklocker.screenclock.view.ClockBackgroundView;
import clock.lock.screen.clocklocker.view.CustomViewPager;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;

import unnamed.DeviceInfo;
import unnamed.DensityUtil;
import unnamed.EmptyView;
import unnamed.FlashlightHelper;
import unnamed.LockScreenManager;
import unnamed.LockScreenView;
import unnamed.ModeConstants;
import unnamed.RomUtils;
import unnamed.ScreenLockManager;
import unnamed.FlurryStats;
import unnamed.ThemeManager;
import unnamed.ViewListPagerAdapter;

public class ScreenLockActivity extends BaseActivity implements LockScreenView.LockScreenListener {

    /**
     * Created with the field, so the null check in onDestroy always passes; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    /**
     * Set in onCreate only when RomUtils reports a lock; only then does ACTION_USER_PRESENT close
     * this activity.
     */
    private boolean hasLock = false;
    private CustomViewPager viewPager;
    private LockScreenView adPage;
    private EmptyView clockPage;
    private ArrayList<View> pageViews;
    /**
     * Read in onDestroy: when true, destruction starts DismissKeyguardActivity. The not-unlock
     * broadcast and the shortcut launchers clear it so that the keyguard stays in place.
     */
    private boolean shouldDismissKeyguard = true;
    /**
     * Mirrors onPause/onResume so that a screen-on broadcast arriving while paused does not
     * restart the background; onResume starts it instead.
     */
    private boolean paused;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
     * newer instance created before an older one is destroyed stays reachable.
     */
    private static ScreenLockActivity activeInstance;

    /**
     * 注册屏幕状态监听
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("clock.lock.screen.clocklocker.action_finish_screen_lock");
        filter.addAction("clock.lock.screen.clocklocker.action_finish_screen_lock_not_unlock");
        filter.addAction("clock.lock.screen.clocklocker.ACTION_GET_NOTIFICATION_COMPLETE");
        // Highest priority, so for ordered broadcasts this receiver is among the first called.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenReceiver, filter);
    }

    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (ScreenLockActivity.this.adPage != null) {
                    ScreenLockActivity.this.adPage.startRefresh();
                    ScreenLockActivity.this.adPage.updateAD();
                }
                // The 800 ms delayed display is skipped while paused, because onResume issues the
                // same call when the activity returns.
                if (backgroundView != null && !paused) {
                    backgroundView.displayDelay(800);
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (ScreenLockActivity.this.adPage != null) {
                    ScreenLockActivity.this.adPage.stopRefresh();
                }
                if (backgroundView != null) {
                    backgroundView.pause();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // With no system lock the user-present event is ignored, so the lock page stays
                // until it is swiped or dismissed.
                if (hasLock) {
                    ScreenLockActivity.this.finishAll();
                }
            } else if (intent.getAction().equals("clock.lock.screen.clocklocker.ACTION_GET_NOTIFICATION_COMPLETE")) {
                // The lock view's own notification refresh runs only on KitKat and later, but the
                // manager refresh below runs on every version.
                if (ScreenLockActivity.this.adPage != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    adPage.refreshNotification();
                }
                ScreenLockManager.getInstance(context).refreshNotifications();
            } else if (intent.getAction().equals("clock.lock.screen.clocklocker.action_finish_screen_lock")) {
                ScreenLockActivity.this.finishAll();
            } else if (intent.getAction().equals("clock.lock.screen.clocklocker.action_finish_screen_lock_not_unlock")) {
                // Cleared before finishing, so that this close path leaves the system keyguard
                // shown.
                shouldDismissKeyguard = false;
                ScreenLockActivity.this.finishAll();
            }
        }
    }

    /**
     * Finishes whichever instance is current, unless it is already finishing;
     * ScreenLockAddView.onCreate calls this so that the two lock variants do not stack.
     */
    public static void finishItSelf() {
        if (activeInstance != null && !activeInstance.isFinishing()) {
            activeInstance.finish();
        }
    }

    private ClockBackgroundView backgroundView;

    @Override
    public int bindLayout() {
        return R.layout.screen_lock_viewpager_layout;
    }

    @Override
    public void initParams(Bundle parms) {
    }

    @Override
    public void initView(View v) {
        backgroundView = (ClockBackgroundView) v.findViewById(R.id.rootView);
        backgroundView.prepare(ThemeManager.getInstance().getTheme());

        // Pads the content by the navigation bar height so the lock page is not drawn under the
        // bar.
        if (DensityUtil.hasNavBar(this)) {
            findViewById(R.id.contentView).setPadding(0, 0, 0, DensityUtil.navBarHeight);
        }

        adPage = new LockScreenView(AppApplication.getInstance().getApplicationContext());
        adPage.setListener(this);
        clockPage = new EmptyView(AppApplication.getInstance().getApplicationContext());

        // Order matters: index 0 is the empty page and index 1 the lock view, so starting at item
        // 1 and finishing on selection of 0 turns a swipe to the empty page into an unlock.
        pageViews = new ArrayList<>();
        pageViews.add(clockPage.getRootView());
        pageViews.add(adPage.getRootView());
        v.findViewById(R.id.drop_down_bg).setAlpha(0);
        ScreenLockManager.getInstance(this).bindDrawer(v);
        viewPager = (CustomViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        viewPager.setCurrentItem(1, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ScreenLockActivity.this.finish();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onBackPressed() {//禁止后退键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        // Closes the overlay variant before this one is set up, so the two never stay open
        // together.
        ScreenLockAddView.finishItSelf();
        super.onCreate(savedInstanceState);
        DeviceInfo.setWindow(ScreenLockActivity.this);

        activeInstance = this;

        registerScreenReceiver();

        FlashlightHelper.getTorchController(AppApplication.getInstance().getApplicationContext());

        // If the lock check throws, hasLock stays false and user-present broadcasts are then
        // ignored.
        try {
            if (RomUtils.isHaveLock(this)) {
                hasLock = true;
            }
        } catch (Exception e) {
            //ignore
        }

        FlurryStats.sendFlurryScreenLockShow(this, "Activity");
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before destroyView so the lock view cannot call back into this
        // finishing activity.
        if (adPage != null) {
            adPage.setListener(null);
            adPage.destroyView(true);
            adPage = null;
        }
        if (clockPage != null) {
            clockPage = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        // Assumes initView ran; backgroundView is not null-checked here, nor in onPause and
        // onResume.
        backgroundView.dismiss();
        FlashlightHelper.destroyFlash();

        if (shouldDismissKeyguard) {
            DismissKeyguardActivity.startItselfFromService(getApplicationContext());
        }
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void changeBackgroundSound() {
        if (backgroundView != null) {
            backgroundView.changeSoundState();
        }
    }

    @Override
    public void startTimerActivity() {
        // Disables unlocking before launching the shortcut, then finishes without dismissing the
        // keyguard.
        ScreenLockManager.isUnlockEnabled = false;
        Intent intent = new Intent(this, TimerActivity.class);
        // NEW_TASK with CLEAR_TOP opens the target as its own task and drops any activities above
        // an existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_lock", true);
        intent.putExtra("from", ModeConstants.fromLock);
        startActivity(intent);
        shouldDismissKeyguard = false;
        ScreenLockActivity.this.finishAll();
    }

    @Override
    public void startStopwatchActivity() {
        ScreenLockManager.isUnlockEnabled = false;
        Intent intent = new Intent(this, StopwatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_lock", true);
        intent.putExtra("from", ModeConstants.fromLock);
        startActivity(intent);
        shouldDismissKeyguard = false;
        ScreenLockActivity.this.finishAll();
    }

    @Override
    public void startCamera() {
        ScreenLockManager.isUnlockEnabled = false;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        shouldDismissKeyguard = false;
        ScreenLockActivity.this.finishAll();
    }

    @Override
    public void stopViewPager(boolean scan) {
        // The lock view's flag goes straight to the pager's setScanScroll.
        viewPager.setScanScroll(scan);
    }

    @Override
    public void onFilpEnd(float startX, float endX) {

    }

    @Override
    public void dismiss() {
        this.finishAll();
    }

    /**
     * Every close path in this class goes through here; it is a plain finish.
     */
    public void finishAll() {
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        backgroundView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // When LockScreenManager reports the screen off, display is left to the later screen-on
        // broadcast.
        if (!LockScreenManager.isScreenOff) {
            backgroundView.displayDelay(800);
        }
    }
}
