/*
 * Shows the notification screen for a user carried as a parcel, or sends the user to the main
 * screen when the app service flag is not set. onCreate checks that flag, takes the user parcel
 * from the launch intent or the saved state, and adds the notification fragment once under a fixed
 * tag. onSaveInstanceState writes the parcel back under the same "user_data" key, so it comes back
 * after the activity is recreated. The up button and back press both go through exitToHome.
 */
package com.norsanix.android.ui.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.platform.AppStartIndication;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.student.R;

public class NotificationActivity extends AbstractToolBarActivity {

    private static final String logTag = NotificationActivity.class.getSimpleName();
    /**
     * Set only in onCreate's started branch; it is null there when the extra or saved entry is
     * absent, and that null is passed to the fragment and saved again.
     */
    private UserParcel userParcel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.title_activity_notification);
        configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Is the service started?
        if (!AppStartIndication.isNorsanixServiceStarted) {
            startActivity(MainActivity.createIntent(this));
            // Finishing keeps this screen off the back stack, and the else branch is skipped, so
            // no fragment is shown and userParcel stays null.
            finish();
        } else {
            // A null bundle means a fresh launch, so the intent is read; otherwise the copy saved
            // by onSaveInstanceState is used, and both keys must stay equal.
            if (savedInstanceState == null) {
                userParcel = getIntent().getParcelableExtra("user_data");
            } else {
                userParcel = savedInstanceState.getParcelable("user_data");
            }
            showFragment(NotificationActivityFragment.newInstance(userParcel),
                    "NotificationActivityFragment");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {
            // The up arrow is handled like back, so both paths behave the same.
            case android.R.id.home:
                exitToHome();
                retValue = true;
                break;
            default:
                // Other items go to the base class, which decides whether they were handled.
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        exitToHome();
    }

    private void exitToHome() {
        if (isTaskRoot()) {
            // No activity below this one; open the main screen.
            startActivity(MainActivity.createIntent(NotificationActivity.this));
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, "onSaveInstanceState");
        outState.putParcelable("user_data", userParcel);
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
        // Replaces only when no fragment with this tag exists, so a fragment already on screen, or
        // restored after recreation, is kept.
        if (currentFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.commit();
        }
    }
}
