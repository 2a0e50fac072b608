/*
 * Hosts the camera fragment, records the fragment's user actions as analytics events, and hands
 * the saved photo back to the caller as an activity result. A caller builds the launch intent with
 * newIntent and reads the result with getImage and isImageAnnotate. The annotate flag and
 * analytics category travel in the launch intent and are kept across recreation by
 * onSaveInstanceState. They are then passed on to the fragment and to each tracker event.
 * onImageSaved returns RESULT_OK with the image, while a missing or unavailable camera, or a back
 * press that leaves, returns RESULT_CANCELED.
 */
package com.norsanix.android.ui.camera;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.android.BaseApp;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.student.R;

import java.util.Date;

public class CameraActivity extends AppCompatActivity implements ICameraAnalyticsCallbacks, ICameraListener {

    static {
        // Runs once when the class loads, before any instance inflates its layout, and turns on
        // AppCompat's handling of vector drawables referenced from resources for the whole
        // process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private boolean imageAnnotate;

    private Tracker tracker;

    private  String analyticsCategory = "CAMERA_WINDOW";

    /**
     * These extra keys must match the ones read in onCreate and written in onSaveInstanceState,
     * and analyticsCategory becomes the category of each event this activity sends.
     */
    public static Intent newIntent(Context context, boolean imageAnnotate, String analyticsCategory) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("image_annotate", imageAnnotate);
        intent.putExtra("image_analytics_category", analyticsCategory);
        return intent;
    }

    /**
     * Reads the extras of the result intent that onImageSaved builds: getImage yields the Image
     * under "image" and isImageAnnotate the flag under "image_annotate".
     */
    public static Image getImage(Bundle data) {
        return data.getParcelable("image");
    }

    public static boolean isImageAnnotate(Bundle data) {
        return data.getBoolean("image_annotate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // A fresh launch reads the caller's extras, but after recreation the values saved in
        // onSaveInstanceState are used and the intent is not read again.
        if (savedInstanceState == null) {
            imageAnnotate = getIntent().getExtras().getBoolean("image_annotate");
            analyticsCategory = getIntent().getExtras().getString("image_analytics_category");
        } else {
            imageAnnotate = savedInstanceState.getBoolean("image_annotate");
            analyticsCategory = savedInstanceState.getString("image_analytics_category");
        }
        tracker = BaseApp.getTracker();
        if (CameraUtils.hasCamera(this)) {
            // The display's pixel height and width are handed to the fragment along with
            // imageAnnotate, and this activity registers for its analytics callbacks so the
            // fragment's actions reach the tracker methods below.
            final CameraFragment mFragment = CameraFragment.newInstance(getResources().getDisplayMetrics().heightPixels,
                    getResources().getDisplayMetrics().widthPixels, false, imageAnnotate);
            mFragment.setAnalyticsCallbacks(this);
            showFragment(mFragment, "camera_fragment");
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
        // Replaces the content only when no fragment with this tag exists or it is not visible;
        // otherwise the new fragment is dropped.
        if (currentFragment == null || !currentFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("image_annotate", imageAnnotate);
        outState.putString("image_analytics_category",analyticsCategory);
    }

    @Override
    public void onBackPressed() {
        CameraFragment fragment = (CameraFragment)getFragmentManager().findFragmentByTag(
                "camera_fragment");
        // Closes the activity when there is no visible camera fragment or when onBackPressed()
        // returns true; otherwise the press stays inside the fragment.
        if (fragment == null || !fragment.isVisible() || fragment.onBackPressed()) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void captureImage() {
        // Each event carries the category from the launch intent and, in custom dimension 2, the
        // current time as Date.toString text.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("CAPTURE_IMAGE_BUTTON_CLICKED")
                .setLabel("IMAGE_CAPTURED")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void flashTurnedOff() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("FLASH_BUTTON_CLICKED")
                .setLabel("FLASH_TURNED_OFF")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void flashTurnedOn() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("FLASH_BUTTON_CLICKED")
                .setLabel("FLASH_TURNED_ON")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void rejectedImageClicked() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("IMAGE_REJECTED_BUTTON_CLICKED")
                .setLabel("CAPTURED_IMAGE_REJECTED")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void acceptedImageClicked() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("IMAGE_ACCEPTED_BUTTON_CLICKED")
                .setLabel("CAPTURED_IMAGE_ACCEPTED")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void imageSaveFailed() {
        // A failed save is reported under the accept action and told apart only by its label.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("IMAGE_ACCEPTED_BUTTON_CLICKED")
                .setLabel("IMAGE_SAVE_FAILED")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void imageAnnotateClicked() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(analyticsCategory)
                .setAction("IMAGE_ANNOTATE_BUTTON_CLICKED")
                .setLabel("CAPTURED_IMAGE_ACCEPTED")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    @Override
    public void onImageSaved(String mediaPath, String fileName, long fileSize, boolean annotated) {
        Image.Builder builder = new Image.Builder();
        builder
                .setAnnotated(annotated)
                .setName(fileName)
                .setFileSize(fileSize)
                .setPath(mediaPath)
                .setFileSize(fileSize);
        // The result carries the Image object plus the path and annotate flag as separate extras,
        // and finishing at once returns control to the caller.
        Intent intent = new Intent();
        intent.putExtra("image", builder.build());
        intent.putExtra("image_data", mediaPath);
        intent.putExtra("image_annotate", annotated);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraUnavailable() {
        // Leaves with the same cancel result as a device without a camera.
        setResult(RESULT_CANCELED);
        finish();
    }
}
