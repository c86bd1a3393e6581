/*
 * Hosts the camera launch from the lock screen: onCreate shows the window over the keyguard and
 * registers a Home receiver and the EventBus, and the first onResume starts the camera. Leaving
 * for the camera app pauses this activity; a delayed check then shows the camera dismiss view if
 * the lock screen is up. The next onResume finishes it. On destroy the lock screen is restarted
 * unless a CameraOpenedEvent already closed it.
 */
package clock.lock.screen.clocklocker.screenclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.base.BaseActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.CameraOpenedEvent;
import unnamed.ScreenLockManager;
import unnamed.CameraLauncher;
import unnamed.DeviceInfo;

public class CameraActivity extends BaseActivity {
    private HomePressedReceiverFrom homeReceiver = null;
    /**
     * Distinguishes the first resume, which launches the camera, from the return from the camera,
     * which finishes.
     */
    private boolean paused = false;
    /**
     * Set by the bus event so onDestroy skips restarting the lock screen.
     */
    private boolean cameraClosed = false;

    public CameraActivity() {
    }

    private void unregisterHomeReceiver(Context context) {
        if (homeReceiver != null) {
            try {
                context.unregisterReceiver(homeReceiver);
                this.homeReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_camera_blank;
    }

    @Override
    public void initParams(Bundle bundle) {

    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Priority 100 has this subscriber receive the event before lower-priority MAIN subscribers.
     */
    @Subscribe(
            priority = 100,
            threadMode = ThreadMode.MAIN
    )
    public void onCloseCameraEvent(CameraOpenedEvent event) {
        try {
            this.cameraClosed = true;
            this.finish();
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DeviceInfo.setActivityShowWhenLocked(this);
        DeviceInfo.hideSystemUiBar();
        super.onCreate(savedInstanceState);
        this.registerHomeReceiver(this);
        this.paused = false;
        // The check avoids the EventBus error thrown when registering an object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing any other way sends the user back to the lock screen.
        if (!this.cameraClosed) {
            ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
        }

        this.unregisterHomeReceiver(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the first pause, when the camera app takes over, schedules the check 1000 ms later.
        if (!this.paused) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ScreenLockManager.isShowing) {
                        ScreenLockManager.getInstance(CameraActivity.this).startCameraDismissView();
                    }

                }
            }, 1000L);
        }

        this.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the camera finishes this activity; the first resume launches the camera
        // instead.
        if (this.paused) {
            this.finish();
        } else {
            CameraLauncher.startCamera(this);
        }

    }

    public void registerHomeReceiver(Context context) {
        try {
            if (this.homeReceiver == null) {
                this.homeReceiver = new HomePressedReceiverFrom();
                IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.registerReceiver(this.homeReceiver, filter);
            }
        } catch (Exception e) {
        }

    }

    public class HomePressedReceiverFrom extends BroadcastReceiver {
        public HomePressedReceiverFrom() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Both Home and the recent-apps key close this activity.
            if ("homekey".equals(reason)) {
                CameraActivity.this.finish();
            } else if ("recentapps".equals(reason)) {
                CameraActivity.this.finish();
            }

        }
    }
}
