/*
 * Shows a stored image full-screen on a zoomable board, lets the user draw red strokes or erase
 * over it, then writes a snapshot of the whole layout as a JPEG back to the same file and returns
 * the updated parcel. The caller builds the launch intent with createIntent, and onCreate reads
 * the parcel and fits the image to the screen in loadImage. While the user draws, onApplyMatrix
 * keeps the inverse of the layout's zoom transform so that onDispatchTouch can map single-finger
 * touches back into drawing coordinates. Done leads through a confirmation dialog, a snapshot on
 * the main thread and a SaveImageTask that compresses it in the background before setting the
 * result. The fields imageParcel, annotatedBitmap and imageFile carry state across these steps.
 */
package com.norsanix.android.ui.content.attempted;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;
import com.norsanix.android.ui.common.ZoomDragLayout;
import com.norsanix.android.ui.common.ZoomDragView;
import com.norsanix.android.ui.doodleview.DrawingView;
import com.norsanix.android.ui.whiteboard.AttachmentLayout;
import com.norsanix.android.ui.whiteboard.Stroke;
import com.norsanix.android.ui.whiteboard.WhiteboardViewModel;
import com.norsanix.android.ui.whiteboard.floatingactions.FloatingActionsMenu;
import com.norsanix.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ImageEvaluationActivity extends AppCompatActivity implements ZoomDragView.ZoomDragDispatchHandler,
        DrawingView.DrawingViewListener,
        FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {

    /**
     * Set from the display metrics in onCreate and used by loadImage as the board size, so they
     * must be assigned before the image is loaded.
     */
    public static int screenHeight;
    public static int screenWidth;
    private static final String TAG = ImageEvaluationActivity.class.getSimpleName();
    private DrawingView drawingView;
    private ZoomDragLayout zoomDragLayout;
    private FloatingActionsMenu brushMenu, eraserMenu;
    private Button doneButton;
    private FloatingActionsMenu activeMenu;
    private AttachmentLayout attachmentLayout;
    private File imageFile;
    private Bitmap annotatedBitmap;
    /**
     * Holds the inverse of the latest zoom/drag matrix, and onDispatchTouch applies it to incoming
     * touch events.
     */
    private Matrix touchMatrix = new Matrix();
    private TestUploadImageParcel imageParcel;
    private Random random;
    private ProgressDialog progressDialog;
    private Tracker tracker;

    /**
     * The extra key "image_annotate" must match the key read in onCreate and written in
     * onSaveInstanceState.
     */
    public static Intent createIntent(Context context, TestUploadImageParcel imageParcel) {
        Intent intent = new Intent(context, ImageEvaluationActivity.class);
        intent.putExtra("image_annotate", imageParcel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_evaluation);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        random = new Random();
        zoomDragLayout = (ZoomDragLayout) findViewById(R.id.zoom_drag_layout);
        zoomDragLayout.setZoomDragDispatchHandler(this);
        setupAttachmentLayout();
        setupDrawingView();
        doneButton = (Button) findViewById(R.id.doodle_done_button);
        doneButton.setOnClickListener(doneClickListener);
        brushMenu = (FloatingActionsMenu) findViewById(R.id.wb_brush_fab_menu);
        brushMenu.setOnFloatingActionsMenuUpdateListener(this);
        eraserMenu = (FloatingActionsMenu) findViewById(R.id.wb_eraser_fab_menu);
        eraserMenu.setOnFloatingActionsMenuUpdateListener(this);
        // The brush starts as the active menu, and refreshMenuSelection, reached through
        // loadImage, marks it selected.
        activeMenu = brushMenu;
        // Same thin red setting that setEraserMode restores when leaving eraser mode.
        drawingView.setWriteBrushSize(drawingView.thinStrokeWidth,1.0f);
        drawingView.setBrushColorWrite("#fb0000");
        // First launch takes the parcel from the intent, and a recreated activity takes it from
        // the saved bundle. This must run before loadImage, because getLocalImagePath reads the
        // parcel's key.
        if(savedInstanceState == null) {
            imageParcel = (TestUploadImageParcel) getIntent().getExtras().getParcelable("image_annotate");
        } else {
            imageParcel = savedInstanceState.getParcelable("image_annotate");
        }
        tracker = BaseApp.getTracker();
        loadImage(getLocalImagePath());
        // Not cancelable, so the spinner stays up until onSaveFinished dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.saving_image));
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: only the discard button finishes, with RESULT_CANCELED, and
        // the file on disk is left untouched.
        new AlertDialog.Builder(this)
                .setTitle(R.string.discard_changes)
                .setMessage(R.string.save_warning)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAndFinish();
                    }
                })
                .create()
                .show();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_annotate", imageParcel);
    }

    private void setupAttachmentLayout() {
        attachmentLayout = (AttachmentLayout) findViewById(R.id.attachment_layout);
        attachmentLayout.setListener(this);
    }

    private void setupDrawingView() {
        drawingView = (DrawingView) findViewById(R.id.drawing_view);
        drawingView.setListener(this);
    }

    private void showSaveConfirmation() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.are_you_sure)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("EVALUATE_IMAGE_WINDOW")
                                .setAction("ANSWER_IMAGE_SAVE_SELECTED")
                                .setCustomDimension(2,new Date().toString())
                                .build());
                        // Disabling Done blocks a second save while one is running, and
                        // onSaveFinished enables it again only on failure. The bitmap is captured
                        // here on the main thread after the layout reset, because the background
                        // task only compresses it.
                        doneButton.setEnabled(false);
                        zoomDragLayout.reset();
                        annotatedBitmap = getViewBitmap(zoomDragLayout);
                        progressDialog.show();
                        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .create().show();
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSaveConfirmation();
        }
    };

    /**
     * Uses the view's drawing cache when one is available. If the cache is null, it builds an
     * RGB_565 bitmap of the view's size, fills it with the background drawable or white (the
     * format has no alpha), then draws the view on top. Bitmap.createBitmap throws if the view has
     * zero width or height.
     */
    private Bitmap getViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = v.getDrawingCache(true);
        if (bitmap == null) {
            Log.d(TAG,"view getWidth: "+ v.getWidth());
            Log.d(TAG,"view getHeight: "+ v.getHeight());
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            Drawable bgDrawable = v.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(c);
            } else {
                c.drawColor(Color.WHITE);
            }
            v.draw(c);
        }
        return bitmap;
    }

    // Places the image on the board centred and scaled to fit, keeping its aspect ratio.
    private void loadImage(String path) {
        assert path != null;
        float aspectRatio;
        // Decoding with inJustDecodeBounds reads only the image's dimensions into
        // outWidth/outHeight and allocates no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight, imageWidth;
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
        float imageAspectRatio;
        WhiteboardParcel parcel = new WhiteboardParcel();
        parcel.mActionType = WhiteboardConstants.ActionType.CREATE.toString();
        parcel.mShapeType = WhiteboardConstants.ShapeType.IMAGE.toString();
        parcel.mBoardHeight = screenHeight;
        parcel.mBoardWidth = screenWidth;
        parcel.isLocal = true;
        parcel.mUserId = 1234l;
        parcel.mContext = "whiteboard";
        parcel.imagePath = path;

        // Both ratios are height divided by width. Flooring them to one decimal makes nearly equal
        // shapes count as equal. For example, a 1080x1920 screen gives 1.777, which becomes 1.7,
        // and a 2250x4000 image also becomes 1.7, so the image fills the whole screen.
        aspectRatio = (float) screenHeight / screenWidth;
        imageAspectRatio = (float) imageHeight / imageWidth;
        Log.d(TAG,"before aspectRatio: "+ aspectRatio + " before imageAspectRatio" + imageAspectRatio);
        // US symbols force a '.' decimal separator, so Float.parseFloat can read the formatted
        // text in any device locale.
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.FLOOR);
        aspectRatio = Float.parseFloat(df.format(aspectRatio));
        imageAspectRatio =  Float.parseFloat(df.format(imageAspectRatio));
        Log.d(TAG,"aspectRatio: "+ aspectRatio + " imageAspectRatio" + imageAspectRatio);
        if (Float.compare(aspectRatio, imageAspectRatio) == 0) {
            Log.d(TAG,"aspect ratios are equal");
            parcel.mStartPoint = new CoordinateParcel();
            parcel.mEndPoint = new CoordinateParcel(screenWidth, screenHeight);
        } else if (Float.compare(aspectRatio, imageAspectRatio) < 0) {
            float viewHeight = ( imageWidth / (float) imageHeight) * screenHeight;
            int matrixDiff = (int) ((screenWidth - viewHeight) / (float) 2);
            parcel.mStartPoint = new CoordinateParcel(matrixDiff, 0);
            parcel.mEndPoint = new CoordinateParcel(screenWidth - matrixDiff, screenHeight);
        } else {
            float viewWidth = ( imageHeight / (float) imageWidth) * screenWidth;
            int matrixDiff = (int) ((screenHeight - viewWidth) / (float) 2);
            parcel.mStartPoint = new CoordinateParcel(0, matrixDiff);
            parcel.mEndPoint = new CoordinateParcel(screenWidth, screenHeight - matrixDiff);
        }
        parcel.mTimeStamp = System.currentTimeMillis();
        // The remainder of nextLong() % 10^14 lies strictly between -10^14 and 10^14. Adding
        // 5.2*10^15 therefore keeps the id positive, sixteen digits long and between
        // 5100000000000001 and 5299999999999999.
        parcel.id = String.valueOf(((long) (random.nextLong()
                % 100000000000000L + 5200000000000000L)));
        // The model wraps the image parcel at scale 1.0, and the zoom is reset so the board starts
        // unzoomed.
        WhiteboardViewModel viewModel = new WhiteboardViewModel(1.0f, parcel);
        attachmentLayout.setModel(viewModel);
        zoomDragLayout.reset();
        onTransactionEnded();
        refreshMenuSelection();
    }

    /**
     * Collapses the active menu and marks it selected so the menus show the current tool after
     * loading.
     */
    private void refreshMenuSelection() {
        if (activeMenu != null) {
            activeMenu.collapse();
            activeMenu.setSelected(true);
        }
        onImageReady();
    }

    /**
     * Exactly one of the two menus is marked selected. Leaving eraser mode restores the thin red
     * brush that onCreate sets up.
     */
    private void setEraserMode(boolean enable) {
        eraserMenu.setSelected(enable);
        brushMenu.setSelected(!enable);
        if (!enable) {
            drawingView.setWriteBrushSize(drawingView.thinStrokeWidth,1.0f);
            drawingView.setBrushColorWrite("#fb0000");
        } else {
            drawingView.setWriteEraser();
        }
    }

    private void onImageReady() {

    }

    private void collapseActiveMenu() {
        if (activeMenu != null) {
            activeMenu.collapse();
        }
    }

    /**
     * The DrawingView callbacks below are required by its listener interface but take no action in
     * this screen.
     */
    @Override
    public void onDrawingChanged(boolean hasDrawing) {

    }

    @Override
    public void onPointsReady(ArrayList<CoordinateParcel> data, long duration, boolean isEraser) {

    }

    @Override
    public void onDrawn() {

    }

    @Override
    public void onTransactionEnded() {

    }

    @Override
    public void onStrokeVisibilityChanged(String strokeId, boolean visible, boolean fromRedo) {

    }

    @Override
    public void onScribbleDiscarded() {

    }

    @Override
    public void onStrokeEnded() {

    }

    @Override
    public void onStrokesChanged(ArrayList<Stroke> strokes) {

    }

    /**
     * Collapsing the previously active menu keeps only one menu open at a time. The newly expanded
     * menu then decides the tool, logs an analytics event and clears any attachment selection.
     */
    @Override
    public void onMenuExpanded(FloatingActionsMenu menu) {
        if (activeMenu != null && menu != activeMenu) {
            activeMenu.collapse();
        }

        activeMenu = menu;
        activeMenu.setSelected(true);

        if (eraserMenu.equals(activeMenu)) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("EVALUATE_IMAGE_WINDOW")
                    .setAction("ANSWER_IMAGE_ERASURE_SELECTED")
                    .setCustomDimension(2,new Date().toString())
                    .build());
            setEraserMode(true);
            attachmentLayout.clearSelection();
        }

        if (activeMenu.equals(brushMenu)) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("EVALUATE_IMAGE_WINDOW")
                    .setAction("ANSWER_IMAGE_PENCIL_SELECTED")
                    .setCustomDimension(2,new Date().toString())
                    .build());
            setEraserMode(false);
            attachmentLayout.clearSelection();
        }
    }

    /**
     * Re-applies the tool of whichever menu was last active, so collapsing a menu does not change
     * the drawing mode.
     */
    @Override
    public void onMenuCollapsed() {
        if (activeMenu != null) {
            if (activeMenu == eraserMenu) {
                setEraserMode(true);
                attachmentLayout.clearSelection();
            }
            if (brushMenu == activeMenu) {
                setEraserMode(false);
                attachmentLayout.clearSelection();
            }
        }
    }

    /**
     * Inverting the layout's transform lets touches in screen coordinates be mapped back onto the
     * unzoomed drawing.
     */
    @Override
    public void onApplyMatrix(View v, Matrix matrix) {
        touchMatrix.reset();
        matrix.invert(touchMatrix);

        float[] values = new float[9];
        matrix.getValues(values);
    }

    /**
     * A touch down anywhere collapses the open menu. Single-pointer events are mapped through
     * touchMatrix (transform changes the event in place) and passed to the drawing view. Any
     * multi-pointer event finishes the current scribble, so pinch and drag gestures do not leave
     * strokes.
     */
    @Override
    public void onDispatchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            collapseActiveMenu();
        }

        if (event.getPointerCount() == 1) {
            event.transform(touchMatrix);
            drawingView.onTouchEvent(event);
        } else {
            drawingView.finishScribble();
        }
    }

    /**
     * The compression runs on the thread pool in doInBackground, and the result handling runs on
     * the main thread in onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Overwrites the file at getLocalImagePath, the same path the image was loaded from, with
         * a quality-95 JPEG. It returns true only if compress reports success. Any exception while
         * opening or writing is printed and yields false.
         */
        protected Boolean saveBitmapToFile(Void... voids) {
            boolean result = false;
            imageFile = new File(getLocalImagePath());
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(imageFile);
                try {
                    if (annotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
                        fos.flush();
                        fos.close();
                        result = true;
                    }
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * On success the parcel gets the key as its name, the local path and the file's MIME type,
         * and it is returned under "image_data" with RESULT_OK. On failure the spinner closes,
         * Done works again and a toast asks the user to retry.
         */
        protected void onSaveFinished(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if(aBoolean) {
                Log.d(TAG,"saving image completed");
                imageParcel.setImageName(imageParcel.getS3key());
                imageParcel.setLocalImagePath(getLocalImagePath());
                imageParcel.setContentType(FileUtils.getMimeType(imageFile));
                Intent intent = new Intent();
                intent.putExtra("image_data",imageParcel);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                doneButton.setEnabled(true);
                Toast.makeText(ImageEvaluationActivity.this,
                        "Unable to save image. Kindly try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveBitmapToFile(voids);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onSaveFinished(aBoolean);
        }
    }

    /**
     * The path is the app image directory plus the parcel's key. Loading and saving both use it,
     * so the saved JPEG replaces the original image.
     */
    private String getLocalImagePath() {
        return AppUtils.getImageFilePath().getAbsolutePath() + File.separator + imageParcel.getS3key();
    }
}
