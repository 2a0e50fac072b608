/*
 * Saves the first given bitmap as a full-quality JPEG into the app's image directory on a
 * background thread, then asks the media scanner to index it. The file name comes from the
 * constructor, or else from the last path segment of the URL. If a file with that name already
 * exists, nothing is written. If writing fails, the partial file is deleted.
 */
package com.norsanix.android.ui.common.tasks;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<Bitmap, Void, Void>{
    private static final String TAG = SaveImageTask.class.getSimpleName();
    private String url = null;
    private String fileName = null;
    public SaveImageTask(String url) {
        this.url = url;
    }

    public SaveImageTask(String url, String fileName) {
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Bitmap... bitmaps) {
        return saveBitmap(bitmaps);
    }

    protected Void saveBitmap(Bitmap ...bitmaps) {

        // Example: a url ending in "/photos/my%20pic.jpg" gives "my_pic.jpg". A url with no '/'
        // makes lastIndexOf return -1, so the whole url is used as the name.
        String fileName = this.fileName != null ? this.fileName
                : url.substring(url.lastIndexOf('/') + 1, url.length()).replaceAll("%20", "_");

        File file = new File(AppUtils.getImageFilePath().getAbsolutePath() + File.separator + fileName);
        // An existing file is left untouched, so saving twice under the same name neither
        // overwrites the file nor rescans it.
        if (!file.exists()) {
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // Only the first bitmap is written, so the array must hold at least one.
                    bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws,
                    // and the catch below still deletes the file.
                    outputStream.close();
                }
                String type = FileUtils.getMimeType(file);

                // An "application" type is replaced by one built from the name's extension. For
                // example, "photo.PNG" becomes "image/png".
                if (type.startsWith("application")) {
                    type = "image/" + FileUtils.getExtension(fileName).toLowerCase();
                }

                // No completion callback is passed, so the scan result is not observed.
                MediaScannerConnection.scanFile(App.getAppContext()
                        , new String[]{file.getAbsolutePath()},
                        new String[]{type}
                        , null);
            } catch (IOException e) {
                // Failures are logged and the incomplete file is removed; the task still completes with null.
                Log.d(TAG, e.getMessage(), e);
                file.delete();
            }
        }

        return null;
    }
}
