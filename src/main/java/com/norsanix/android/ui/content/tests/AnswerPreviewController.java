/*
 * Drives the full-screen answer-sheet preview. It shows a swipeable pager of answer images with a
 * "Sheet n/total" title, previous and next arrows, a back arrow, and a delete action behind a
 * confirmation dialog. The host calls initialize once to bind the views inside the given
 * container, then showPreview each time a sheet is opened, and saveState when it saves its own
 * state. The image list and current index are shared by the pager listener, the buttons and the
 * delete path. Each deletion is reported through the callback, and the preview closes once no
 * sheet is left.
 */
package com.norsanix.android.ui.content.tests;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.ui.common.TouchImageViewPager;
import com.norsanix.android.ui.content.FullScreenImageAdapter;
import com.norsanix.android.ui.content.IAdaptorCallback;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Date;

public class AnswerPreviewController implements IAnswerPreviewController {
    private static final String TAG = UploadAnswerActivity.class.getSimpleName();

    private Context context;
    private IAnswerPreviewCallback callback;

    /**
     * Built only in showPreview, yet the delete and unavailable-image paths both use it, so they
     * rely on a preview having been shown first.
     */
    private FullScreenImageAdapter adapter;
    private TouchImageViewPager pager;
    private TextView titleView;
    private RelativeLayout container;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView deleteButton;
    /**
     * Zero-based position of the sheet on screen. onPageSelected keeps it in step with the pager,
     * and the arrows, delete and saveState all read it.
     */
    private int currentIndex;
    /**
     * Glide loader tied to the context; it is created in initialize and handed to every adapter
     * that showPreview builds.
     */
    private RequestManager requestManager;
    private ContentParcel content;
    private Tracker tracker;
    private TestAttemptParcel attempt;

    public AnswerPreviewController(Context context, IAnswerPreviewCallback callback, RelativeLayout previewOptions,
                                   ContentParcel content, TestAttemptParcel attempt, Tracker tracker) {
        this.context = context;
        this.callback = callback;
        this.container = previewOptions;
        this.content = content;
        this.attempt = attempt;
        this.tracker = tracker;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // A restored bundle brings back the list and index written by saveState. On a fresh start
        // the list stays empty and the index stays zero until showPreview runs.
        if (savedInstanceState != null) {
            previewAnswers = savedInstanceState.getParcelableArrayList("preview_answers");
            currentIndex = savedInstanceState.getInt("current_index");
        }
        requestManager = Glide.with(context);
        pager = (TouchImageViewPager) container.findViewById(R.id.view_pager);
        // The listener reads titleView, which is only assigned a few lines below, so no page
        // change may fire before initialize finishes. For example, swiping to position 2 of 5
        // shows "Sheet 3/5".
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                currentIndex = position;
                titleView.setText("Sheet " + (currentIndex + 1) + "/" + previewAnswers.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleView = (TextView) container.findViewById(R.id.preview_answer_title);
        backButton = (ImageView) container.findViewById(R.id.back_preview_screen);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.closePreview();
            }
        });
        deleteButton = (ImageView) container.findViewById(R.id.delete_preview_answer);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete click is tracked first; nothing is removed until the dialog's
                // positive button is pressed.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("IMAGE_ANSWER_DELETE_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
                showDeleteConfirmation();
            }
        });
        nextButton = (ImageView) container.findViewById(R.id.preview_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a later sheet exists. With 3 sheets at index 2, the
                // test 3 > 3 fails and the pager stays put, but the click is still tracked.
                if (previewAnswers.size() > currentIndex + 1) {
                    pager.setCurrentItem(currentIndex + 1);
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("IMAGE_ANSWER_NEXT_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
            }
        });
        prevButton = (ImageView) container.findViewById(R.id.preview_back);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first sheet; the click is tracked either way.
                if (currentIndex > 0) {
                    pager.setCurrentItem(currentIndex - 1);
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UPLOAD_ANSWER_WINDOW")
                        .setAction("IMAGE_ANSWER_PREV_CLICKED")
                        .setLabel(content.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
            }
        });
    }

    private void showDeleteConfirmation() {
        // The positive button deletes the sheet on screen; the negative button only dismisses the
        // dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(R.string.pic_delete_warn)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentAnswer();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Button colours are set in the show listener because AlertDialog only creates its buttons
        // when the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.onboarding4));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.grey9b9));
            }
        });
        dialog.show();
    }

    /**
     * Removes the sheet at currentIndex and reports it to the host. It then either closes the
     * preview when the list is empty or repositions the pager on a remaining sheet.
     */
    private void deleteCurrentAnswer() {
        // The item is read before removal so the host is handed the parcel that was taken out.
        TestUploadImageParcel item = previewAnswers.get(currentIndex);
        Log.d(TAG, "mDeleteButton: " + item + " current item" + currentIndex);
        Log.d(TAG, "isDeleted: " + String.valueOf(previewAnswers.remove(currentIndex)));
        callback.onPreviewImageDeleted(item);
        adapter.notifyDataSetChanged();
        if (previewAnswers.isEmpty()) {
            callback.closePreview();
        } else {
            // If the last sheet was removed, the index now equals the size. With 3 sheets,
            // deleting index 2 leaves size 2, so the pager animates to index 1 and onPageSelected
            // sets the index and the title to "Sheet 2/2".
            if (currentIndex == previewAnswers.size()) {
                pager.setCurrentItem(currentIndex - 1, true);
            } else {
                // Otherwise the same index now holds the following sheet. Re-attaching the adapter
                // rebuilds the pages, and the title is set here because the index does not change:
                // deleting index 0 of 3 shows "Sheet 1/2".
                pager.setAdapter(adapter);
                Log.d(TAG, "lastElse: " + currentIndex + " total: " + previewAnswers.size());
                pager.setCurrentItem(currentIndex);
                titleView.setText("Sheet " + (currentIndex + 1) + "/" + previewAnswers.size());
            }
        }
    }

    /**
     * Called by the adapter when an image cannot be shown. It removes the entry by equality rather
     * than by position, refreshes the pager and reports the item to the host.
     */
    private IAdaptorCallback adaptorCallback = new IAdaptorCallback() {
        @Override
        public void onImageUnavailable(TestUploadImageParcel item) {
            previewAnswers.remove(item);
            adapter.notifyDataSetChanged();
            callback.onAdapterImageDeleted(item);
        }
    };

    /**
     * Holds the sheets being previewed. showPreview replaces it with the caller's list without
     * copying, so removals here change that same list object.
     */
    private ArrayList<TestUploadImageParcel> previewAnswers = new ArrayList<>();

    @Override
    public void showPreview(int position, ArrayList<TestUploadImageParcel> previewAnswers) {
        // A new adapter is built on every call so the pager shows the list just passed. The title
        // is one-based: position 0 of 4 gives "Sheet 1/4".
        currentIndex = position;
        this.previewAnswers = previewAnswers;
        adapter = new FullScreenImageAdapter(context, this.previewAnswers, requestManager, adaptorCallback);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        container.setVisibility(View.VISIBLE);
        titleView.setText("Sheet " + (currentIndex + 1) + "/" + this.previewAnswers.size());
    }


    @Override
    public void saveState(Bundle savedInstanceState) {
        // Writes under the same keys that initialize reads back. The host puts these into the
        // bundle it also fills with its own and the grid's entries.
        savedInstanceState.putParcelableArrayList("preview_answers", previewAnswers);
        savedInstanceState.putInt("current_index", currentIndex);
    }
}
