// Stand-in for the phone's camera (android.hardware.Camera) under Robolectric: Robolectric's camera
// shadow, plus a sensor that takes a picture: takePicture hands the JPEG callback a photo (a
// 640x480 JPEG of one colour) as the hardware would. Use it with
// @Config(shadows = CameraStandIn.class) and install() before the app opens the camera.
package com.norsanix.standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    /** The colour of the scene in front of the lens. */
    public static int sceneColor = 0xff3366cc;
    /** Pictures taken so far. */
    public static int picturesTaken;
    /** The flash mode the app last set on the camera. */
    public static String flashMode;

    @RealObject
    private Camera camera;

    /** A phone with one back camera (and the camera features it declares). */
    public static void install() {
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        pm.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        flashMode = parameters.getFlashMode();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(sceneColor);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        picturesTaken++;
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
