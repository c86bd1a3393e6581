/*
 * Opens the system notification-listener settings screen when created and waits for the user to
 * grant this app access. onCreate registers a receiver for close-system-dialogs broadcasts, starts
 * settings under request code 1024, then calls getAuthority, which starts a background thread that
 * polls the access check while the static permissionPending flag is set. The flag is cleared when
 * access is detected, when settings returns, or when the broadcast gives the "homekey" reason.
 * Returning from settings also starts the screen lock and finishes this activity.
 */
package clock.lock.screen.clocklocker.notification.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import clock.lock.screen.clocklocker.AppApplication;
import clock.lock.screen.clocklocker.base.BaseActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.AuthorityDialogEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.NotificationListenerUtils;
import unnamed.PermissionUtils;
import unnamed.ScreenLockManager;

public class NotificationPermissionActivity extends BaseActivity {
	/**
	 * Kept so getAuthority runs at most one polling thread at a time; a thread that has ended is
	 * replaced.
	 */
	private Thread permissionThread;
	/**
	 * Static, so every instance shares it. It keeps the polling thread running until access is
	 * granted, settings returns, or the home key is pressed; volatile, so the polling thread sees
	 * the main thread clear it.
	 */
	public static volatile boolean permissionPending = false;
	public static String homePressedTag = "HomePressedReceiverFromTest";
	private HomeKeyReceiver homeKeyReceiver = null;

	@Override
	public int bindLayout() {
		return 0;
	}

	@Override
	public void initView(View view) {

	}

	public void getAuthority(){
		// Only this check guards the thread start; the overlay check below runs on every call.
		if (permissionThread == null || !permissionThread.isAlive()) {
			permissionPending = true;
			// Polls until notification access is granted, then closes the settings screen
			permissionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (permissionPending) {
						if (NotificationListenerUtils.isNotificationEnabled(NotificationPermissionActivity.this)) {
							permissionPending = false;
							// Closes the settings screen started under request code 1024, after
							// which its result reaches onActivityResult.
							finishActivity(1024);
						}
					}
				}
			});
			permissionThread.start();
		}
		// The event is posted only when the overlay-window check returns true.
		if (PermissionUtils.allowAlertWindowPermission(this)) {
			EventBus.getDefault().post(new AuthorityDialogEvent(2, 1));
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code other than 1024 goes straight to finish().
		switch (requestCode) {
			case 1024:                                                                                    //权限设置界面回来
				permissionPending = false;
				ScreenLockManager.startScreenLock(AppApplication.getInstance().getApplicationContext());
				break;
		}
		finish();
	}

	@Override
	public void initParams(Bundle parms) {

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty layout, since the activity only hosts the settings request.
		setContentView(R.layout.empty_layout);
		try {
			homeKeyReceiver = new HomeKeyReceiver();
			//注册广播
			final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(homeKeyReceiver, homeFilter);
		} catch (Exception e) {

		}
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);                   //打开通知使用权列表
		// NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, 1024);
		// Called after startActivityForResult, so polling starts while settings is showing.
		getAuthority();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was created in onCreate.
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}
	}


	/**
	 * Receives ACTION_CLOSE_SYSTEM_DIALOGS; only the "homekey" reason stops polling, and other
	 * reasons leave it running.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				permissionPending = false;
			}
		}
	}
}
