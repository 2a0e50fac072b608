/*
 * Runs a photo capture flow on the legacy android.hardware.Camera API. onResume opens camera 0 and
 * chooses preview and picture sizes, and a CameraPreview shows the live feed. The shutter hands
 * the JPEG bytes to LoadImageTask, which decodes a down-sampled, rotated bitmap into
 * capturedBitmap. The user then sees a still preview that can be cropped, rejected (back to the
 * live feed) or accepted, and SaveImageTask writes capturedBitmap as a JPEG and reports the file
 * to the host activity's ICameraListener. capturedBitmap is the state shared by the tasks and the
 * crop and preview steps, and onPause always removes the preview and releases the camera.
 */
package com.norsanix.android.ui.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CameraFragment extends Fragment {
    private static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * File written by the last SaveImageTask; its result handler reads it to report the path, name
     * and length.
     */
    private File savedFile;
    private Camera camera;
    private CameraPreview cameraPreview;
    private FrameLayout previewFrame;
    private ImageButton takePictureButton;
    private ImageButton acceptButton;
    private ImageButton cropPositiveButton;
    private ImageButton cropNegativeButton;
    private ImageButton flashButton;
    private Context context;
    private ICameraListener listener;
    private ImageView imagePreview;
    private RelativeLayout imagePreviewLayout;
    private RelativeLayout cropLayout;
    private RelativeLayout cameraViewLayout;
    /**
     * Current still image: LoadImageTask sets it, a crop can replace it, and saving can rotate it;
     * it is null after recycleBitmap frees it.
     */
    private Bitmap capturedBitmap;
    private CropImageView cropImageView;
    /**
     * Target dimensions from the arguments, used only as the down-sampling target when the
     * captured JPEG is decoded.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Display size in pixels, re-read on every openCamera call and used by choosePreviewSize to
     * match the aspect ratio.
     */
    private Point windowSize;
    /**
     * When false, the saved image is turned a further 90 degrees before it is written.
     */
    private boolean screenOrientation;
    private boolean imageAnnotate;
    private ICameraAnalyticsCallbacks analyticsCallbacks;
    /**
     * Set by saveImage so that the asynchronous save can pass the annotate choice on to the
     * listener.
     */
    private boolean shouldAnnotate;
    private RelativeLayout loadingBar;
    /**
     * Rotation applied to each decoded capture: the sensor's mounting angle minus 90, so a sensor
     * mounted at 90 degrees gives 0.
     */
    private int sensorOrientation;

    /**
     * Fails fast with a ClassCastException when the host activity does not implement
     * ICameraListener, because saved images are reported only through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        try {
            listener = (ICameraListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICameraListener");
        }
    }

    /**
     * Packs the target size and the two flags into the arguments so they survive fragment
     * recreation; onCreate reads them back.
     */
    public static CameraFragment newInstance(int height, int width, boolean screenOrientation, boolean imageAnnotate) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("height", height);
        args.putInt("width", width);
        args.putBoolean("screen_orientation", screenOrientation);
        args.putBoolean("image_annotate", imageAnnotate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the size stays 0 and both flags stay false.
        if (getArguments() != null) {
            imageHeight = getArguments().getInt("height");
            imageWidth = getArguments().getInt("width");
            screenOrientation = getArguments().getBoolean("screen_orientation");
            imageAnnotate = getArguments().getBoolean("image_annotate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        return inflater.inflate(R.layout.camera_preview_layout, container, false);
    }

    /**
     * If a camera is still held, only its preview is restarted; otherwise the camera is opened
     * from scratch. onPause releases the camera, so a normal resume takes the openCamera path.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.startPreview();
        } else {
            openCamera();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingBar = (RelativeLayout) view.findViewById(R.id.LoadingBar);

        previewFrame = (FrameLayout) view.findViewById(R.id.camera_preview_frame_layout);

        flashButton = (ImageButton) view.findViewById(R.id.camera_flash_image_button);
        flashButton.setOnClickListener(clickListener);

        takePictureButton = (ImageButton) view.findViewById(R.id.take_picture_button);
        // The shutter stays disabled until openCamera has attached a working preview.
        takePictureButton.setEnabled(false);
        takePictureButton.setOnClickListener(clickListener);

        imagePreviewLayout = (RelativeLayout) view.findViewById(R.id.image_preview_layout);
        cropLayout = (RelativeLayout) view.findViewById(R.id.crop_image_preview);
        cropLayout.setVisibility(View.GONE);

        cameraViewLayout = (RelativeLayout) view.findViewById(R.id.camera_view_layout);

        imagePreview = (ImageView) imagePreviewLayout.findViewById(R.id.image_preview);
        imagePreviewLayout.setVisibility(View.GONE);
        imagePreviewLayout.setOnClickListener(clickListener);

        cropImageView = (CropImageView) cropLayout.findViewById(R.id.cropImageView);

        acceptButton = (ImageButton) imagePreviewLayout.findViewById(R.id.image_accept_button);
        acceptButton.setOnClickListener(clickListener);

        cropPositiveButton = (ImageButton) cropLayout.findViewById(R.id.btn_positive);
        cropPositiveButton.setOnClickListener(clickListener);

        cropNegativeButton = (ImageButton) cropLayout.findViewById(R.id.btn_negative);
        cropNegativeButton.setOnClickListener(clickListener);

        // The annotate button is shown and wired only when annotation was requested in
        // newInstance.
        if (imageAnnotate) {
            view.findViewById(R.id.image_annotate_image_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.image_annotate_image_button).setOnClickListener(clickListener);
        }
        view.findViewById(R.id.crop_text_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.crop_text_view).setOnClickListener(clickListener);

        imagePreviewLayout.findViewById(R.id.image_reject_button).setOnClickListener(clickListener);
    }

    public void setAnalyticsCallbacks(ICameraAnalyticsCallbacks analyticsCallbacks) {
        this.analyticsCallbacks = analyticsCallbacks;
    }

    /**
     * The preview is removed before the camera is released, so the preview's released flag is set
     * first and pending autofocus callbacks stop touching the camera.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause called");
        removePreview();
        releaseCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Applies or discards the crop and returns to the still preview. The old bitmap is recycled
     * only when the crop produced a different object, so an image that is still displayed is never
     * recycled. With isCropped false, capturedBitmap is kept unchanged.
     */
    private void finishCrop(boolean isCropped) {
        if (isCropped) {
            Bitmap croppedBitmap = cropImageView.getCroppedImage();
            imagePreview.setImageBitmap(croppedBitmap);
            if (capturedBitmap != croppedBitmap) {
                capturedBitmap.recycle();
                capturedBitmap = croppedBitmap;
            }
        }
        cropLayout.setVisibility(View.GONE);
        imagePreviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the still preview and loads capturedBitmap into the cropper; finishCrop reverses these
     * visibility changes.
     */
    private void showCropView() {
        imagePreviewLayout.setVisibility(View.GONE);
        cropLayout.setVisibility(View.VISIBLE);
        cropImageView.setImageBitmap(capturedBitmap);
    }

    /**
     * The accept button also guards against overlapping saves. It is disabled here and re-enabled
     * only when a save fails, so repeated taps on accept or annotate start no second SaveImageTask
     * while one runs. The annotate flag goes into a field because the task reads it when the save
     * finishes.
     */
    private void saveImage(boolean shouldAnnotate) {
        if (!acceptButton.isEnabled()) {
            Log.d(TAG, "accept button is disabled");
            return;
        }
        acceptButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        this.shouldAnnotate = shouldAnnotate;
        Log.d(TAG, "show saving image dialog");
        SaveImageTask saveImageTask = new SaveImageTask();
        saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs an open camera, because it restarts that camera's preview before freeing the still
     * image.
     */
    private void showPreviewAgain() {
        imagePreviewLayout.setVisibility(View.GONE);
        cameraViewLayout.setVisibility(View.VISIBLE);
        camera.startPreview();
        recycleBitmap();
    }

    /**
     * One handler serves every button, and all clicks are ignored while no camera is open. The
     * flash, shutter, reject and annotate paths call analyticsCallbacks without a null check, so
     * setAnalyticsCallbacks must be called before the user can press them.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (camera == null) return;
            if (id == R.id.camera_flash_image_button) {
                Camera.Parameters cameraParameters;
                try {
                    cameraParameters = camera.getParameters();
                } catch (RuntimeException e) {
                    Log.d(TAG, e.getMessage(), e);
                    return;
                }
                String flashMode = cameraParameters.getFlashMode();
                // The flash toggles between off and on only: any mode other than off, such as auto
                // or torch, is switched to off.
                if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    camera.setParameters(cameraParameters);
                    flashButton.setImageResource(R.drawable.ic_flash_on_white_36dp);
                    analyticsCallbacks.flashTurnedOn();
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    flashButton.setImageResource(R.drawable.ic_flash_off_white_36dp);
                    analyticsCallbacks.flashTurnedOff();
                }
            } else if (id == R.id.take_picture_button) {
                if (!takePictureButton.isEnabled()) {
                    Log.d(TAG, "mCaptureImageButton button is disabled");
                } else {
                    // Disabled before takePicture so that a second tap cannot start another
                    // capture; LoadImageTask or the null-data path turns it back on.
                    takePictureButton.setEnabled(false);
                    camera.takePicture(null, null, pictureCallback);
                    analyticsCallbacks.captureImage();
                }
            } else if (id == R.id.image_accept_button) {
                saveImage(false);
            } else if (id == R.id.image_reject_button) {
                showPreviewAgain();
                analyticsCallbacks.rejectedImageClicked();
            } else if (id == R.id.image_annotate_image_button) {
                analyticsCallbacks.imageAnnotateClicked();
                saveImage(true);
            } else if (id == R.id.crop_text_view) {
                showCropView();
            } else if (id == cropPositiveButton.getId()) {
                finishCrop(true);
            } else if (id == cropNegativeButton.getId()) {
                finishCrop(false);
            }
        }
    };

    /**
     * Receives the JPEG bytes; the shutter and raw callbacks are passed as null. Decoding runs on
     * the thread pool so the UI thread stays free. When no data arrives, the live feed is restored
     * and the shutter re-enabled.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "picture taken");
            Log.d(TAG, String.valueOf(data));
            if (data != null) {
                LoadImageTask loadImageTask = new LoadImageTask();
                loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            } else {
                showPreviewAgain();
                takePictureButton.setEnabled(true);
            }
        }
    };

    /**
     * A null or already recycled bitmap is left as it is, so repeated calls are harmless.
     */
    private void recycleBitmap() {
        if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
    }

    /**
     * Opens camera id 0 and stores its mounting angle in sensorOrientation. It then chooses a
     * preview size that matches the display's aspect ratio and a picture size that matches the
     * preview's. Any RuntimeException in these steps is logged, an error dialog is shown, and the
     * shutter stays disabled.
     */
    private void openCamera() {
        if (windowSize == null) {
            windowSize = new Point();
        }
        // The display size is read again on every open so that choosePreviewSize sees the current
        // orientation.
        getActivity().getWindowManager().getDefaultDisplay().getSize(windowSize);
        Camera.Size pictureSize;
        try {
            camera = CameraUtils.openCamera(getActivity(), 0);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            sensorOrientation = cameraInfo.orientation - 90;
            Camera.Parameters parameters;
            parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size previewSize = choosePreviewSize(previewSizes);
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            pictureSize = choosePictureSize(pictureSizes, previewSize);
            Log.d(TAG, "preview width: " + previewSize.width + " height " + previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            Log.d(TAG, "picture width: " + pictureSize.width + " height " + pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage() + "", e);
            showCameraError();
            return;
        }
        if (camera != null) {
            // A new CameraPreview is built for each open because removePreview drops the old one.
            // A leftover CameraPreview at index 0 of the frame is removed first.
            if (cameraPreview == null && camera != null) {
                cameraPreview = new CameraPreview(context, camera);
                if (previewFrame.getChildCount() > 0 && previewFrame.getChildAt(0) instanceof CameraPreview) {
                    previewFrame.removeViewAt(0);
                }
                // The view is sized by the picture size, so the on-screen feed keeps the aspect
                // ratio of the photo that will be taken.
                cameraPreview.setPreviewSize(pictureSize.width, pictureSize.height);
            }
            if (CameraUtils.isFlashSupported()) {
                flashButton.setVisibility(View.VISIBLE);
            } else {
                flashButton.setVisibility(View.GONE);
            }
            // Clears the released flag so that autofocus callbacks act on this camera.
            cameraPreview.setIsCameraReleased(false);
            previewFrame.addView(cameraPreview);
            takePictureButton.setEnabled(true);
        } else
            listener.onCameraUnavailable();
    }

    private void showCameraError() {
        new AlertDialog.Builder(context).setTitle("Error!").setMessage("Couldn't access the camera.").setCancelable(true).setNegativeButton("Ok", null).create().show();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Public and guarded by isAdded, so it does nothing before the view exists or after the
     * fragment has been detached.
     */
    public void hideLoadingBar() {
        if (loadingBar != null && isAdded()) {
            Log.d(TAG, "dismiss dialog");
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the preview and unregisters it as the surface callback, so later surface events do
     * not reach a camera that is about to be released.
     */
    private void removePreview() {
        previewFrame.removeAllViews();
        if (cameraPreview != null) {
            cameraPreview.setIsCameraReleased(true);
            cameraPreview.getHolder().removeCallback(cameraPreview);
            cameraPreview = null;
        }
    }

    /**
     * Closes the crop view if it is shown.
     * @return true if the back press was not consumed here.
     */
    public boolean onBackPressed() {
        boolean notConsumed = false;
        // isShown is true only when the crop layout and all its ancestors are visible.
        if (cropLayout.isShown()) {
            finishCrop(false);
        } else {
            notConsumed = true;
        }
        return notConsumed;
    }

    /**
     * Decodes the capture in two passes. The first pass, with inJustDecodeBounds, reads only the
     * dimensions, and AppUtils.calculateInSampleSize uses them to pick a down-sampling factor for
     * the target width and height. The second pass decodes at that reduced size. The rotated
     * bitmap is handed over through capturedBitmap, not through the task result, which is always
     * null.
     */
    private class LoadImageTask extends AsyncTask<byte[], Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(byte[]... params) {
            byte[] bitmapData = params[0];

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
            options.inSampleSize = AppUtils.calculateInSampleSize(options, imageWidth, imageHeight);
            options.inJustDecodeBounds = false;

            Bitmap tempBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

            capturedBitmap = AppUtils.rotateImage(tempBitmap, sensorOrientation);
            // The unrotated bitmap is recycled only when rotation produced a new one, so the image
            // kept in capturedBitmap is never freed here.
            if (tempBitmap != capturedBitmap) {
                tempBitmap.recycle();
            }
            return null;
        }

        /**
         * Runs on the UI thread: swaps the live feed for the still preview and re-enables the
         * shutter so the user can take another picture later.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            cameraViewLayout.setVisibility(View.GONE);
            imagePreviewLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "bitmap size : " + getBitmapSize(capturedBitmap));
            imagePreview.setImageBitmap(capturedBitmap);
            takePictureButton.setEnabled(true);
        }
    }

    /**
     * From KitKat on, getAllocationByteCount reports the full allocation, which can exceed
     * getByteCount when a bitmap reuses a larger buffer.
     */
    private int getBitmapSize(Bitmap bitmap) {
        int bitmapSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmapSize = bitmap.getAllocationByteCount();
        } else {
            bitmapSize = bitmap.getByteCount();
        }
        return bitmapSize;
    }

    /**
     * Writes capturedBitmap off the UI thread and reports the outcome on it; savedFile is set in
     * the background and read in handleSaveResult.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveImageFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleSaveResult(result);
        }

        protected Boolean saveImageFile(Void... params) {
            Boolean success = false;
            // Each save gets a fresh, uniquely named file from CameraUtils.
            savedFile = CameraUtils.createImageFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(savedFile);

                // In this orientation mode the image is turned a further 90 degrees, and the
                // rotated bitmap replaces capturedBitmap.
                if (!screenOrientation) {
                    capturedBitmap = AppUtils.rotateImage(capturedBitmap, 90.0F);
                }
                // JPEG at quality 100. success is set only after compress, flush and close all
                // complete, so any exception leaves it false.
                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream again in case an exception skipped the close above.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }

        protected void handleSaveResult(Boolean result) {
            super.onPostExecute(result);
            hideLoadingBar();
            // The bitmap is released after a successful save. On success the listener receives only
            // the file path.
            if (result) {
                recycleBitmap();
                Log.d(TAG, "saving image completed");
                analyticsCallbacks.acceptedImageClicked();
                listener.onImageSaved(savedFile.getAbsolutePath(), savedFile.getName(), savedFile.length(), shouldAnnotate);
            } else {
                // On failure the bitmap is kept and accept is re-enabled, so the user can retry
                // the same image.
                analyticsCallbacks.imageSaveFailed();
                Snackbar.make(getView(), R.string.image_save_failure, Snackbar.LENGTH_LONG).show();
                acceptButton.setEnabled(true);
            }
        }
    }

    /**
     * Orders sizes by descending area: compareArea returns the sign of rhs area minus lhs area, so
     * 1920x1080 sorts before 1280x720.
     */
    static class CompareSizesByArea implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareArea(lhs, rhs);
        }

        public int compareArea(Camera.Size lhs, Camera.Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) rhs.width * rhs.height - (long) lhs.width * lhs.height);
        }
    }

    /**
     * Sorts the candidates in place, largest first. It returns the first size that fits the
     * display height and whose width equals its height times display width over display height
     * (integer division). For a 1920x1080 display, 1920x1080 matches, since 1080*1920/1080 is
     * 1920. Without an exact match it keeps the widest size seen that fits the height. If nothing
     * fits, it returns the last, smallest size.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> choices) {
        Log.d(TAG, "chooseVideoSize : imageHeight: " + imageHeight + " mImageWidth: " + imageWidth);
        Camera.Size res = null;
        Collections.sort(choices, new CompareSizesByArea());

        for(Camera.Size size: choices) {
            Log.d(TAG, "chooseVideoSize choices: Height: " + size.height + " Width: " + size.width);
            if (size.height <= windowSize.y) {
                if (size.width == (size.height * windowSize.x)/windowSize.y) {
                    res = size;
                    Log.df(TAG, "::chooseVideoSize:: found size for window size: (%d,%d) : returning (%d,%d)", windowSize.x, windowSize.y, res.width, res.height);
                    break;
                }
                else if ((windowSize.y >= size.height) && ((res == null) || (res.width <= size.width))) {
                    res = size;
                    Log.df(TAG, "::chooseVideoSize:: returning backup size for window size: (%d,%d) : returning (%d,%d)", windowSize.x, windowSize.y, res.width, res.height);
                }
            }
        }

        if (null != res) {
            return res;
        }

        Log.d(TAG, "Couldn't find any suitable video size");
        return choices.get(choices.size()-1);
    }

    /**
     * Compares aspect ratios rounded to one decimal, so close ratios count as equal: a 1920x1080
     * preview gives 1.8, as does 3840x2160, while 4000x3000 gives 1.3. The widest picture with the
     * same rounded ratio wins. Failing that, the widest with a smaller ratio wins, and failing
     * both, the preview size itself is used. Locale.US fixes the decimal point so that
     * Float.parseFloat can read the formatted text back.
     */
    private Camera.Size choosePictureSize(List<Camera.Size> picturesSize, Camera.Size previewSize) {
        Camera.Size optimalSize = null;
        Camera.Size referredSize = null;
        Collections.sort(picturesSize, new CompareSizesByArea());
        Float maxDisplayAspect = (float)previewSize.width/previewSize.height;
        Float aspect;
        DecimalFormat precision1dec = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        maxDisplayAspect = Float.parseFloat(precision1dec.format(maxDisplayAspect));
        for (Camera.Size picSize: picturesSize) {
            Log.d(TAG, "chooseOptimalPictureSize width: " + picSize.width + " height " + picSize.height);
            aspect = (float)picSize.width/picSize.height;
            aspect = Float.parseFloat(precision1dec.format(aspect));
            Log.d(TAG, "chooseOptimalPictureSize maxDisplayAspect: " + maxDisplayAspect + " aspect " + aspect);
            if (maxDisplayAspect.equals(aspect)) {
                if (optimalSize == null || optimalSize.width < picSize.width) {
                    optimalSize = picSize;
                }
            }
            if (maxDisplayAspect.compareTo(aspect) > 0) {
                if (referredSize == null || referredSize.width < picSize.width) {
                    referredSize = picSize;
                }
            }
        }
        if (optimalSize == null) {
            if (referredSize != null) {
                optimalSize = referredSize;
            } else {
                optimalSize = previewSize;
            }
        }
        return optimalSize;
    }
}
