/*
 * Hosts the list of a user's upcoming sessions inside a toolbar activity. onCreate takes the user
 * parcel from the launching intent on first start, or from the saved bundle after recreation.
 * onSaveInstanceState writes the parcel back under the same key, so each recreation finds it
 * again. The parcel is handed to a SessionListFragment placed in the content frame under a fixed
 * tag, and the toolbar's home button navigates up to the parent activity.
 */
package com.norsanix.android.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

public class MySessionActivity extends AbstractToolBarActivity {

    private static final String logTag = MySessionActivity.class.getSimpleName();
    private UserParcel userParcel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A fresh start reads the launching intent; after recreation the bundle written in
        // onSaveInstanceState holds the parcel under the same user_data key.
        if (null == savedInstanceState) {
            userParcel = getIntent().getParcelableExtra("user_data");
        } else {
            userParcel = savedInstanceState.getParcelable("user_data");
        }

        // Always builds a new fragment instance, even when replaceFragment then drops it because
        // one already exists under this tag.
        replaceFragment(SessionListFragment.newInstance(userParcel), "SessionListFragment");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_session;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the home press by going up to the parent activity declared for this
                // one; any other item falls through to the superclass.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, "onSaveInstanceState");
        outState.putParcelable("user_data", userParcel);
    }

    private void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
        // Commits only when no fragment with this tag exists, so a list already showing, or
        // restored after recreation, is not replaced.
        if (null == oldFragment) {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
