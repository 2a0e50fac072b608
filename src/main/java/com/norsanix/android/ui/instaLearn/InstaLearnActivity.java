/*
 * Sets up a screen on the toolbar base activity. getLayoutId supplies the layout, and onCreate
 * titles the toolbar and installs it as the action bar with Up shown. Pressing Up navigates to the
 * parent screen.
 */
package com.norsanix.android.ui.instaLearn;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

public class InstaLearnActivity extends AbstractToolBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.title_activity_insta_learn);
        // getSupportActionBar returns this toolbar only after this call, so the Up settings below
        // must follow it.
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_insta_learn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button; navigate up one
                // level in the application structure.
                NavUtils.navigateUpFromSameTask(this);

                break;
            default:
                // Other items go to the base class, and its answer is returned.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
