/*
 * Shows the evaluated result of one test attempt in view-only mode. createIntent packs a content
 * parcel and an attempt parcel into the intent. onCreate reads them from the intent on first
 * launch, or from the saved bundle after recreation. It then shows the content name as the title
 * and adds the evaluated-result fragment once. onSaveInstanceState writes the same two keys back,
 * and a back press first lets the fragment close its navigation.
 */
package com.norsanix.android.ui.content.objective;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.Utilities.ContentConstants;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.student.R;

/**
 * A test attempted by the user which was evaluated.
 */
public class AttemptedObjectiveActivity extends AppCompatActivity {

    private ContentParcel contentParcel;
    private TestAttemptParcel testAttemptParcel;
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can load through the compat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Bind(R.id.test_title)
    TextView testTitleView;

    public static Intent createIntent(Context context, ContentParcel contentParcel,
                                      TestAttemptParcel testAttemptParcel) {
        Intent intent = new Intent(context, AttemptedObjectiveActivity.class);
        intent.putExtra("test", contentParcel);
        // The key reads like an id but holds the whole attempt parcel; onCreate and
        // onSaveInstanceState use the same two keys, so all three places must change together.
        intent.putExtra("attempt_id", testAttemptParcel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_attempted_objective);
        // Must follow setContentView so that test_title exists when the field is bound.
        ButterKnife.bind(this);

        // A null bundle means a fresh launch, so the parcels come from the intent; after
        // recreation they come from what onSaveInstanceState stored.
        if(savedInstanceState == null) {
            this.contentParcel = getIntent().getExtras().getParcelable("test");
            this.testAttemptParcel = getIntent().getExtras().getParcelable("attempt_id");
        } else {
            this.contentParcel = savedInstanceState.getParcelable("test");
            this.testAttemptParcel = savedInstanceState.getParcelable("attempt_id");
        }

        this.testTitleView.setText(contentParcel.getContentName());

        // A new fragment is built on every onCreate, but showFragment adds it only when no
        // fragment with this tag exists, so after rotation the restored fragment stays and the new
        // one is dropped.
        showFragment(EvaluatedObjectiveFragment.newInstance(contentParcel, testAttemptParcel,
                ContentConstants.QuestionAttemptMode.VIEW_ONLY), "EvaluatedObjectiveFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", contentParcel);
        outState.putParcelable("attempt_id", testAttemptParcel);
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        // The replace happens only when no fragment with this tag exists, which keeps one fragment
        // per tag in content_frame.
        if(existingFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // This tag must match the one passed to showFragment in onCreate.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("EvaluatedObjectiveFragment");
        // The cast assumes the tagged fragment is an EvaluatedObjectiveFragment. When it has no
        // view, back falls through to default handling.
        if(fragment != null && fragment.getView() != null) {
            // The fragment may consume the back press itself
            if(!((EvaluatedObjectiveFragment) fragment).hideNavIfVisible()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
