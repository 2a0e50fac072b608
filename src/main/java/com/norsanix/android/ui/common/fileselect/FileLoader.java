package com.norsanix.android.ui.common.fileselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import com.norsanix.Utilities.FileUtils;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a directory on a background thread, directories first and then files, each group sorted by
 * FileUtils.sComparator. A FileObserver reloads the list when the directory changes.
 */
public class FileLoader extends AsyncTaskLoader<List<FileItem>> {

    private FileObserver observer;
    private String path;

    private List<FileItem> lastResult;
    private Context context;

    public FileLoader(Context context, String path) {
        super(context);

        this.path = path;
        this.context = context;
    }

    /**
     * This is where the bulk of our work is done. This function is called in a background thread and
     * should generate a new set of data to be delivered back to the client.
     */
    @Override
    public List<FileItem> loadInBackground() {
        return loadFiles();
    }

    /**
     * If the path is missing or not a directory, listFiles returns null and the result is an empty
     * list.
     */
    public List<FileItem> loadFiles() {
        List<FileItem> entries = new ArrayList<FileItem>();

        // List of directories sorted by name
        File home = new File(path);
        File[] dirs = home.listFiles(FileUtils.sDirFilter);
        if (dirs != null) {
            Arrays.sort(dirs, FileUtils.sComparator);
        }

        if (dirs != null) {
            for (File dir: dirs) {
                FileItem item = new FileItem();
                item.file = dir;
                item.iconRes = R.drawable.ic_folder;
                entries.add(item);
            }
        }

        // List of files sorted by name
        File[] files = home.listFiles(FileUtils.sFileFilter);
        if (files != null) {
            Arrays.sort(files, FileUtils.sComparator);
        }

        if (files != null) {
            for (File file : files) {
                FileItem item = new FileItem();
                item.file = file;

                // A thumbnail is built for each file on the loading thread. Files without a
                // thumbnail get the generic file icon.
                Bitmap thumbnail = FileUtils.getThumbnail(context, file);
                if (thumbnail == null) {
                    item.iconRes = R.drawable.ic_file;
                } else {
                    item.thumbnail = thumbnail;
                }

                entries.add(item);
            }
        }

        return entries;
    }

    /**
     * Called when there is new data to deliver to the client.
     */
    @Override
    public void deliverResult(List<FileItem> data) {
        // After a reset, the result is dropped and the observer is stopped.
        if (isReset()) {
            // Free the set of data
            stopObserving(data);
            return;
        }

        List<FileItem> oldData = lastResult;
        lastResult = data;

        // When the loader is stopped, the data is only kept in lastResult and is delivered on the
        // next start.
        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data && !isStarted()) {
            stopObserving(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded set of data immediately
        if (lastResult != null) {
            deliverResult(lastResult);
        }

        // register a file observer
        if (observer == null) {
            // Watches for content changes and for the directory itself being deleted or moved.
            int mask = FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                    | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF
                    | FileObserver.MOVE_SELF;
            observer = new FileObserver(path, mask) {
                @Override
                public void onEvent(int event, String path) {
                    // Runs on the FileObserver thread. onContentChanged reloads if the loader is
                    // started; otherwise it marks the content as changed for the next start.
                    onContentChanged();
                }
            };
        }
        observer.startWatching();

        // Load if the content changed or nothing has been loaded yet
        if (takeContentChanged() || lastResult == null) {
            // takeContentChanged also clears the flag, so one change causes one reload.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancel the current load
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<FileItem> data) {
        super.onCanceled(data);
        if (!isStarted()) {
            stopObserving(data);
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        onStopLoading();

        if (lastResult != null) {
            stopObserving(lastResult);
            lastResult = null;
        }
    }

    /**
     * Whatever list is passed, this stops and drops the single observer. onStartLoading creates a
     * new one when needed.
     */
    protected void stopObserving(List<FileItem> data) {
        // Stop monitoring for changes
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

}
