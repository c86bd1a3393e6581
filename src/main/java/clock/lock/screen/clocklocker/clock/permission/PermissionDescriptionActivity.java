/*
 * Lists the storage, camera, phone-state and draw-over-apps permissions with their grant status,
 * and lets the user request them one at a time by tapping a row or in sequence with the set-all
 * button. loadPermissions builds the four PermissionItem fields and the shared list only on API 23
 * and later, so below that the list is empty; onResume rebuilds the same list whenever
 * allRequested is set. Runtime requests go through PermissionUtils with request code 1024, and
 * each result callback calls requestNextPermission, which uses the four checked flags to ask for
 * each missing permission at most once per set-all run. The overlay permission is handled apart,
 * by opening GetPermissionBackActivity and polling on a background thread until drawing over other
 * apps is allowed.
 */
package clock.lock.screen.clocklocker.clock.permission;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.base.BaseActivity;
import clock.lock.screen.clocklocker.utils.permission.GetPermissionBackActivity;
import clock.lock.screen.clocklocker.view.button.ButtonFillet;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.PermissionAdapter;
import unnamed.PermissionItem;
import unnamed.FlurryStats;
import unnamed.PermissionUtils;

public class PermissionDescriptionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView permissionList;
    private ButtonFillet setAllButton;
    /**
     * The same list object is handed to the adapter and later cleared and refilled in place by
     * onResume, which then calls notifyDataSetChanged instead of building a new adapter.
     */
    private List<PermissionItem> permissions;
    private PermissionAdapter permissionAdapter;
    private PermissionItem storagePermission;
    private PermissionItem cameraPermission;
    private PermissionItem phonePermission;
    private PermissionItem overlayPermission;
    /**
     * Returns -1 only when item0 is ungranted and 0 in every other case, never 1; for these short
     * lists the sort thus ends with ungranted items before granted ones.
     */
    private Comparator<PermissionItem> statusComparator = new Comparator<PermissionItem>() {
        public int compare(PermissionItem item0, PermissionItem item1) {
            if (!item0.isStatus()) {
                return -1;
            }
            return 0;
        }
    };
    private View shadowLayout;
    private View fingerLayout;
    private TextView shadowDesc;
    /**
     * Set once a request has been started from this screen; onResume only re-reads statuses while
     * it is true, and it is never reset to false.
     */
    private boolean allRequested = false;
    /**
     * Background polling thread from waitForOverlayPermission, kept so a second call does not
     * start another while this one is still alive.
     */
    private Thread checkThread;
    /**
     * Per-permission flags for the set-all sequence, where false means still to be asked in the
     * current run. They start true, so requestNextPermission asks for nothing until the set-all
     * button clears them.
     */
    private boolean storageChecked = true;
    private boolean cameraChecked = true;
    private boolean phoneChecked = true;
    private boolean overlayChecked = true;

    @Override
    public int bindLayout() {
        return R.layout.activity_permission_description;
    }

    @Override
    public void initParams(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        permissionList = (ListView) view.findViewById(R.id.permission_list);
        setAllButton = (ButtonFillet) view.findViewById(R.id.btn_set_all);
        setAllButton.setOnClickListener(this);

        // Must run after setAllButton is looked up, since it can make that button visible, and
        // before the adapter is built, since it creates the permissions list.
        loadPermissions();
        permissionAdapter = new PermissionAdapter(permissions, this);
        permissionList.setAdapter(permissionAdapter);
        permissionList.setOnItemClickListener(this);
        shadowLayout = findViewById(R.id.layout_permission_shadow);
        fingerLayout = findViewById(R.id.finger_layout);
        shadowDesc = (TextView) findViewById(R.id.tv_shadow_desc);

    }

    private void loadPermissions() {
        permissions = new ArrayList<PermissionItem>();
        // Below API 23 no items are created, the list stays empty and the four permission fields
        // stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPermission = new PermissionItem();
            // Ids 0 to 3 stand for storage, camera, phone state and overlay; onItemClick switches
            // on these values.
            overlayPermission.setId(3);
            overlayPermission.setTitle(getResources().getString(R.string.permission_over_lay_title));
            overlayPermission.setDesc(getResources().getString(R.string.permission_over_lay_desc));

            boolean overlayPermissionAllow = Settings.canDrawOverlays(this);
            if (!overlayPermissionAllow) {
                overlayPermission.setStatus(false);
            } else {
                overlayPermission.setStatus(true);
            }
            // Each item is inserted at index 0, so before sorting the order is phone, camera,
            // storage, overlay, the same order onResume rebuilds.
            permissions.add(0, overlayPermission);

            storagePermission = new PermissionItem();
            storagePermission.setId(0);
            storagePermission.setTitle(getResources().getString(R.string.permission_write_storage_title));
            storagePermission.setDesc(getResources().getString(R.string.permission_write_storage_desc));
            if (!PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storagePermission.setStatus(false);
            } else {
                storagePermission.setStatus(true);
            }
            permissions.add(0, storagePermission);

            cameraPermission = new PermissionItem();
            cameraPermission.setId(1);
            cameraPermission.setTitle(getResources().getString(R.string.permission_camera_title));
            cameraPermission.setDesc(getResources().getString(R.string.permission_camera_desc));
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                cameraPermission.setStatus(false);
            } else {
                cameraPermission.setStatus(true);
            }
            permissions.add(0, cameraPermission);

            phonePermission = new PermissionItem();
            phonePermission.setId(2);
            phonePermission.setTitle(getResources().getString(R.string.permission_phone_title));
            phonePermission.setDesc(getResources().getString(R.string.permission_phone_desc));
            if (!PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                phonePermission.setStatus(false);
            } else {
                phonePermission.setStatus(true);
            }
            permissions.add(0, phonePermission);

        }
        Collections.sort(permissions, statusComparator);
        // This loop only ever shows the button; if every item is granted, the button keeps
        // whatever visibility the layout gives it.
        for (PermissionItem permissionItem : permissions) {
            if (!permissionItem.isStatus()) {
                setAllButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.font_back:
                onBackPressed();
                break;
            case R.id.btn_set_all:
                // Clearing all four checked flags starts a new set-all run: requestNextPermission
                // asks for the first missing permission and each later result callback moves on to
                // the next.
                allRequested = true;
                storageChecked = false;
                cameraChecked = false;
                phoneChecked = false;
                overlayChecked = false;
                requestNextPermission();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only after a request was started here and only on API 23 and later, where
        // loadPermissions has created all four items, so the fields used below are set.
        if (allRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storagePermission.setStatus(false);
            } else {
                storagePermission.setStatus(true);
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                cameraPermission.setStatus(false);
            } else {
                cameraPermission.setStatus(true);
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                phonePermission.setStatus(false);
            } else {
                phonePermission.setStatus(true);
            }
            boolean overlayPermissionAllow = Settings.canDrawOverlays(PermissionDescriptionActivity.this);
            if (!overlayPermissionAllow) {
                overlayPermission.setStatus(false);
            } else {
                overlayPermission.setStatus(true);
            }

            // The list is rebuilt in the fixed order and then sorted again, so ungranted rows come
            // first from a known starting order.
            permissions.clear();
            permissions.add(phonePermission);
            permissions.add(cameraPermission);
            permissions.add(storagePermission);
            permissions.add(overlayPermission);
            Collections.sort(permissions, statusComparator);
            permissionAdapter.notifyDataSetChanged();
            // Hidden first and shown again only if some permission is still missing, so the button
            // disappears once all four are granted.
            setAllButton.setVisibility(View.GONE);
            for (PermissionItem permission : permissions) {
                if (!permission.isStatus()) {
                    setAllButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Logs the combined permission outcome to the stats helper as the screen closes.
        FlurryStats.mainPageAuthorityResult("首页授权提醒-结果", FlurryStats.getAuthorityFlurryResult(this));
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when the list is empty and on rows that are already granted.
        if (permissions != null && permissions.size() > 0) {
            PermissionItem permissionItem = permissions.get(position);
            if (!permissionItem.isStatus()) {
                if (permissionItem.getId() == 0) {
                    // Uses the same request code 1024 as the set-all chain, so
                    // onRequestPermissionsResult handles both paths the same way.
                    PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1024);
                    shadowLayout.setVisibility(View.VISIBLE);
                    shadowDesc.setText(getResources().getString(R.string.permission_write_storage_desc));
                    // After 500 ms the finger hint appears and allRequested is set, so the next
                    // onResume re-reads the statuses; the isFinishing check skips view changes
                    // once the activity is closing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                fingerLayout.setVisibility(View.VISIBLE);
                                allRequested = true;
                            }

                        }
                    }, 500);
                } else if (permissionItem.getId() == 1) {
                    PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 1024);
                    shadowLayout.setVisibility(View.VISIBLE);
                    shadowDesc.setText(getResources().getString(R.string.permission_camera_desc));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                fingerLayout.setVisibility(View.VISIBLE);
                                allRequested = true;
                            }

                        }
                    }, 500);
                } else if (permissionItem.getId() == 2) {
                    PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 1024);
                    shadowLayout.setVisibility(View.VISIBLE);
                    shadowDesc.setText(getResources().getString(R.string.permission_phone_desc));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                fingerLayout.setVisibility(View.VISIBLE);
                                allRequested = true;
                            }

                        }
                    }, 500);
                } else if (permissionItem.getId() == 3) {
                    // The overlay permission has no runtime request here; it goes through
                    // waitForOverlayPermission instead.
                    allRequested = true;
                    waitForOverlayPermission();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hides the explanation overlay from whichever request just finished, then continues the
        // set-all chain. After a single row tap all checked flags are still true, so
        // requestNextPermission asks for nothing more.
        shadowLayout.setVisibility(View.GONE);
        fingerLayout.setVisibility(View.GONE);
        requestNextPermission();
    }

    private void requestNextPermission() {
        try {
            // Branches are tried in the order storage, camera, phone, overlay and at most one
            // request is made per call. A permission is skipped when already granted or already
            // asked in this run, and its flag is set true when asked, so the next callback moves
            // past it.
            if (!storageChecked && !PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1024);
                shadowLayout.setVisibility(View.VISIBLE);
                shadowDesc.setText(getResources().getString(R.string.permission_write_storage_desc));
                storageChecked = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            } else if (!cameraChecked && !PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 1024);
                shadowLayout.setVisibility(View.VISIBLE);
                shadowDesc.setText(getResources().getString(R.string.permission_camera_desc));
                cameraChecked = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            } else if (!phoneChecked && !PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 1024);
                shadowLayout.setVisibility(View.VISIBLE);
                shadowDesc.setText(getResources().getString(R.string.permission_phone_desc));
                phoneChecked = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fingerLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !overlayChecked && !Settings.canDrawOverlays(PermissionDescriptionActivity.this)) {
                shadowLayout.setVisibility(View.GONE);
                fingerLayout.setVisibility(View.GONE);
                waitForOverlayPermission();
            }
        } catch (Exception e) {

        }
    }

    // 跳转到透明页面请求权限
    private void waitForOverlayPermission() {
        Intent overlayIntent = new Intent(this, GetPermissionBackActivity.class);
        overlayIntent.putExtra(GetPermissionBackActivity.openExtraKey, 1);
        overlayIntent.putExtra(GetPermissionBackActivity.fromExtraKey, "permission_desc_page_tag");
        // Also uses request code 1024; passes openExtraKey 1 and the page tag as fromExtraKey to
        // GetPermissionBackActivity.
        startActivityForResult(overlayIntent, 1024);

        //轮询等待悬浮窗权限打开
        if (checkThread == null || !checkThread.isAlive()) {
            // The static flag lives on GetPermissionBackActivity and the loop below runs only
            // while it stays true, so clearing it anywhere stops the polling.
            GetPermissionBackActivity.pollingOverlayPermission = true;
            checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background thread, checking again and again until the activity
                    // is finishing or the flag is cleared.
                    while (!isFinishing() && GetPermissionBackActivity.pollingOverlayPermission) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(PermissionDescriptionActivity.this)) {
                                // The flag is cleared before relaunching, so the loop exits after
                                // this single relaunch.
                                GetPermissionBackActivity.pollingOverlayPermission = false;
                                Intent relaunchIntent = new Intent(PermissionDescriptionActivity.this, GetPermissionBackActivity.class);
                                relaunchIntent.putExtra(GetPermissionBackActivity.openExtraKey, 1);
                                relaunchIntent.putExtra(GetPermissionBackActivity.fromExtraKey, "permission_desc_page_tag");
                                // NO_HISTORY and CLEAR_TOP bring GetPermissionBackActivity back to
                                // the top without leaving it in the back stack once the user
                                // leaves it.
                                relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                startActivity(relaunchIntent);
                            }
                        }
                    }
                }
            });
            checkThread.start();
        }
    }
}
