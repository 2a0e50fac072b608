/*
 * Three-page intro in a ViewPager. Page changes update the indicator dots, the visible buttons and
 * a background color blended between per-page colors. Next, skip and finish each report to the
 * ask-doubt analytics tracker. Skip and finish both end the activity with RESULT_OK. The app
 * config from the "config" extra is kept across recreation through the saved-state bundle.
 */
package com.norsanix.android.ui;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.ui.base.BaseActivity;
import com.norsanix.student.R;

import junit.framework.Assert;

public class OnboardingActivity extends BaseActivity {

    static final String TAG = OnboardingActivity.class.getSimpleName();

    ImageView firstIndicator;
    ImageView secondIndicator;
    ImageView thirdIndicator;
    Button nextButton;
    /**
     * Ordered by page index, so updateIndicators can select one entry by page number.
     */
    ImageView[] indicators;
    Button skipButton;
    Button finishButton;
    /**
     * Mirrors the pager's selected page. onPageSelected sets it, and onNextClicked advances it.
     */
    int currentPage = 0;

    static {
        // Runs once per class load, before any instance inflates, enabling vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewPager viewPager;
    AppConfigParcel appConfig;

    IAskDoubtAnalyticsTracker analyticsTracker;

    SectionsPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the intent, so the config survives recreation.
        if(savedInstanceState != null) {
            appConfig = savedInstanceState.getParcelable("config");
        } else {
            appConfig = getIntent().getParcelableExtra("config");
        }

        setContentView(R.layout.activity_onboarding);

        analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        nextButton = (Button) findViewById(R.id.intro_btn_next);
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (Button) findViewById(R.id.intro_btn_finish);
        firstIndicator = (ImageView) findViewById(R.id.intro_indicator_0);
        secondIndicator = (ImageView) findViewById(R.id.intro_indicator_1);
        thirdIndicator = (ImageView) findViewById(R.id.intro_indicator_2);
        indicators = new ImageView[]{firstIndicator, secondIndicator, thirdIndicator};

        viewPager = (ViewPager) findViewById(R.id.container);
        // Fails at once if the layout lacks R.id.container.
        Assert.assertNotNull(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // Marks the first dot before any page event fires.
        updateIndicators(currentPage);

        // One color per page. The listener indexes this array by page, so its length must match
        // getCount and the indicators.
        int[] colors = {
                ContextCompat.getColor(this, R.color.onboarding1),
                ContextCompat.getColor(this, R.color.onboarding3),
                ContextCompat.getColor(this, R.color.onboarding4)
        };

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Blends from this page's color toward the next page's color. At position 0 with
                // offset 0.5, the result is halfway between onboarding1 and onboarding3. On the
                // last page, both ends are colors[2], which keeps index 3 out of reach.
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset,
                        colors[position],
                        colors[position == 2 ? position : position + 1]);
                viewPager.setBackgroundColor(colorUpdate);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(currentPage);
                // Skip is hidden on the first page and next on the last, and finish shows only on
                // the last page.
                skipButton.setVisibility(position == 0 ?  View.GONE : View.VISIBLE);
                nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(view -> onNextClicked(view));
        skipButton.setOnClickListener(view -> onSkipClicked(view));
        finishButton.setOnClickListener(view -> onFinishClicked(view));
    }

    private void onNextClicked(View view) {
        // Analytics receives the page being left. The page change then fires onPageSelected, which
        // updates the indicators and buttons. Next is hidden on the last page, so this never goes
        // past index 2.
        analyticsTracker.onboardingNextClicked(currentPage);
        currentPage += 1;
        viewPager.setCurrentItem(currentPage, true);
    }

    private void onSkipClicked(View view) {
        analyticsTracker.onboardingSkippClicked();
        // Same result as finish; only the analytics event differs.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onFinishClicked(View view) {
        analyticsTracker.onboardingDoneClicked();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore branch in onCreate.
        outState.putParcelable("config", appConfig);
    }

    /**
     * For a page from 0 to 2, exactly one dot is selected; any other value leaves all dots
     * unselected.
     */
    void updateIndicators(int page) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(i == page ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }

    /**
     * The page count of 3 must match the indicators, the colors and the hard-coded last index 2 in
     * the page listener.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragment for the given page.
            return OnboardingFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }
}
