/*
 * Lets the user choose the primary external storage or a secondary storage root, opens
 * FileChooserActivity at that path, and passes the chooser's result back to whoever started this
 * activity. onCreate sets up the toolbar and both row click handlers. onStart re-reads
 * SECONDARY_STORAGE, keeps the first listed path that exists, and shows or hides the secondary row
 * to match. The secondary click handler reads the path onStart stored, which the activity
 * lifecycle always sets before any click. A successful, non-null chooser result is forwarded with
 * RESULT_OK, and the Up button cancels.
 */
package com.norsanix.android.ui.common.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

import java.io.File;

public class StorageSelectionActivity extends AbstractToolBarActivity {
    private static final String TAG = StorageSelectionActivity.class.getSimpleName();

    private RelativeLayout primaryStorageLayout;
    private RelativeLayout secondaryStorageLayout;
    private View secondaryLine;

    /**
     * Set in onStart and null when the variable is unset or none of its listed paths exists; the
     * secondary row's click handler reads it.
     */
    private String secondaryStoragePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // toolbar is inherited from the superclass, and the title is set before it becomes the
        // action bar.
        toolbar.setTitle(R.string.title_activity_storage_selection);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // findViewById returns null for an id absent from the current content view, and the
        // setOnClickListener calls below would then throw.
        primaryStorageLayout = (RelativeLayout) findViewById(R.id.primary_storage_layout);
        secondaryStorageLayout = (RelativeLayout) findViewById(R.id.secondary_storage_layout);
        secondaryLine = findViewById(R.id.secondary_line);

        primaryStorageLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The primary path is looked up on each click rather than cached.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();

                    startFileChooser(path);
                }
            }
        );

        secondaryStorageLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the value from the latest onStart; the row is hidden whenever that
                    // value is null or empty.
                    startFileChooser(secondaryStoragePath);
                }
            }
        );
    }

    /**
     * The chosen root is sent as the "path" extra, with request code 1, which onActivityResult
     * checks.
     */
    private void startFileChooser(String path) {
        Intent startFileChooserIntent = new Intent(StorageSelectionActivity.this,
            FileChooserActivity.class);
        startFileChooserIntent.putExtra("path", path);

        startActivityForResult(startFileChooserIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with RESULT_OK and non-null data is forwarded; otherwise this screen
        // stays open so another storage can be picked.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_storage_selection;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();

        // Re-read on every start, so the row follows storage that appears or disappears while the
        // activity is in the background.
        secondaryStoragePath = System.getenv("SECONDARY_STORAGE");

        Log.d(TAG, "secondary storage: " + secondaryStoragePath);

        if (secondaryStoragePath != null) {
            // The variable may hold several paths separated by ':'; take the first one that exists
            if (secondaryStoragePath.indexOf(":") != -1) {
                // For "/a:/b", where only /b exists, the loop leaves "/b"; the reset to null just
                // above makes "none exist" end as null.
                String[] secondStorage = secondaryStoragePath.split(":");
                secondaryStoragePath = null;

                // If none of the listed paths exists, it is treated as if no secondary storage
                // were set.
                for (String storage : secondStorage) {
                    if (new File(storage).exists()) {
                        secondaryStoragePath = storage;
                        break;
                    }
                }
            } else {
                // A single listed path that doesn't exist is treated as unset.
                if (!new File(secondaryStoragePath).exists()) {
                    secondaryStoragePath = null;
                }
            }
        }

        // Both the row and its separator line are hidden together, so no stray divider is left.
        if (secondaryStoragePath == null || secondaryStoragePath.isEmpty()) {
            secondaryStorageLayout.setVisibility(View.GONE);
            secondaryLine.setVisibility(View.GONE);
        } else {
            secondaryStorageLayout.setVisibility(View.VISIBLE);
            secondaryLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button ends the screen with RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();

                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the Up button handling in onOptionsItemSelected.
        super.onBackPressed();

        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
