/*
 * Static camera helpers. openCamera opens a camera, sets auto focus where supported, turns the
 * flash off and aligns the preview with the display rotation, keeping the camera in a static field
 * that isFlashSupported later queries. createImageFile builds a unique JPEG path on external
 * storage, and hasCamera checks the device feature.
 */
package com.norsanix.android.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import com.norsanix.Utilities.logging.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CameraUtils {
    /**
     * Last camera handed out by openCamera. isFlashSupported reads it, so call isFlashSupported
     * only after a successful open.
     */
    private static Camera camera;

    private static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * Never throws: any exception is logged and the static field is returned. That field is null
     * if Camera.open failed, and holds the opened camera if a later step failed.
     */
    public static Camera openCamera(Activity context, int cameraId) {

        int result = 0;
        camera = null;

        try {
            Log.d(TAG, "trying to open camera");
            camera = Camera.open(cameraId);
            Log.d(TAG, "camera opened");
            // Set Auto focus
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    /*
                     * set FOCUS_MODE to FOCUS_MODE_AUTO if the FOCUS_MODE_AUTO
                     * mode is available
                     */
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // set flash mode
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int degrees = 0;
            int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            int resultOld;
            // For a front camera the display rotation is added and the result mirrored:
            // orientation 270 at rotation 0 gives 270, then (360 - 270) % 360 = 90. For a back
            // camera, orientation 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                resultOld = (info.orientation + degrees) % 360;
                result = (360 - resultOld) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);

        } catch (Exception e) {
            Log.d(TAG, "unable to open camera");

        }
        return camera;
    }

    /**
     * Function to check if flash is supported.
     * @return true if flash is supported.
     */
    public static boolean isFlashSupported() {
        List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
        if (supportedFlashModes != null) {
            for (String currentFlashMode: supportedFlashModes) {
                // Any of on, torch or auto counts as flash support; a null list means no flash.
                if (Camera.Parameters.FLASH_MODE_ON.equals(currentFlashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(currentFlashMode) || Camera.Parameters.FLASH_MODE_AUTO.equals(currentFlashMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Function to create a display image file.
     * @return file object.
     */
    public static File createImageFile() {
        // A timestamp in the default locale plus a random UUID, so two saves in the same second
        // still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "norsanix" + File.separator + "images");
        // Falls back to the external storage root when the app folder cannot be created.
        if(!mediaStorageDir.exists() || !mediaStorageDir.isDirectory())
            if(!mediaStorageDir.mkdirs()) mediaStorageDir = Environment.getExternalStorageDirectory();

        return new File(mediaStorageDir.getPath() + File.separator + timeStamp + "_" +
                UUID.randomUUID().toString() + ".jpg");
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
