/*
 * Launches a camera app through a chain of fallbacks. startCamera resolves the default still-image
 * camera, then the image-capture handler, and builds an explicit intent for each, checking that it
 * resolves. If neither resolves it calls takePhoto, which starts the first system camera activity.
 * Any exception leads to openDefaultCamera, which posts a CameraOpenedEvent and fires a plain
 * still-image intent. openDefaultCamera and takePhoto call each other on failure, and the static
 * fallingBack flag keeps that from looping.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import clock.lock.screen.clocklocker.AppApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraLauncher {
    /**
     * Set while openDefaultCamera falls back to takePhoto, so takePhoto does not fall back to it
     * again.
     */
    private static boolean fallingBack;

    /**
     * Only the first match is examined. It counts when it has activityInfo with a non-null
     * targetActivity or taskAffinity; a null or empty list gives false.
     */
    private static boolean hasResolvingActivity(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!(list == null || list.size() <= 0 || list.get(0).activityInfo == null || (list.get(0).activityInfo.targetActivity == null && list.get(0).activityInfo.taskAffinity == null))) {
            return true;
        }
        return false;
    }

    public static Intent getCameraIntent(ActivityInfo activityInfo, int type) {
        if (activityInfo == null) {
            return null;
        }
        String packageName = activityInfo.packageName;
        String className = activityInfo.name;
        Intent intent = new Intent();
        intent.setPackage(packageName);
        if (!TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(packageName, className));
        }
        // Type 0 selects the secure still-image action and 1 selects image capture; any other
        // value leaves the action unset.
        if (type == 0) {
            intent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        } else if (type == 1){
            intent.setAction("android.media.action.IMAGE_CAPTURE");
        }
        intent.putExtra("ShowCameraWhenLocked", true);
        File file = getFile();
        // setFlags replaces all flags, so it must run before the addFlags call below or NEW_TASK
        // and CLEAR_TOP would be lost. From API 24 a FileProvider content URI is used, and its
        // authority must match a provider declared for the app. Otherwise getUriForFile throws and
        // startCamera's catch hands over to openDefaultCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(AppApplication.getInstance().getApplicationContext(), "cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.fileProvider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns a path in the public DCIM folder named by the current time to the second, so two
     * calls within the same second give the same name. The directory is created if missing, but
     * the file itself is not.
     */
    public static File getFile() {
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        if (!externalStoragePublicDirectory.exists()) {
            externalStoragePublicDirectory.mkdirs();
        }
        return new File(externalStoragePublicDirectory, format + ".jpg");
    }

    public static void openDefaultCamera() {
        try {
            EventBus.getDefault().post(new CameraOpenedEvent());
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The application context is not an activity, which is why FLAG_ACTIVITY_NEW_TASK is
            // set above.
            AppApplication.getInstance().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            // The flag is set only around the nested call. takePhoto's catch reads it and skips
            // calling back here, so a failure in both ends after one round.
            fallingBack = true;
            takePhoto();
            fallingBack = false;
        }
    }

    public static void startCamera(Context context) {
        try {
            FlashlightHelper.destroyFlash();
            PackageManager packageManager = context.getPackageManager();
            // resolveActivity returns null when no handler exists; reading activityInfo then
            // throws, and the catch below hands over to openDefaultCamera.
            ActivityInfo activityInfo = packageManager.resolveActivity(new Intent("android.media.action.STILL_IMAGE_CAMERA"), 0).activityInfo;
            Intent cameraIntent = getCameraIntent(activityInfo, 0);
            // The still-image intent is replaced by the image-capture one only when it is null or
            // fails hasResolvingActivity.
            if (cameraIntent == null || !hasResolvingActivity(context, cameraIntent)) {
                cameraIntent = getCameraIntent(packageManager.resolveActivity(new Intent("android.media.action.IMAGE_CAPTURE"), 0).activityInfo, 1);
            }
            if (cameraIntent == null || !hasResolvingActivity(context, cameraIntent)) {
                takePhoto();
            } else {
                context.startActivity(cameraIntent);
            }
        } catch (Exception e) {
            openDefaultCamera();
        }
    }

    public static void takePhoto() {
        try {
            FlashlightHelper.destroyFlash();
            Context applicationContext = AppApplication.getInstance().getApplicationContext();
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            List<ResolveInfo> queryIntentActivities = applicationContext.getPackageManager().queryIntentActivities(intent, 0);
            // When no handler has FLAG_SYSTEM the loop simply ends and nothing is launched; only
            // an exception triggers the fallback.
            if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
                // launch the first camera that belongs to a system app
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        Intent launchIntent = new Intent();
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchIntent.setComponent(new ComponentName(packageName, className));
                        applicationContext.startActivity(launchIntent);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            if (!fallingBack) {
                openDefaultCamera();
            }
        }

    }
}
