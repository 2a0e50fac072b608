/*
 * Hosts a tabbed view of one attempted test. The test and attempt parcels arrive in the launch
 * Intent built by newIntent, are kept across recreation through the saved-state Bundle, and are
 * handed to each page fragment that the inner adapter builds. Every user gets a questions page and
 * an answers page, and a marks page is added only when the current role is "TEACHER". The
 * TabLayout and the pager are wired both ways, so tapping a tab moves the pager and changing the
 * page moves the tab indicator.
 */
package com.norsanix.android.ui.content.attempted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.norsanix.Utilities.UserRole;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.ui.common.SwipeDisabledViewPager;
import com.norsanix.android.ui.content.EvaluateQuestionsFragment;
import com.norsanix.android.ui.content.IObjectiveQuestionCallback;
import com.norsanix.android.ui.content.QuestionsListFragment;
import com.norsanix.student.R;

import java.util.Locale;

public class AttemptedTestDetailActivity extends AppCompatActivity
        implements IObjectiveQuestionCallback {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ContentParcel contentParcel;
    private TestAttemptParcel attemptParcel;

    private SectionsPagerAdapter adapter;
    private SwipeDisabledViewPager viewPager;

    /**
     * The keys "test" and "attempt_id" written here are the ones onCreate and onSaveInstanceState
     * use, and "attempt_id" carries the whole attempt parcel, not only an id.
     */
    public static Intent newIntent(Context ctx, ContentParcel contentParcel, TestAttemptParcel attemptParcel) {
        Intent newIntent = new Intent(ctx, AttemptedTestDetailActivity.class);
        newIntent.putExtra("test", contentParcel);
        newIntent.putExtra("attempt_id", attemptParcel);
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempted_test_detail);

        // A null Bundle means a fresh launch, so the parcels come from the Intent extras. After
        // recreation they come from what onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            contentParcel = getIntent().getExtras().getParcelable("test");
            attemptParcel = getIntent().getExtras().getParcelable("attempt_id");
        }
        else {
            contentParcel = savedInstanceState.getParcelable("test");
            attemptParcel = savedInstanceState.getParcelable("attempt_id");
        }

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        //set gravity for tab bar
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (SwipeDisabledViewPager) findViewById(R.id.parentPager);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive. With at most three pages,
        // no page fragment is torn down while the user moves between tabs.
        viewPager.setOffscreenPageLimit(2);

        // setupWithViewPager fills the tabs from the adapter, so the number of tabs follows the
        // role check in getCount.
        tabLayout.setupWithViewPager(viewPager);
        //attach the page change listener inside the activity
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Use TabLayout.OnTabSelectedListener to add ViewPager
        // selection handling for this TabLayout
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both parcels under the launch keys lets onCreate take its non-null branch and
        // restore the same test and attempt.
        outState.putParcelable("test", contentParcel);
        outState.putParcelable("attempt_id", attemptParcel);
    }

    @Override
    public void onActivityResult(int id, int resultCode, Intent data) {
        super.onActivityResult(id, resultCode, data);
    }

    @Override
    public void onAnswerSelected(String questionId, String answerId) {
    }

    /**
     * Builds pages from the activity's current parcels. Positions 0, 1 and 2 map to the questions,
     * answers and marks pages, and getPageTitle uses the same order.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = QuestionsListFragment.newInstance(contentParcel.getContentUrl());
                    break;

                case 1:
                    fragment = TestAnswerDetailFragment.newInstance(contentParcel, attemptParcel);
                    break;

                case 2:
                    fragment = EvaluateQuestionsFragment.newInstance(contentParcel, attemptParcel);
                    break;

                // Positions stay within 0 to getCount() minus one, so this branch is only a
                // fallback that reuses the questions page for any other index.
                default:
                    fragment = QuestionsListFragment.newInstance(contentParcel.getContentUrl());
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Every role gets two pages, and the role "TEACHER" adds the third, the marks page.
            // For example, a teacher sees 3 tabs and any other role sees only questions and
            // answers.
            int count = 2;
            if ("TEACHER".equals(UserRole.getRole())) {
                count++;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale so the case rules follow the
            // user's language.
            Locale l = Locale.getDefault();
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.questions).
                            toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.answers).
                            toUpperCase(l);
                    break;
                case 2:
                    title = getString(R.string.marks).
                            toUpperCase(l);
                    break;
                default:
                    title = getString(R.string.questions).
                            toUpperCase(l);
            }

            return title;
        }
    }
}
