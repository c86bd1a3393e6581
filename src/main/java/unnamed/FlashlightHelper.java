package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Camera flash as a torch: CameraManager.setTorchMode from API 23, the old Camera held in torch
 * mode below it. destroyFlash turns the torch off and frees the camera.
 */
public class FlashlightHelper {
    private static String torchCameraId;
    /**
     * Set while the torch is on through CameraManager, so destroyFlash can turn it off.
     */
    private static CameraManager torchManager;
    private static Camera camera;

    /**
     * The CameraManager of a camera with a flash (its id kept for the torch), or null below API 23
     * or without one.
     */
    public static CameraManager getTorchController(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            CameraManager cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    torchCameraId = id;
                    return cameraManager;
                }
            }
        } catch (Exception e) {
            // no camera service
        }
        return null;
    }

    public static boolean isSupportCam(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static void setFlashlightEnabled(Context context, boolean enabled) {
        try {
            CameraManager cameraManager = getTorchController(context);
            if (cameraManager != null) {
                cameraManager.setTorchMode(torchCameraId, enabled);
                torchManager = enabled ? cameraManager : null;
            } else if (enabled) {
                if (camera == null) {
                    camera = Camera.open();
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else {
                destroyFlash();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroyFlash() {
        try {
            if (torchManager != null) {
                torchManager.setTorchMode(torchCameraId, false);
            }
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        torchManager = null;
        camera = null;
    }
}
