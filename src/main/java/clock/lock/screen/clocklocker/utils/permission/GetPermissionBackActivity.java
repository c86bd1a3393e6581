/*
 * Uses an empty layout, opens a system permission screen on its first resume and then finishes.
 * The open extra picks the permission and the from extra must match a page tag. Type 1 opens
 * overlay permission settings for this package and type 2 opens notification listener settings. If
 * the permission is already held, or for any other type, the activity finishes at once. It returns
 * result code 1024 with its starting intent, and a receiver clears the static
 * pollingOverlayPermission flag when the system reports the home key.
 */
package clock.lock.screen.clocklocker.utils.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import clock.lock.screen.clocklocker.base.BaseActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.NotificationListenerUtils;

public class GetPermissionBackActivity extends BaseActivity {
    public static String openExtraKey = "open";
    public static String fromExtraKey = "from";

    /**
     * The flag is static and public; in the code shown, it is only written, set to false when the
     * home key closes system dialogs.
     */
    public static boolean pollingOverlayPermission = false;

    private int openType = -1;
    private String fromTag = "";
    /**
     * Set in onCreate and cleared on the first onResume, so coming back from the settings screen
     * does not launch it again.
     */
    private boolean resumeCheckPending = false;

    private HomeKeyReceiver homeKeyReceiver = null;


    @Override
    public int bindLayout() {
        return R.layout.empty_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);
        openType = getIntent().getIntExtra(openExtraKey, -1);
        fromTag = getIntent().getStringExtra(fromExtraKey);
        resumeCheckPending = true;

        try {
            homeKeyReceiver = new HomeKeyReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, intentFilter);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    public void finish() {
        // The caller gets code 1024 and the same intent back, still carrying the original open and
        // from extras.
        setResult(1024, getIntent());
        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every request code ends the activity, so returning from the overlay settings screen
        // finishes it.
        switch (requestCode) {
            default:
                finish();
                break;
        }
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeCheckPending) {
            resumeCheckPending = false;
            try {
                switch (openType) {
                    case 1:
                        if (fromTag.equals("main_page_tag") || fromTag.equals("permission_desc_page_tag")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                // Request code 1024 brings the user back through onActivityResult,
                                // which then finishes.
                                startActivityForResult(intent, 1024);
                                return;
                            } else {
                                finish();
                            }
                        }
                        return;
                    case 2:
                        if (fromTag.equals("screen_lock_page_tag")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                    && !NotificationListenerUtils.isNotificationEnabled(GetPermissionBackActivity.this)) {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                // A negative request code asks for no result, and NO_HISTORY keeps
                                // the settings screen out of the back stack. The break then
                                // reaches finish() below, so the activity closes right after
                                // launching the settings screen.
                                startActivityForResult(intent, -1);
                            } else {
                                finish();
                            }
                        }
                        break;
                }
                finish();
            } catch (Exception ignored) {
            }
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        private static final String SYSTEM_HOME_KEY = "homekey";

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra, and only the value
            // homekey clears the flag.
            if (SYSTEM_HOME_KEY.equals(intent.getStringExtra("reason"))) {
                pollingOverlayPermission = false;
            }
        }
    }
}
