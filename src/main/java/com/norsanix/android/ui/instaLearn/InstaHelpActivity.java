/*
 * Hosts a two-tab pager of help requests, open and accepted, with a help overlay that links to a
 * video. SectionsPagerAdapter builds an OpenDoubtsFragment for tab 0 and an AcceptedDoubtsFragment
 * for tab 1. It gives each open-tab fragment the shared callback, both when it is created and when
 * the FragmentManager restores it. The callback shows a snackbar only if the activity was started
 * with is_show_accepted true, then clears the flag. Back and the home button close the overlay
 * first if it is visible, and otherwise finish. The user parcel and the flag survive recreation
 * through the saved state.
 */
package com.norsanix.android.ui.instaLearn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceReader;
import com.norsanix.android.sharedpreferences.zeroScreen.ZeroScreensPreferenceWriter;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

import java.util.Date;

public class InstaHelpActivity extends AbstractToolBarActivity {

    /**
     * The {@link ViewPager} that will host the section fragments.
     */
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private UserParcel userParcel;
    private ImageView helpImageView;
    private ImageView helpImageViewCancel;
    private TextView titleView;
    private FrameLayout videoHelpScreen;
    private FrameLayout videoClickArea;
    private Tracker tracker;
    /**
     * Set from the launch extra or saved state and cleared the first time the callback fires;
     * saving the cleared value stops the snackbar reappearing after a rotation.
     */
    private boolean isShowAccepted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The same keys are written in onSaveInstanceState, so a recreated activity keeps the user
        // and the one-time flag.
        if(savedInstanceState == null) {
            userParcel = getIntent().getParcelableExtra("user_data");
            isShowAccepted = getIntent().getBooleanExtra("is_show_accepted", false);
        } else {
            userParcel = savedInstanceState.getParcelable("user_data");
            isShowAccepted = savedInstanceState.getBoolean("is_show_accepted", false);
        }
        tracker = App.getTracker();
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The counter is only incremented while below 2, so it stops at 2: a read of 0 becomes 1,
        // 1 becomes 2, and 2 stays 2. This runs on every onCreate, including recreations.
        if(new ZeroScreensPreferenceReader().getInstaHelpSelected() < 2) {
            ZeroScreensPreferenceWriter.getInstance().incrementInstaHelpSelected();
        }
        helpImageView = (ImageView) findViewById(R.id.help_image_view);
        helpImageView.setOnClickListener(openZeroScreenListener);

        helpImageViewCancel = (ImageView) findViewById(R.id.help_image_view_cancel);
        helpImageViewCancel.setOnClickListener(closeZeroScreenListener);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.title_activity_insta_help));

        videoHelpScreen = (FrameLayout) findViewById(R.id.video_help_screen);
        // The click target is looked up inside the overlay view, not the whole layout.
        videoClickArea = (FrameLayout) videoHelpScreen.findViewById(R.id.video_click);
        videoClickArea.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("INSTA_HELP_WINDOW").setAction("INSTA_HELP_ZERO_VIDEO_CLICKED")
                        .setLabel("INSTA_HELP_ZERO_VIDEO_CLICKED").setCustomDimension(2,
                                new Date().toString()).build());
                openYoutubeVideo();
            }
        });

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_insta_help;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user_data", userParcel);
        outState.putBoolean("is_show_accepted", isShowAccepted);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // If the overlay is visible, home only closes it and restores the help icon,
                // making the same three view changes as closeZeroScreenListener; otherwise the
                // activity finishes.
                if(videoHelpScreen.isShown()) {
                    videoHelpScreen.setVisibility(View.GONE);
                    helpImageViewCancel.setVisibility(View.GONE);
                    helpImageView.setVisibility(View.VISIBLE);
                } else {
                    this.finish();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the home-button handling and finishes directly without calling super.
        if(videoHelpScreen.isShown()) {
            videoHelpScreen.setVisibility(View.GONE);
            helpImageViewCancel.setVisibility(View.GONE);
            helpImageView.setVisibility(View.VISIBLE);
        } else {
            this.finish();
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                // The open-requests fragment gets the callback at creation; instantiateItem covers
                // fragments that getItem never builds.
                case 0 : fragment = OpenDoubtsFragment.newInstance(userParcel);
                    ((OpenDoubtsFragment)fragment).setAcceptedByAnotherUserCallBack(acceptedByAnotherUserCallBack);
                    break;
                case 1 : fragment =  AcceptedDoubtsFragment.newInstance(userParcel);
                    break;
                default:
                    fragment = OpenDoubtsFragment.newInstance(userParcel);
                    ((OpenDoubtsFragment)fragment).setAcceptedByAnotherUserCallBack(acceptedByAnotherUserCallBack);
                    break;
            }
            return fragment;

        }

        /**
         * FragmentPagerAdapter reuses a fragment already held by the FragmentManager, for example
         * after recreation, without calling getItem. Setting the callback here attaches the
         * current activity's callback to restored fragments as well.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item instanceof OpenDoubtsFragment) {
                ((OpenDoubtsFragment) item).setAcceptedByAnotherUserCallBack(acceptedByAnotherUserCallBack);
            }
            return item;
        }

        /**
         * The count must match the positions handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_opendoubts);
                case 1:
                    return getString(R.string.title_acceptedDoubts);
            }
            // Positions other than 0 and 1 get no title.
            return null;
        }
    }

    private IAcceptedByAnotherUserCallBack acceptedByAnotherUserCallBack = new IAcceptedByAnotherUserCallBack() {
        @Override
        public void onAcceptedByAnotherUser() {
            // Checking and clearing the flag makes the snackbar show at most once, however many
            // times fragments report it.
            if(isShowAccepted) {
                isShowAccepted = false;
                Snackbar.make(viewPager, R.string.doubt_taken, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Records the click, then shows the video overlay and swaps the help icon for the cancel icon;
     * closeZeroScreenListener reverses these three changes.
     */
    View.OnClickListener openZeroScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("INSTA_HELP_WINDOW").setAction("INSTA_HELP_ZERO_SCREEN_OPEN_CLICKED")
                    .setLabel("INSTA_HELP_ZERO_SCREEN_OPEN_CLICKED").setCustomDimension(2,
                            new Date().toString()).build());
            videoHelpScreen.setVisibility(View.VISIBLE);
            helpImageView.setVisibility(View.GONE);
            helpImageViewCancel.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener closeZeroScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("INSTA_HELP_WINDOW").setAction("INSTA_HELP_ZERO_SCREEN_CLOSE_CLICKED")
                    .setLabel("INSTA_HELP_ZERO_SCREEN_CLOSE_CLICKED").setCustomDimension(2,
                            new Date().toString()).build());
            videoHelpScreen.setVisibility(View.GONE);
            helpImageViewCancel.setVisibility(View.GONE);
            helpImageView.setVisibility(View.VISIBLE);
        }
    };

    private void openYoutubeVideo() {
        try {
            // The vnd.youtube URI targets the YouTube app. If no activity handles it,
            // ActivityNotFoundException triggers the same video as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:LXea2XBYedQ")));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=LXea2XBYedQ")));
        }
    }
    /**
     * Implemented by acceptedByAnotherUserCallBack and passed to every OpenDoubtsFragment through
     * setAcceptedByAnotherUserCallBack.
     */
    public interface IAcceptedByAnotherUserCallBack {
        void onAcceptedByAnotherUser();
    }
}
