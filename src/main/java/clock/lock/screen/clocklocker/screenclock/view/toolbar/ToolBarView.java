/*
 * A quick-settings row with Wi-Fi, Bluetooth, ringer and flashlight switches. refresh reads the
 * current system state into the wifiOn, bluetoothOn, ringerMode and flashlightOn fields and into
 * the ToolBarSwitch visuals. onClick toggles one setting, checks the outcome and updates the same
 * fields. While the window is visible, a StateReceiver listens for Wi-Fi and Bluetooth broadcasts,
 * so asynchronous state changes end the opening pulse and make the layouts clickable again. Failed
 * toggles are reported to FlurryStats and shown as a lock-screen toast.
 */
package clock.lock.screen.clocklocker.screenclock.view.toolbar;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import clock.lock.screen.clocklocker.AppApplication;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import unnamed.FlashlightHelper;
import unnamed.FlurryStats;
import unnamed.ThemeManager;
import unnamed.ToastUtils;

public class ToolBarView extends LinearLayout implements View.OnClickListener {
    private View rootLayout;
    private ToolBarSwitch wifiSwitch;
    private ToolBarSwitch bluetoothSwitch;
    private ToolBarSwitch soundSwitch;
    private ToolBarSwitch flashlightSwitch;
    private TextView wifiText;
    private TextView soundText;

    private View bluetoothLayout;
    private View wifiLayout;

    private WifiManager wifiManager;
    private AudioManager audioManager;
    /**
     * The placeholder that the platform returns from getSSID when no real network name is
     * available. A match shows the generic Wi-Fi label instead.
     */
    private String unknownSsid = "<unknown ssid>";
    /**
     * The last ringer mode read from, or confirmed by, AudioManager. onClick chooses the next mode
     * from this field rather than querying again.
     */
    private int ringerMode;

    /**
     * Cached on/off flags that decide whether a click turns a setting off or on. refresh, onClick
     * and StateReceiver keep them in step.
     */
    private boolean wifiOn;
    private boolean bluetoothOn;
    private boolean flashlightOn;

    /**
     * Registered and unregistered in onWindowVisibilityChanged. receiverRegistered records whether
     * an unregister is still owed.
     */
    private StateReceiver stateReceiver = new StateReceiver();
    private boolean receiverRegistered;

    /**
     * Both start true and are set false after a failed Wi-Fi or Bluetooth toggle. Nothing in this
     * class sets them back, so from then on a click on that switch only shows the permission
     * toast.
     */
    private boolean wifiPermissionOk;
    private boolean bluetoothPermissionOk;

    public ToolBarView(Context context) {
        this(context, null);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews ends by calling refresh, so wifiManager and audioManager are set before any
        // click can reach onClick.
        initViews();

        // 当前有无权限通过click事件得知，下同
        wifiPermissionOk = true;
        bluetoothPermissionOk = true;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_toolbar_view, this);

        rootLayout = findViewById(R.id.root);
        wifiSwitch = (ToolBarSwitch) findViewById(R.id.font_wifi);
        wifiText = (TextView) findViewById(R.id.tv_wifi);
        bluetoothSwitch = (ToolBarSwitch) findViewById(R.id.font_bluetooth);
        soundSwitch = (ToolBarSwitch) findViewById(R.id.font_sound);
        soundText = (TextView) findViewById(R.id.tv_sound);
        flashlightSwitch = (ToolBarSwitch) findViewById(R.id.font_flashlight);

        wifiLayout = findViewById(R.id.layout_wifi);
        bluetoothLayout = findViewById(R.id.layout_bluetooth);

        // The listeners sit on the switch views, which is why onClick switches on the font_* ids.
        wifiSwitch.setOnClickListener(this);
        bluetoothSwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        flashlightSwitch.setOnClickListener(this);

        refresh();
    }

    /**
     * Returns false when the device has no Bluetooth adapter or the request is refused. A true
     * result only means the request was accepted; the finished state arrives later through
     * ACTION_STATE_CHANGED.
     */
    private static boolean setBluetoothEnabled(boolean enabled) {
        boolean success = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            success = enabled ? bluetoothAdapter.enable() : bluetoothAdapter.disable();
        }
        return success;
    }

    /**
     * Removes one pair of surrounding double quotes, which the platform adds around UTF-8 network
     * names. A quoted Home becomes Home, an unquoted name is returned unchanged, and null or empty
     * becomes the empty string.
     */
    private static String trimSsid(String ssid) {
        if (android.text.TextUtils.isEmpty(ssid)) {
            return "";
        }
        if (ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Returns false when there is no Bluetooth adapter.
     */
    private static boolean isBluetoothEnabled() {
        boolean enabled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            enabled = bluetoothAdapter.isEnabled();
        }
        return enabled;
    }

    /**
     * Makes the four switch layouts unclickable; setAllClick undoes this.
     */
    public void cancleAllClick() {
        bluetoothLayout.setClickable(false);
        wifiLayout.setClickable(false);
        findViewById(R.id.layout_sound).setClickable(false);
        findViewById(R.id.layout_flashlight).setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_wifi:
                FlurryStats.sendFlurryScreenLockToolBarClick("Wi-Fi");
                // After a failed toggle this branch is skipped and only the toast is shown.
                if (wifiPermissionOk) {
                    if (wifiOn) {
                        // Turning Wi-Fi off updates the switch at once. Turning it on starts a
                        // pulse instead, because the enabled state is only confirmed later by
                        // WIFI_STATE_CHANGED_ACTION in StateReceiver.
                        boolean successWifiClose = wifiManager.setWifiEnabled(false);
                        if (successWifiClose) {
                            wifiSwitch.setClose();
                            wifiOn = false;
                            wifiText.setText(R.string.wifi);
                        } else {
                            wifiPermissionOk = false;
                            FlurryStats.sendFlurryScreenLockToolBarNoPermission("Wi-Fi");
                            ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                            wifiText.setText(R.string.wifi);
                        }
                    } else {
                        boolean successWifiOpen = wifiManager.setWifiEnabled(true);
                        if (successWifiOpen) {
                            // The layout stays unclickable until StateReceiver sees the enabled or
                            // disabled state and restores it.
                            wifiLayout.setClickable(false);
                            wifiSwitch.setOpenWithAnimaton();
                            wifiOn = true;
                            // The name read right after the enable request may not reflect the new
                            // connection yet. StateReceiver rewrites the label when a CONNECTED
                            // broadcast arrives.
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (this.unknownSsid.equals(wifiInfo.getSSID())) {
                                wifiText.setText(R.string.wifi);
                            } else {
                                wifiText.setText(trimSsid(wifiInfo.getSSID()));
                            }
                        } else {
                            wifiPermissionOk = false;
                            FlurryStats.sendFlurryScreenLockToolBarNoPermission("Wi-Fi");
                            ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                            wifiText.setText(R.string.wifi);
                        }
                    }
                } else {
                    ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                    wifiText.setText(R.string.wifi);
                }
                break;
            case R.id.font_sound:
                FlurryStats.sendFlurryScreenLockToolBarClick("Sound");
                try {
                    // A two-way toggle: silent or vibrate goes to normal, and anything else goes
                    // to vibrate. The mode is read back after each set because the system can
                    // leave it unchanged, and ringerMode is only updated when the read-back
                    // matches. setRingerMode can also throw, and the catch reports that as a
                    // permission problem.
                    if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        boolean isNormalMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
                        if (isNormalMode) {
                            ringerMode = audioManager.getRingerMode();
                            soundSwitch.setText(R.string.font_icon29);
                            soundText.setText(R.string.sound);
                        } else {
                            FlurryStats.sendFlurryScreenLockToolBarNoPermission("Sound");
                            ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                        }
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        boolean isVibrateMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
                        if (isVibrateMode) {
                            ringerMode = audioManager.getRingerMode();
                            soundSwitch.setText(R.string.font_icon32);
                            soundText.setText(R.string.vibrate);
                        } else {
                            FlurryStats.sendFlurryScreenLockToolBarNoPermission("Sound");
                            ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                        }
                    }
                } catch (Exception e) {
                    FlurryStats.sendFlurryScreenLockToolBarNoPermission("Sound");
                    ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                }
                break;
            case R.id.font_bluetooth:
                FlurryStats.sendFlurryScreenLockToolBarClick("Bluetooth");
                if (bluetoothPermissionOk) {
                    if (bluetoothOn) {
                        // Same pattern as Wi-Fi: turning off updates the switch immediately, while
                        // turning on starts the pulse and waits for ACTION_STATE_CHANGED.
                        boolean successBluetoothClose = setBluetoothEnabled(false);
                        if (successBluetoothClose) {
                            bluetoothSwitch.setClose();
                            bluetoothOn = false;
                        } else {
                            bluetoothPermissionOk = false;
                            FlurryStats.sendFlurryScreenLockToolBarNoPermission("Bluetooth");
                            ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                        }
                    } else {
                        boolean successBluetoothOpen = setBluetoothEnabled(true);
                        if (successBluetoothOpen) {
                            bluetoothLayout.setClickable(false);
                            bluetoothSwitch.setOpenWithAnimaton();
                            bluetoothOn = true;
                        } else {
                            bluetoothPermissionOk = false;
                            FlurryStats.sendFlurryScreenLockToolBarNoPermission("Bluetooth");
                            ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    ToastUtils.showToastOfLock(getResources().getString(R.string.please_check_permision), getRootView(), Toast.LENGTH_LONG);
                }
                break;
            case R.id.font_flashlight: {
                FlurryStats.sendFlurryScreenLockToolBarClick("Flashlight");
                // Flashlight changes update the switch at once, with no pulse and no wait for a
                // broadcast.
                if (!FlashlightHelper.isSupportCam(this.getContext())) {
                    ToastUtils.showToastOfLock(getResources().getString(R.string.flashlight_not_supported), getRootView(), Toast.LENGTH_LONG);
                } else {
                    if (flashlightOn) {
                        FlashlightHelper.setFlashlightEnabled(this.getContext(), false);
                        flashlightSwitch.setClose();
                        flashlightOn = false;
                    } else {
                        FlashlightHelper.setFlashlightEnabled(this.getContext(), true);
                        flashlightSwitch.setOpen();
                        flashlightOn = true;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The receiver and the torch controller exist only while the window is visible. Any other
        // visibility unregisters the receiver and releases the flash through
        // FlashlightHelper.destroyFlash.
        if (visibility == View.VISIBLE) {
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            stateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(stateReceiver, stateFilter);
            receiverRegistered = true;

            FlashlightHelper.getTorchController(AppApplication.getInstance().getApplicationContext());
        } else {
            // The flag keeps unregisterReceiver from being called for a receiver that is not
            // registered, which would throw IllegalArgumentException.
            if (receiverRegistered) {
                getContext().unregisterReceiver(stateReceiver);
                receiverRegistered = false;
            }
            FlashlightHelper.destroyFlash();
        }
    }

    public void refresh() {
        // A theme colour of -1 is treated as unset, and the themeColor resource is used instead.
        int themeColor = ThemeManager.getInstance().getClockIconColor();
        if (themeColor != -1) {
            wifiSwitch.setRoundBackGroundColor(ThemeManager.getInstance().getClockIconColor());
            bluetoothSwitch.setRoundBackGroundColor(ThemeManager.getInstance().getClockIconColor());
            soundSwitch.setRoundBackGroundColor(ThemeManager.getInstance().getClockIconColor());
            flashlightSwitch.setRoundBackGroundColor(ThemeManager.getInstance().getClockIconColor());
        } else {
            wifiSwitch.setRoundBackGroundColor(getResources().getColor(R.color.themeColor));
            bluetoothSwitch.setRoundBackGroundColor(getResources().getColor(R.color.themeColor));
            soundSwitch.setRoundBackGroundColor(getResources().getColor(R.color.themeColor));
            flashlightSwitch.setRoundBackGroundColor(getResources().getColor(R.color.themeColor));
        }

        // The managers come from the application context and are cached here for onClick.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean isWifiEnabled = wifiManager.isWifiEnabled();
        if (isWifiEnabled) { //wifiOpen
            wifiSwitch.setOpen();
            wifiOn = true;
        } else { //wifiClose
            wifiSwitch.setClose();
            wifiOn = false;
        }

        // The label shows the trimmed SSID, or the generic Wi-Fi text when the platform returns
        // its unknown-SSID placeholder.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (this.unknownSsid.equals(wifiInfo.getSSID())) {
            wifiText.setText(R.string.wifi);
        } else {
            wifiText.setText(trimSsid(wifiInfo.getSSID()));
        }

        boolean isBluetoothEnabled = isBluetoothEnabled();
        if (isBluetoothEnabled) {
            bluetoothSwitch.setOpen();
            bluetoothOn = true;
        } else {
            bluetoothSwitch.setClose();
            bluetoothOn = false;
        }
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();

        // The sound switch is always drawn filled. Only its glyph and label change between the
        // sound and vibrate forms, and silent is shown as vibrate.
        soundSwitch.setOpen();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            soundSwitch.setText(R.string.font_icon32);
            soundText.setText(R.string.vibrate);
        } else {
            soundSwitch.setText(R.string.font_icon29);
            soundText.setText(R.string.sound);
        }

        // Torch state is read by opening the camera and checking whether its flash mode is torch,
        // then releasing it. Camera.open also throws when the camera is held elsewhere, so that
        // case shows the switch off too.
        boolean isFlashlightEnabled = false;
        try {
            Camera mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(mParameters.getFlashMode())) {
                isFlashlightEnabled = true;
            }
            mCamera.release();
        } catch (Exception e) {
            // 有些手机没摄像头，故不可调用Camera.open()，及此处强制Flashlight图标为关闭
        }
        if (isFlashlightEnabled) {
            flashlightSwitch.setOpen();
            flashlightOn = true;
        } else {
            flashlightSwitch.setClose();
            flashlightOn = false;
        }
    }

    /**
     * Makes all four layouts clickable again after cancleAllClick.
     */
    public void setAllClick() {
        bluetoothLayout.setClickable(true);
        wifiLayout.setClickable(true);
        findViewById(R.id.layout_sound).setClickable(true);
        findViewById(R.id.layout_flashlight).setClickable(true);
    }

    /**
     * Handles the Wi-Fi and Bluetooth broadcasts registered in onWindowVisibilityChanged. It
     * brings the label, switches, flags and layout clickability back in line with the system.
     */
    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only DISCONNECTED and CONNECTED change the label; intermediate states are
                // ignored.
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if (wifiText != null)
                        wifiText.setText(R.string.wifi);
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // On connect, the SSID is read from WifiManager rather than from the
                    // broadcast.
                    WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                    if (wifiText != null) {
                        if (ToolBarView.this.unknownSsid.equals(wifiInfo.getSSID())) {
                            wifiText.setText(R.string.wifi);
                        } else {
                            wifiText.setText(trimSsid(wifiInfo.getSSID()));
                        }
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra counts as disabled. The enabling and disabling states are
                // ignored, so a pulse keeps running until a final state arrives.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    wifiLayout.setClickable(true);
                    wifiSwitch.setClose();
                    wifiOn = false;
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    wifiLayout.setClickable(true);
                    // Ends the pulse, which leaves the switch in the setOpen look.
                    wifiSwitch.stopOpenAnmation();
                    wifiOn = true;
                }
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to 0, which matches neither STATE_ON nor STATE_OFF, so
                // that broadcast changes nothing. The turning-on and turning-off states are
                // ignored in the same way.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    bluetoothLayout.setClickable(true);
                    bluetoothSwitch.stopOpenAnmation();
                    bluetoothOn = true;
                } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                    bluetoothLayout.setClickable(true);
                    bluetoothSwitch.setClose();
                    bluetoothOn = false;
                }
            }
        }
    }
}
