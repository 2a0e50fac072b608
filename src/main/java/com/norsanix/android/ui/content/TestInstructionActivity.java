/*
 * Walks the user through four instruction pages before a test, in a ViewPager whose pages come
 * from TestInstructionFragment and are chosen by test type. The test type arrives in the "test"
 * extra set by createIntent and is kept across recreation through the saved state. Each page
 * change updates four indicator dots, and on the last page the skip and next buttons give way to a
 * finish button. Skip and finish both log an analytics event and return RESULT_OK to the caller. A
 * help button plays a YouTube tutorial, picked by test type, in the standalone player, and
 * onActivityResult reports player failures.
 */
package com.norsanix.android.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.ui.base.BaseActivity;
import com.norsanix.student.R;

import java.util.Date;

import junit.framework.Assert;

public class TestInstructionActivity extends BaseActivity {

    static final String TAG = TestInstructionActivity.class.getSimpleName();

    static {
        // This lets vector drawables referenced from resources work on older platform versions; it
        // runs once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    SectionsPagerAdapter pagerAdapter;
    Button skipButton;
    Button finishButton;
    Button nextButton;
    Button videoThumbnailButton;
    ImageView firstIndicator, secondIndicator, thirdIndicator, fourthIndicator;
    /**
     * The array is indexed by page, so it must have the same length as the adapter's count of 4.
     */
    ImageView[] indicators;
    /**
     * This mirrors the pager's selected page, and onPageSelected keeps it in sync for swipes as
     * well as for button presses.
     */
    int currentPage = 0;
    Tracker tracker;
    String testType;
    private ViewPager viewPager;

    /**
     * Callers launch the screen through this so the "test" key matches the one onCreate reads.
     */
    public static Intent createIntent(Context context, AppConfigParcel appConfigParcel, String testType) {
        Intent intent = new Intent(context, TestInstructionActivity.class);
        intent.putExtra("config", appConfigParcel);
        intent.putExtra("test", testType);
        return intent;
    }

    void updateIndicators(int currentPage) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == currentPage) {
                indicators[i].setBackgroundResource(R.drawable.tets_indicator_selected);
            } else {
                indicators[i].setBackgroundResource(R.drawable.test_indicator_unselected);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // testType must be set before the adapter is attached below, because the adapter reads it
        // when it creates each page.
        if (savedInstanceState == null) {
            testType = getIntent().getExtras().getString("test");
        } else {
            testType = savedInstanceState.getString("test");
        }

        setContentView(R.layout.activity_test_instruction);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        nextButton = (Button) findViewById(R.id.test_instruction_next);
        skipButton = (Button) findViewById(R.id.test_instruction_skip);
        finishButton = (Button) findViewById(R.id.test_instruction_finish);
        videoThumbnailButton = (Button) findViewById(R.id.test_video_thumbnail);
        firstIndicator = (ImageView) findViewById(R.id.test_instruction_indicator_0);
        secondIndicator = (ImageView) findViewById(R.id.test_instruction_indicator_1);
        thirdIndicator = (ImageView) findViewById(R.id.test_instruction_indicator_2);
        fourthIndicator = (ImageView) findViewById(R.id.test_instruction_indicator_3);
        indicators = new ImageView[]{firstIndicator, secondIndicator, thirdIndicator, fourthIndicator};

        viewPager = (ViewPager) findViewById(R.id.test_container);
        // Throws a JUnit AssertionFailedError if the layout has no pager, so the failure happens
        // here rather than at setAdapter.
        Assert.assertNotNull(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(currentPage);
                // Position 3 is the last of the four pages, where finish replaces skip and next.
                skipButton.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
                nextButton.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked(v);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked(v);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClicked(v);
            }
        });

        videoThumbnailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpClicked(v);
            }
        });


        tracker = BaseApp.getTracker();
    }

    private void onNextClicked(View v) {
        // The move fires onPageSelected, which sets currentPage again and refreshes the indicators
        // and buttons.
        currentPage++;
        viewPager.setCurrentItem(currentPage, true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("TEST_INSTRUCTION_WINDOW")
                .setAction("INSTRUCTION_NEXT_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());
    }

    private void onSkipClicked(View v) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("TEST_INSTRUCTION_WINDOW")
                .setAction("INSTRUCTION_SKIP_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());
        // Skip and finish return the same RESULT_OK, so the caller cannot tell them apart.
        setResult(RESULT_OK);
        finish();
    }

    private void onFinishClicked(View v) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("TEST_INSTRUCTION_WINDOW")
                .setAction("INSTRUCTION_FINISH_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());
        setResult(RESULT_OK);
        finish();
    }

    private void onHelpClicked(View v) {
        openHelpVideo();
    }

    private void openHelpVideo() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("TEST_INSTRUCTION_WINDOW")
                .setAction("TEST_TAKING_HELP_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());
        // Objective tests get one tutorial video and every other type gets the other.
        String video = ContentConstants.TestType.OBJECTIVE.toString().equals(testType) ? "F_P6c99qksI" : "UV6xBRTsewM";
        // The arguments are a start time of 0 ms, autoplay on, and lightbox mode on, so the player
        // shows over this activity.
        Intent intent =
                YouTubeStandalonePlayer.createVideoIntent(this, getString(R.string.youtube_key), video,
                        0, true, true);
        // Checking first avoids starting an intent that nothing can handle; in that case the
        // library's service-missing dialog is shown with request code 103.
        if (AppUtils.canResolveIntent(this, intent)) {
            startActivityForResult(intent, 104);
        } else { // Could not resolve the intent - must need to install or update the YouTube API service.
            YouTubeInitializationResult.SERVICE_MISSING
                    .getErrorDialog(this, 103).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.vf(TAG, "::onActivityResult:: requestCode = [" + requestCode + "], resultCode = [" + resultCode
                + "], data = [" + data + "]");
        // Only request 104, the player, is handled; 103 and any other code fall to default and are
        // ignored.
        switch (requestCode) {
            case 104:
                if (resultCode == RESULT_OK) {
                    break;
                }
                // Retrieve the error reason from the returned data.
                YouTubeInitializationResult errorReason =
                        YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                // Recoverable reasons get the library's own dialog, while the rest are shown as a
                // long toast with the reason's name formatted into the error_player string.
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(this, 0).show();
                } else {
                    String errorMessage =
                            String.format(getString(R.string.error_player), errorReason.toString());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test", testType);
    }


    /**
     * This is an inner class so getItem can read the activity's testType; FragmentPagerAdapter
     * calls getItem only when the fragment for a position is not already held by the fragment
     * manager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TestInstructionFragment.newInstance(position, testType);
        }

        @Override
        public int getCount() {
            // The four pages match the four indicators and the last-page check at position 3.
            return 4;
        }

    }
}
