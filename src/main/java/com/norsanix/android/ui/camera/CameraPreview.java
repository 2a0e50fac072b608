/*
 * Shows the camera's live feed on a SurfaceView and adds touch controls. It binds the camera to
 * its surface when the surface is created and rebinds it on every change. Two-finger pinches
 * become zoom steps, and lifting a single finger requests autofocus. onMeasure shrinks the view to
 * the aspect ratio given through setPreviewSize, and CameraFragment sets the released flag before
 * releasing the camera so that a pending autofocus callback leaves it alone.
 */
package com.norsanix.android.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norsanix.Utilities.logging.Log;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreview.class.getSimpleName();

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Aspect source for onMeasure; 0 means no size was set, and the view then fills the space it
     * is given.
     */
    private int surfaceWidth = 0, surfaceHeight = 0;
    private boolean cameraReleased;
    /**
     * Finger spacing at the previous pinch event; each move is compared against it to decide the
     * zoom direction.
     */
    private float lastPinchDistance;

    public CameraPreview(Context context, Camera camera) {
        super(context);

        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // The push-buffer type is needed for camera preview on platform versions before Honeycomb
        // and is ignored on later ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * An IOException from setPreviewDisplay is only logged, which leaves the preview blank.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            configureCamera();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Rebinds the camera after any format or size change: the preview is stopped, bound to the
     * surface again and restarted, and then autofocus is requested.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        if (this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
            configureCamera();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }

    }

    private void configureCamera() {
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage() + "", e);
            return;
        }
        setAutoFocus(parameters);
    }


    /**
     * Consumes every event, even when the camera parameters cannot be read. A second finger
     * landing records the starting spacing. While two or more fingers move and zoom is supported,
     * autofocus is cancelled and the zoom stepped. Lifting the finger of a single-finger touch
     * requests autofocus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage() + "", e);
            return true;
        }
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                lastPinchDistance = getFingerSpacing(event);
            } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                camera.cancelAutoFocus();
                handleZoom(event, params);
            }
        } else {
            if (action == MotionEvent.ACTION_UP) {
                setAutoFocus(params);
            }
        }

        return true;
    }

    /**
     * Moves the zoom one step per move event, up when the fingers spread and down when they close,
     * within 0 to getMaxZoom; equal spacing leaves it unchanged. The spacing is stored every time
     * so the next event compares against this one.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = getFingerSpacing(event);
        if (newDist > lastPinchDistance) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (newDist < lastPinchDistance) {
            if (zoom > 0) {
                zoom--;
            }
        }
        lastPinchDistance = newDist;
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Starts one autofocus run only when FOCUS_MODE_AUTO is supported. When the run completes and
     * the camera has not been marked released, focus is cancelled and auto mode is set again.
     */
    public void setAutoFocus(Camera.Parameters params) {
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if(supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if(!cameraReleased) {
                        camera.cancelAutoFocus();
                        Camera.Parameters params = camera.getParameters();
                        if (params.getFocusMode() != null && params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(params);
                        }
                    }
                }
            });
        }
    }

    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Negative sizes are rejected; zero is allowed and makes onMeasure fall back to filling the
     * space. requestLayout applies the new aspect ratio.
     */
    public void setPreviewSize(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        surfaceWidth = width;
        surfaceHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the aspect ratio of the preview size inside the available space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (surfaceWidth == 0 || surfaceHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Example: a 4000x3000 surface in a 1080x1920 space. Since 1080 is less than
            // 4000*1920/3000 = 2560, the view measures 1080 by 3000*1080/4000 = 810.
            if (width < surfaceWidth * height / surfaceHeight) {
                setMeasuredDimension(width, surfaceHeight * width / surfaceWidth);
            } else {
                setMeasuredDimension(surfaceWidth * height / surfaceHeight, height);
            }
        }
    }

    public void setIsCameraReleased(boolean isCameraReleased) {
        cameraReleased = isCameraReleased;
    }

}
