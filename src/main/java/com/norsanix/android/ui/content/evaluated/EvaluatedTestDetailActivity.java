/*
 * Shows an evaluated test attempt as tabs whose pages depend on the test's type. A subjective test
 * gets marks, answers and questions pages; any other type gets marks and questions pages. The test
 * and attempt parcels come from the launch intent, or from the saved state after recreation, and
 * every page fragment is built from them. The pager adapter records the tag of each fragment it
 * attaches. Those tags let the back key and the answer callback reach the page-1 fragment of an
 * objective test, either to close its navigation or to jump to a question.
 */
package com.norsanix.android.ui.content.evaluated;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.ViewGroup;

import com.norsanix.Utilities.ContentConstants;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.ui.common.SwipeDisabledViewPager;
import com.norsanix.android.ui.content.EvaluateQuestionsFragment;
import com.norsanix.android.ui.content.IObjectiveQuestionCallback;
import com.norsanix.android.ui.content.QuestionsListFragment;
import com.norsanix.android.ui.content.attempted.TestAnswerDetailFragment;
import com.norsanix.android.ui.content.objective.EvaluatedObjectiveFragment;
import com.norsanix.student.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EvaluatedTestDetailActivity extends AppCompatActivity
        implements IObjectiveQuestionCallback {

    /**
     * This is the test being shown. Its test type decides the page count, the fragments and the
     * titles, so it must be set before the adapter is used.
     */
    private ContentParcel content;
    private TestAttemptParcel attempt;
    private SectionsPagerAdapter pagerAdapter;
    private SwipeDisabledViewPager viewPager;
    /**
     * Maps a page position to the tag FragmentPagerAdapter gave that page's fragment; it is filled
     * in instantiateItem and read whenever a fragment is looked up.
     */
    private Map<Integer, String> fragmentTags;

    static {
        // Turns on AppCompat's vector drawable support for resources once, when the class loads
        // and before any activity inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The extra keys used here must match the ones read in onCreate and written in
     * onSaveInstanceState.
     */
    public static Intent createIntent(Context context, ContentParcel content, TestAttemptParcel attempt) {
        Intent intent = new Intent(context, EvaluatedTestDetailActivity.class);
        intent.putExtra("test", content);
        intent.putExtra("attempt_id", attempt);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluated_test_detail);

        // On a fresh start the parcels come from the intent; after recreation the saved copies are
        // used instead.
        if (savedInstanceState == null) {
            content = getIntent().getExtras().getParcelable("test");
            attempt = getIntent().getExtras().getParcelable("attempt_id");
        } else {
            content = savedInstanceState.getParcelable("test");
            attempt = savedInstanceState.getParcelable("attempt_id");
        }

        // create the adapter that will return a fragment for each of the tabs.
        fragmentTags = new HashMap<>();
        // Created after fragmentTags, because the adapter's instantiateItem writes into that map
        // as soon as the pager attaches pages.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (SwipeDisabledViewPager) findViewById(R.id.parentPager);
        viewPager.setAdapter(pagerAdapter);
        if(ContentConstants.TestType.SUBJECTIVE.toString().equals(content.getTestType())) {
            // This keeps both neighbours of any page alive, so all three subjective pages stay
            // created while switching tabs; two pages need no more than the default limit.
            viewPager.setOffscreenPageLimit(2);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step with pager swipes, while the tab listener below moves
        // the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        outState.putParcelable("test", content);
        outState.putParcelable("attempt_id", attempt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only an objective test on its questions page may consume the back key. If that page's
        // fragment is present with a view and hideNavIfVisible returns true, the key only closes
        // its navigation.
        if (ContentConstants.TestType.OBJECTIVE.toString().equals(content.getTestType()) && viewPager.getCurrentItem() == 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.get(1));
            // Without an attached fragment there is nothing to close, so normal back handling
            // runs.
            if (fragment == null || fragment.getView() == null) {
                super.onBackPressed();
            } else if (!((EvaluatedObjectiveFragment) fragment).hideNavIfVisible()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAnswerSelected(String categoryName, String sku) {
        // The jump happens only when the page-1 fragment is attached. The page switch comes after
        // navigateToQuestion, so the question is already selected when the page shows.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags.get(1));
        if (fragment != null && fragment.getView() != null) {
            ((EvaluatedObjectiveFragment) fragment).navigateToQuestion(categoryName, sku);
            viewPager.setCurrentItem(1, true);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a fresh fragment or one the fragment manager restored.
            // Its tag is recorded in both cases, so the lookups also work after recreation.
            Object ret = super.instantiateItem(container, position);
            if (ret instanceof Fragment) {
                String tag = ((Fragment) ret).getTag();
                fragmentTags.put(position, tag);
            }
            return ret;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // In both branches, positions past the page count fall back to the marks page.
            if (ContentConstants.TestType.SUBJECTIVE.toString().equals(content.getTestType())) {
                switch (position) {
                    case 0:
                        fragment = EvaluateQuestionsFragment.newInstance(content,attempt);
                        break;
                    case 1:
                        fragment = TestAnswerDetailFragment.newInstance(content,attempt);
                        break;
                    case 2:
                        fragment = QuestionsListFragment.newInstance(content.getContentUrl());
                        break;
                    default:
                        fragment = EvaluateQuestionsFragment.newInstance(content,attempt);
                }
            } else {
                switch (position) {
                    case 0:
                        fragment =EvaluateQuestionsFragment.newInstance(content,attempt);
                        break;
                    case 1:
                        fragment = EvaluatedObjectiveFragment.newInstance(content,attempt, ContentConstants.QuestionAttemptMode.RESULT);
                        break;
                    default:
                        fragment = EvaluateQuestionsFragment.newInstance(content,attempt);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This must agree with getItem and getPageTitle: three pages for a subjective test,
            // two for every other type.
            return ContentConstants.TestType.SUBJECTIVE.toString().equals(content.getTestType()) ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale, so the tab text follows the device's
            // language rules.
            Locale l = Locale.getDefault();
            if (ContentConstants.TestType.SUBJECTIVE.toString().equals(content.getTestType())) {
                switch (position) {
                    case 0:
                        return getString(R.string.marks).toUpperCase(l);
                    case 1:
                        return getString(R.string.answers).toUpperCase(l);
                    case 2:
                        return getString(R.string.questions).toUpperCase(l);
                }
                // Any position outside the switch gets the marks title.
                return getString(R.string.marks).toUpperCase(l);
            } else {
                switch (position) {
                    case 0:
                        return getString(R.string.marks).toUpperCase(l);
                    case 1:
                        return getString(R.string.questions).toUpperCase(l);
                }
                return getString(R.string.marks).toUpperCase(l);
            }
        }
    }
}
