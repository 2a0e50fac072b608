/*
 * Hosts the answer-upload screen for one test attempt, combining a grid of answer images, a
 * full-screen preview and an upload-options panel. The panel offers camera, gallery and help-video
 * buttons. onCreate reads the test, attempt and any preselected images from the launch intent, or
 * the test and attempt from saved state, then builds both controllers around their containers. The
 * activity is the callback target for both: the grid asks it to open the preview or show the
 * options, and the preview's deletions refresh the grid and go out as a local broadcast. Camera
 * and gallery results return through onActivityResult and are added to the grid.
 */
package com.norsanix.android.ui.content.tests;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Date;

public class UploadAnswerActivity extends AppCompatActivity implements IAnswerPreviewCallback, IUploadGridCallback {
    private static final String TAG = UploadAnswerActivity.class.getSimpleName();

    static {
        // Turns on AppCompat vector drawables from resources for the whole process. The static
        // block runs when the class loads, before any layout of this screen is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Analytics tracker shared with both controllers; every tracked click here uses the test's
     * content name as its label.
     */
    Tracker tracker;

    /**
     * Builds the launch intent. The extra keys must match those onCreate reads, and the whole
     * attempt parcel travels under "attempt_id".
     */
    public static Intent createIntent(Context context,
                                      ContentParcel test,
                                      TestAttemptParcel testAttempt,
            ArrayList<Image> selectedImages) {
        Intent intent = new Intent(context, UploadAnswerActivity.class);
        intent.putExtra("test", test);
        intent.putExtra("attempt_id", testAttempt);
        intent.putExtra("images", selectedImages);
        return intent;
    }

    private ContentParcel content;
    private TestAttemptParcel attempt;

    private RelativeLayout previewOptions;
    private RelativeLayout uploadOptions;

    private IAnswerPreviewController previewController;
    private IUploadGridLayoutController gridController;
    private ImageView helpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_answer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_main);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Images come from the intent only on a fresh start. After recreation they stay null and
        // the grid restores from the saved bundle instead.
        ArrayList<Image> images = null;
        if (savedInstanceState == null) {
            content = getIntent().getExtras().getParcelable("test");
            attempt = getIntent().getExtras().getParcelable("attempt_id");
            images = getIntent().getExtras().getParcelableArrayList("images");
        } else {
            content = savedInstanceState.getParcelable("test");
            attempt = savedInstanceState.getParcelable("attempt_id");
        }


        tracker = BaseApp.getTracker();
        final RelativeLayout container = (RelativeLayout) findViewById(R.id.answers_grid);

        // Both controllers receive the same saved bundle and each reads its own keys from it. The
        // grid is set up before the preview.
        gridController = new UploadGridLayoutController(this, this, container, content, attempt, tracker);
        gridController.initialize(savedInstanceState, images);

        previewOptions = (RelativeLayout) findViewById(R.id.preview_option);
        previewController = new AnswerPreviewController(this, this, previewOptions, content, attempt, tracker);
        previewController.initialize(savedInstanceState);

        uploadOptions = (RelativeLayout) findViewById(R.id.upload_option);
        // The complete-test button in the options layout is hidden on this screen.
        uploadOptions.findViewById(R.id.upload_complete_test).setVisibility(View.GONE);
        Button cameraButton = (Button) uploadOptions.findViewById(R.id.upload_camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("OPEN_CAMERA_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                openCamera();
            }
        });
        Button galleryButton = (Button) uploadOptions.findViewById(R.id.upload_gallery_button);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("OPEN_GALLEY_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                openGallery();
            }
        });
        Button videoButton = (Button) uploadOptions.findViewById(R.id.watch_video_button);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpVideo();
            }
        });
        ImageView backImageView = (ImageView) uploadOptions.findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideUploadOptions();
            }
        });
        helpButton = (ImageView) toolbar.findViewById(R.id.help_image_view);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpVideo();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The grid stops after the activity's own onStop; in onDestroy it is released before the
        // activity's own teardown runs.
        gridController.onStop();
    }

    @Override
    protected void onDestroy() {
        gridController.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            // Home finishes the screen without setting a result, so the caller gets the default
            // cancelled result. Other items fall through to the default handling.
            case android.R.id.home: {
                finish();
            }
            break;

            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.vf(TAG, "::onActivityResult:: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request codes pair with the starts below: 105 is the camera, 102 the gallery and 104 the
        // help video. Results for other codes are ignored.
        switch (requestCode) {
            case 105: {
                // A successful capture hides the options panel and adds the single image to the
                // grid; a cancelled capture changes nothing.
                if (resultCode == RESULT_OK) {
                    uploadOptions.setVisibility(View.GONE);
                    Image image = CameraActivity.getImage(data.getExtras());
                    gridController.addImage(image);
                }
            }
            break;

            case 102: {
                // A gallery pick may bring several images, which are added to the grid in one
                // call.
                if (resultCode == RESULT_OK) {
                    uploadOptions.setVisibility(View.GONE);
                    ArrayList<Image> images = AlbumSelectActivity.getSelectedImages(data);
                    gridController.addImages(images);
                }
            }
            break;

            case 104: {
                // Only video failures are handled. A recoverable error shows the library's error
                // dialog with request code 0; any other error becomes a long toast built from the
                // error_player string and the result's name.
                if (resultCode != RESULT_OK) {
                    YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(this, 0).show();
                    } else {
                        String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gridController.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both controllers write into the same outState, so their keys must not collide with each
        // other or with "test" and "attempt_id".
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", content);
        outState.putParcelable("attempt_id", attempt);
        gridController.saveState(outState);
        previewController.saveState(outState);
    }


    private void openCamera() {
        startActivityForResult(CameraActivity.newIntent(this, false, "TEST_TAKING"), 105);
    }

    private void openGallery() {
        startActivityForResult(AlbumSelectActivity.newIntent(this, 10), 102);
    }

    private void hideUploadOptions() {
        uploadOptions.setVisibility(View.GONE);
    }

    private void showHelpVideo() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UPLOAD_ANSWER_WINDOW")
                .setAction("TEST_TAKING_HELP_CLICKED")
                .setLabel(content.getContentName())
                .setCustomDimension(2, new Date().toString())
                .build());
        // The video starts at 0 ms with autoplay and lightbox mode on. The player's outcome comes
        // back to onActivityResult under code 104.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getString(R.string.youtube_key), "-fGCWf55Vn0", 0, true, true);
        if (AppUtils.canResolveIntent(this, intent)) {
            startActivityForResult(intent, 104);
        } else {
            // Could not resolve the intent - must need to install or update the YouTube API service.
            YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 103).show();
        }
    }

    @Override
    public void showUploadOptions() {
        // Shown at the grid's request. It is hidden again by back, by its back arrow, or by a
        // successful camera or gallery result.
        uploadOptions.setVisibility(View.VISIBLE);
    }

    @Override
    public void openPreview(int position, ArrayList<TestUploadImageParcel> previewAnswers) {
        // Passes the grid's position and list to the preview unchanged. The preview keeps this
        // list, so its deletions act on the same list object passed here.
        previewController.showPreview(position, previewAnswers);
    }

    @Override
    public void onUploadFinished() {
        // RESULT_OK tells the launching screen the upload finished before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: the preview, then the upload options, and only
        // then the activity. isShown also requires every ancestor view to be visible.
        if (previewOptions.isShown()) {
            previewOptions.setVisibility(View.GONE);
        } else if (uploadOptions.isShown()) {
            uploadOptions.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPreviewImageDeleted(TestUploadImageParcel imageUrl) {
        // The grid is refreshed first. A local broadcast then carries the deleted parcel under
        // "test_url" to receivers in this app process.
        gridController.refreshImages();

        Intent intent = new Intent("com.norsanix.tests.action.DELETE_ANSWER_IMAGE");
        intent.putExtra("test_url", imageUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void closePreview() {
        previewOptions.setVisibility(View.GONE);
    }

    @Override
    public void onAdapterImageDeleted(TestUploadImageParcel item) {
        // Does the same refresh and broadcast as a confirmed deletion, for images the adapter
        // found unavailable, so receivers get identical intents in both cases.
        gridController.refreshImages();

        Intent intent = new Intent("com.norsanix.tests.action.DELETE_ANSWER_IMAGE");
        intent.putExtra("test_url", item);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
