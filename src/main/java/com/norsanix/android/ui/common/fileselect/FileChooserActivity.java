/*
 * Lets the user browse from the directory passed as the "path" extra and return one file. Each
 * opened directory becomes a FileListFragment added to the back stack under its absolute path.
 * onBackStackChanged reads that name back to keep currentPath and the toolbar title in step,
 * falling back to initPath when the stack is empty. Picking a file asks for confirmation and
 * finishes with its file Uri as RESULT_OK; home from the top directory or storage removal finishes
 * with RESULT_CANCELED. The storage receiver is registered only between onResume and onPause.
 */
package com.norsanix.android.ui.common.fileselect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import com.norsanix.android.ui.AbstractToolBarActivity;
import com.norsanix.student.R;

import java.io.File;

public class FileChooserActivity extends AbstractToolBarActivity implements FragmentManager.OnBackStackChangedListener, FileListFragment.Callbacks{

    private static final String TAG = FileChooserActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private String currentPath;
    private String initPath;

    /**
     * Reacts to a matching media removal by showing a notice and finishing as cancelled.
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.storage_removed, Toast.LENGTH_LONG).show();
            finishWithResult(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // On recreation the fragment manager restores the fragments and back stack itself, so the
        // initial fragment is added only on a fresh start; adding it again would stack a duplicate
        // list.
        if (savedInstanceState == null) {
            currentPath = getIntent().getStringExtra("path");
            initPath = currentPath;

            showInitialFragment();
        } else {
            currentPath = savedInstanceState.getString("path");
            initPath = savedInstanceState.getString("init_path");
        }

        toolbar.setTitle(currentPath);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_chooser;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterStorageReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerStorageReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", currentPath);
        outState.putString("init_path", initPath);
    }

    @Override
    public void onBackStackChanged() {
        int bsCount = fragmentManager.getBackStackEntryCount();
        if (bsCount > 0) {
            // openDirectory names each back stack entry with its directory path, so the top
            // entry's name is the directory now shown.
            currentPath = fragmentManager.getBackStackEntryAt(bsCount - 1).getName();
        } else {
            currentPath = initPath;
        }

        toolbar.setTitle(currentPath);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // popBackStack is asynchronous, so the count read next is still the count before
                // the pop. With entries present this goes up one level; with none, in the initial
                // directory, the activity finishes cancelled.
                fragmentManager.popBackStack();
                boolean canHandleBackPress = fragmentManager.getBackStackEntryCount() > 0;
                if (!canHandleBackPress) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }

    private void showInitialFragment() {
        // Not put on the back stack, so popping every entry returns to this directory rather than
        // an empty frame.
        FileListFragment initFragment = FileListFragment.newInstance(currentPath);
        fragmentManager.beginTransaction()
            .add(R.id.main_frame, initFragment)
            .commit();
    }

    private void openDirectory(File dir) {
        currentPath = dir.getAbsolutePath();

        FileListFragment newFragment = FileListFragment.newInstance(currentPath);
        // Using replace together with addToBackStack lets back navigation restore the previous
        // directory's fragment.
        fragmentManager.beginTransaction()
            .replace(R.id.main_frame, newFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(currentPath)
            .commit();
    }

    private void finishWithResult(File file) {
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        } else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onFileSelected(final File file) {
        if (file != null) {
            if (file.isDirectory()) {
                openDirectory(file);
            } else {
                // Files need an explicit confirmation; cancelling just dismisses the dialog and
                // browsing continues.
                AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage("Send \"" + file.getName() + "\"?")
                    .setNegativeButton("CANCEL", null)
                    .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(file);
                        }
                    })
                    .create();
                alert.show();
            }
        } else {
            // A null selection does not finish the activity; the user stays in the current
            // directory.
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
    }

    private void registerStorageReceiver() {
        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageFilter.addDataScheme("file"); // the system sends it with the storage's file: address
        // A filter with no data scheme would not match these intents, because they carry data.
        registerReceiver(storageReceiver, storageFilter);
    }

    private void unregisterStorageReceiver() {
        unregisterReceiver(storageReceiver);
    }

}
