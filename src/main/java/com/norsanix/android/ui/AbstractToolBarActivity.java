/*
 * Base activity that inflates the layout a subclass supplies, finds its toolbar and paints it
 * orange. Subclasses decide when to install that toolbar as the action bar through
 * configureActionBar.
 */
package com.norsanix.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.norsanix.student.R;

public abstract class AbstractToolBarActivity extends AppCompatActivity {

    protected Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(R.color.orange));
    }

    protected void configureActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Subclasses must override this with a layout holding R.id.toolbar, because onCreate colors
     * the toolbar without a null check.
     */
    protected int getLayoutId() {
        return 0;
    }
}
