/*
 * Shows the answer images of one test attempt in a swipeable pager, ordered by their index, with a
 * Page n/total counter and a placeholder layout when there are no images. Evaluated content uses
 * EvaluatedImageFullScreenAdapter and all other content uses FullScreenImageAdapter, where a
 * floating button lets a teacher open ImageEvaluationActivity on the current image. When that
 * activity returns an image, its entry in imageList is updated, the pager is rebuilt and the image
 * is broadcast within the app. Both adapters share imageList and report images they cannot load
 * through adaptorCallback, which removes those images from the list.
 */
package com.norsanix.android.ui.content.attempted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.ui.common.TouchImageViewPager;
import com.norsanix.android.ui.content.FullScreenImageAdapter;
import com.norsanix.android.ui.content.IAdaptorCallback;
import com.norsanix.android.ui.content.evaluated.EvaluatedImageFullScreenAdapter;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TestAnswerDetailFragment extends Fragment {

    private static final String TAG = TestAnswerDetailFragment.class.getSimpleName();
    /**
     * Request code sent with the evaluation activity and matched in onActivityResult.
     */
    private static final int REQ_CODE_EVALUATION_IMAGE_CLICKED = 3;
    private FullScreenImageAdapter fullScreenAdapter;
    private EvaluatedImageFullScreenAdapter evaluatedAdapter;
    private ContentParcel contentParcel;
    private TestAttemptParcel attemptParcel;
    private TouchImageViewPager viewPager;
    private RequestManager requestManager;
    private TextView indexView;
    /**
     * Position of the page on screen; the page listener keeps it current, and the button uses it
     * to pick the image to evaluate.
     */
    private int currentIndex = 0;
    private Context context;
    /**
     * Replaced in onCreate by the attempt's own list. The same instance goes to both adapters, so
     * removing an item changes what they show once they are notified.
     */
    private ArrayList<TestUploadImageParcel> imageList = new ArrayList<>();
    private RelativeLayout disableLayout;
    private IAdaptorCallback adaptorCallback = new IAdaptorCallback()
    {
        @Override
        public void onImageUnavailable(TestUploadImageParcel testUploadImageParcel)
        {
            // Once the last image is dropped, the button is hidden and the placeholder is shown.
            // getView is null when the fragment's view no longer exists, and then only the adapter
            // is notified.
            imageList.remove(testUploadImageParcel);
            if (imageList.isEmpty() && getView() != null) {
                getView().findViewById(R.id.fab).setVisibility(View.GONE);
                disableLayout.setVisibility(View.VISIBLE);
            }
            // Notifies whichever adapter the pager was given, chosen by the same content status
            // test as in onCreateView.
            if(ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus())) {
                evaluatedAdapter.notifyDataSetChanged();
            }
            else{
                fullScreenAdapter.notifyDataSetChanged();
            }
        }
    };

    private Tracker tracker;

    /**
     * onCreate reads these arguments back; attemptParcel must be non-null there because its image
     * list is read without a check.
     */
    public static TestAnswerDetailFragment newInstance(ContentParcel testParcel, TestAttemptParcel attemptParcel) {
        TestAnswerDetailFragment fragment = new TestAnswerDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("test", testParcel);
        args.putParcelable("attempt_id", attemptParcel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentParcel = getArguments().getParcelable("test");
            attemptParcel = getArguments().getParcelable("attempt_id");
        }
        imageList = attemptParcel.getImageDetails();
        // Sorts in place with the index comparator, so page 1 holds the image with the lowest
        // index.
        Collections.sort(imageList, new TestUploadImageParcel.IndexAscComparator());
        tracker = BaseApp.getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_answers_detail, container, false);
        FloatingActionButton fab = (FloatingActionButton)v.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ATTEMPTED_TEST_WINDOW")
                        .setAction("ANSWER_IMAGE_EVAL_SELECTED")
                        .setLabel(contentParcel.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());

                // Uses the image on the visible page; on page 3, for example, currentIndex is 2.
                Intent intent = ImageEvaluationActivity.createIntent(context,
                        imageList.get(currentIndex));

                startActivityForResult(intent, REQ_CODE_EVALUATION_IMAGE_CLICKED);
            }
        });

        // Only teachers may evaluate, and only while the test is not yet evaluated
        if(!"TEACHER".equals(UserRole.getRole())
                || ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus())) {
            fab.setVisibility(View.GONE);
        }

        requestManager = Glide.with(context);
        indexView = (TextView)v.findViewById(R.id.image_index_view);

        fullScreenAdapter = new FullScreenImageAdapter(context, imageList, requestManager, adaptorCallback);
        evaluatedAdapter = new EvaluatedImageFullScreenAdapter(context, imageList, requestManager, adaptorCallback);
        if("TEACHER".equals(UserRole.getRole())) {
            // Caching is disabled for teachers only, and only on the non-evaluated adapter.
            fullScreenAdapter.setCacheDisabled(true);
        }

        viewPager = (TouchImageViewPager) v.findViewById(R.id.answer_view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: "+position);
                currentIndex = position;
                // Selecting position 2 of five images, for example, shows Page 3/5.
                indexView.setText("Page " + (currentIndex + 1) + "/" + imageList.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if(ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus()))
        {
            viewPager.setAdapter(evaluatedAdapter);
        }
        else
        {
            viewPager.setAdapter(fullScreenAdapter);
        }

        disableLayout = (RelativeLayout)v.findViewById(R.id.disable_layout);
        // With images, the pager opens on currentIndex, which is 0 for a new fragment. With none,
        // the placeholder covers it and the button is hidden whatever the role.
        if (imageList != null && !imageList.isEmpty()) {
            disableLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(currentIndex);
            indexView.setText("Page " + (currentIndex + 1) + "/" + imageList.size());
        } else {
            disableLayout.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQ_CODE_EVALUATION_IMAGE_CLICKED:
                if (Activity.RESULT_OK == resultCode)
                {
                    // The returned image is matched by equals against the list, so an image that
                    // is no longer in the list is ignored.
                    TestUploadImageParcel uploadImageParcel = data.getParcelableExtra("image_data");
                    int index = imageList.indexOf(uploadImageParcel);
                    if (index != -1)
                    {
                        Log.d(TAG, "updating path");
                        // Copies the path, name and content type into the existing entry, so its
                        // position and identity in imageList stay the same.
                        TestUploadImageParcel updatedImageParcel = imageList.get(index);
                        updatedImageParcel.setLocalImagePath(uploadImageParcel.getLocalImagePath());
                        updatedImageParcel.setImageName(uploadImageParcel.getImageName());
                        updatedImageParcel.setContentType(uploadImageParcel.getContentType());
                        // A new adapter makes the pager build its pages again from the updated
                        // list. Setting it sends the pager back to the first page, so the current
                        // page and counter are restored right after.
                        fullScreenAdapter = new FullScreenImageAdapter(context, imageList, requestManager, adaptorCallback);
                        if("TEACHER".equals(UserRole.getRole())) {
                            fullScreenAdapter.setCacheDisabled(true);
                        }
                        viewPager.setAdapter(fullScreenAdapter);
                        viewPager.setCurrentItem(currentIndex);
                        indexView.setText("Page " + (currentIndex + 1) + "/" + imageList.size());
                        sendEvalImageBroadcast(updatedImageParcel);
                    }
                }
                break;
        }
    }

    private void sendEvalImageBroadcast(TestUploadImageParcel imageParcel)
    {
        // Sent only within this app through LocalBroadcastManager; receivers find the updated
        // image under the extra key test.
        Intent intent = new Intent("com.norsanix.tests.action.ADD_EVAL_IMAGE");
        intent.putExtra("test", imageParcel);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
