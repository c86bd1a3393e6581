/*
 * Shows the same lock page as a system window added through WindowManager, on top of an activity
 * whose own layout is empty and whose theme is transparent. initView builds the overlay once and
 * adds it with parameters that let it show over the keyguard. finishAll finishes the activity at
 * once and removes the overlay 500 ms later, and onDestroy also removes it if it is still
 * attached. A broadcast receiver and a phone call-state listener drive refreshing, pausing and
 * closing; an incoming ringing call closes the lock. As in ScreenLockActivity, shortcut launches
 * clear shouldDismissKeyguard, and each variant's onCreate finishes the other through its static
 * activeInstance.
 */
package clock.lock.screen.clocklocker.screenclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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
import unnamed.LockScreenView;
import unnamed.ModeConstants;
import unnamed.ScreenLockManager;
import unnamed.ThemeManager;
import unnamed.ViewListPagerAdapter;

public class ScreenLockAddView extends BaseActivity implements LockScreenView.LockScreenListener {

    private CustomViewPager viewPager;
    /**
     * Root of the inflated lock layout; it lives in the window manager, not in the activity's
     * content. It is null before creation and after removal.
     */
    private ViewGroup overlayView;
    private LockScreenView adPage;
    private EmptyView clockPage;
    private ArrayList<View> pageViews;
    /**
     * Assigned in showOverlay and nulled after removal; the delayed task in finishAll and
     * onDestroy both test it before removing the overlay.
     */
    private WindowManager windowManager = null;
    private boolean shouldDismissKeyguard = true;

    private AddViewScreenReceiver screenReceiver = new AddViewScreenReceiver();

    private static ScreenLockAddView activeInstance;
    /**
     * Registered in initParams and unregistered in onDestroy with LISTEN_NONE.
     */
    private CallStateListener callStateListener;

    public static void finishItSelf() {
        if (activeInstance != null && !activeInstance.isFinishing()) {
            activeInstance.finish();
        }
    }

    private ViewGroup createOverlayView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the layout becomes its own window instead of joining
        // the activity's hierarchy.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.screen_lock_viewpager_layout, null);

        backgroundView = (ClockBackgroundView) layout.findViewById(R.id.rootView);
        backgroundView.prepare(ThemeManager.getInstance().getTheme());
        ScreenLockManager.getInstance(context).bindDrawer(layout);

        adPage = new LockScreenView(AppApplication.getInstance().getApplicationContext());
        adPage.setListener(this);
        clockPage = new EmptyView(AppApplication.getInstance().getApplicationContext());

        // Page 0 is empty and page 1 is the lock view; the pager starts on 1, and selecting 0
        // closes the lock.
        pageViews = new ArrayList<>();
        pageViews.add(clockPage.getRootView());
        pageViews.add(adPage.getRootView());
        viewPager = (CustomViewPager) layout.findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        viewPager.setCurrentItem(1, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Goes through finishAll instead of finish so that removal of the overlay
                    // window is scheduled.
                    ScreenLockAddView.this.finishAll();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return layout;
    }

    private void showOverlay() {
        try {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The view is built only once. A reused view is removed first if it is still attached,
            // because adding an attached view to the window manager throws.
            if (overlayView == null) {
                overlayView = createOverlayView(ScreenLockAddView.this);
            } else {
                if (overlayView.getParent() != null) {
                    windowManager.removeView(overlayView);
                }
            }
            // The window is not added for an activity that is already finishing, which would leave
            // an overlay with no activity behind it.
            if (!isFinishing()) {
                windowManager.addView(overlayView, buildLayoutParams());
            }
        } catch (final Exception e) {
            //ignore
        }
    }

    /**
     * 注册屏幕状态监听
     */
    private void registerScreenReceiver() {
        // Unlike ScreenLockActivity, there is no not-unlock finish action. The receiver has no
        // branch for ACTION_USER_PRESENT, so that action is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("clock.lock.screen.clocklocker.action_finish_screen_lock");
        filter.addAction("clock.lock.screen.clocklocker.ACTION_GET_NOTIFICATION_COMPLETE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenReceiver, filter);
    }

    class AddViewScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (ScreenLockAddView.this.adPage != null) {
                    ScreenLockAddView.this.adPage.startRefresh();
                }
                if (backgroundView != null) {
                    // Resumes the background at once, with no delay and no check on the pause
                    // state.
                    backgroundView.display();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (ScreenLockAddView.this.adPage != null) {
                    ScreenLockAddView.this.adPage.stopRefresh();
                }
                if (backgroundView != null) {
                    backgroundView.pause();
                }
            } else if (intent.getAction().equals("clock.lock.screen.clocklocker.action_finish_screen_lock")) {
                ScreenLockAddView.this.finishAll();
            } else if (intent.getAction().equals("clock.lock.screen.clocklocker.ACTION_GET_NOTIFICATION_COMPLETE") && adPage != null) {
                adPage.refreshNotification();
                ScreenLockManager.getInstance(context).refreshNotifications();
            }
        }
    }

    private ClockBackgroundView backgroundView;

    @Override
    public int bindLayout() {
        // An empty layout; everything visible is in the overlay window.
        return R.layout.empty_layout;
    }

    @Override
    public void initParams(Bundle parms) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    public void initView(View v) {
        showOverlay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        // The transparent theme keeps the empty activity from covering what lies behind the
        // overlay.
        setTheme(R.style.Transparent);

        // Closes the full-screen variant so only this overlay remains.
        ScreenLockActivity.finishItSelf();
        super.onCreate(savedInstanceState);
        DeviceInfo.setWindow(ScreenLockAddView.this);

        activeInstance = this;

        registerScreenReceiver();

        FlashlightHelper.getTorchController(AppApplication.getInstance().getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        if (adPage != null) {
            adPage.setListener(null);
            adPage.destroyView();
            adPage = null;
        }
        if (clockPage != null) {
            clockPage = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Removes the overlay here too, in case the activity is destroyed before the delayed
        // removal in finishAll runs; removeViewImmediate detaches it synchronously.
        try {
            if (windowManager != null && overlayView != null) {
                if (overlayView.getParent() != null) {
                    windowManager.removeViewImmediate(overlayView);
                }
            }
            overlayView = null;
            windowManager = null;
        } catch (Exception e) {
            //ignore
        }
        // Assumes the overlay was built; backgroundView is set only in createOverlayView.
        backgroundView.dismiss();
        FlashlightHelper.destroyFlash();

        if (shouldDismissKeyguard) {
            DismissKeyguardActivity.startItselfFromService(getApplicationContext());
        }

        if (activeInstance == this) {
            activeInstance = null;
        }
        // Cleared only here; ScreenLockActivity never resets this flag.
        ScreenLockManager.isShowing = false;
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        this.finishAll();
    }

    @Override
    public void stopViewPager(boolean scan) {
        viewPager.setScanScroll(scan);
    }

    @Override
    public void onFilpEnd(float startX, float endX) {
    }

    @Override
    public void changeBackgroundSound() {
        if (backgroundView != null) {
            backgroundView.changeSoundState();
        }
    }

    @Override
    public void startTimerActivity() {
        // The timer and stopwatch are told they were opened from the lock; the camera launch below
        // carries no extras.
        startFromLock(new Intent(this, TimerActivity.class).putExtra("from_lock", true).putExtra("from", ModeConstants.fromLock));
    }

    @Override
    public void startStopwatchActivity() {
        startFromLock(new Intent(this, StopwatchActivity.class).putExtra("from_lock", true).putExtra("from", ModeConstants.fromLock));
    }

    @Override
    public void startCamera() {
        startFromLock(new Intent(this, CameraActivity.class));
    }

    /**
     * Opens a shortcut as a new task and closes the lock, leaving the keyguard in place.
     */
    private void startFromLock(Intent intent) {
        // Disables unlocking, opens the target in its own task, and keeps the keyguard by clearing
        // shouldDismissKeyguard before finishing.
        ScreenLockManager.isUnlockEnabled = false;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        shouldDismissKeyguard = false;
        finishAll();
    }

    @Override
    public void onBackPressed() {//禁止后退键
    }

    public void finishAll() {
        // The handler binds to the calling thread's looper. Removal runs 500 ms after finish, and
        // if onDestroy has already removed the view and nulled the fields, the task does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (windowManager != null && overlayView != null) {
                        if (overlayView.getParent() != null) {
                            windowManager.removeViewImmediate(overlayView);
                        }
                    }
                    overlayView = null;
                    windowManager = null;
                } catch (Exception e) {
                    //ignore
                }
            }
        }, 500);
        // The activity finishes immediately; only the window removal is delayed.
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the background while the activity is paused; onResume restarts it with display().
        backgroundView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        backgroundView.display();
    }

    private WindowManager.LayoutParams buildLayoutParams() {
        // A result of -1 leaves the default window type in place.
        final int windowsParamType = DensityUtil.getWindowsType(this);
        final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        if (windowsParamType != -1) {
            mLayoutParams.type = windowsParamType;
        }
        mLayoutParams.format = PixelFormat.TRANSPARENT;
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mLayoutParams.width = DensityUtil.screenWidth;
        // The width comes from DensityUtil's screen width and the height from getPhoneHeight, so
        // the overlay covers the reported screen from the top.
        mLayoutParams.height = DensityUtil.getPhoneHeight(this);
        mLayoutParams.gravity = Gravity.TOP;
        // SHOW_WHEN_LOCKED and DISMISS_KEYGUARD place the window over the keyguard; the
        // translucent bars and LAYOUT_NO_LIMITS let it extend under the system bars.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        return mLayoutParams;
    }

    final class CallStateListener extends PhoneStateListener {

        /**
         * The private constructor limits creation to this activity, which makes one in initParams.
         */
        private CallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // A ringing call closes the lock so the call screen is not covered. An
                // IllegalStateException from finishing is printed and ignored, and other call
                // states do nothing.
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        ScreenLockAddView.this.finishAll();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }

    }

}
