/*
 * Downloads a file over HTTP on a resource-thread executor, writes it under a given directory and
 * reports progress, failure or success through a callback on the business thread. Each download is
 * tracked by its key in a map of futures: downloadFileFromServer adds the future, the task removes
 * it on the business thread when it finishes, fails or is cancelled after the response arrives,
 * and cancelRequest removes it and interrupts the task. getDownloadStatus reports ACTIVE while the
 * key is in the map. The task polls its thread's interrupt flag between steps to stop early.
 */
package com.norsanix.Utilities.filedownload;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class FileDownloadUtility {

    private static final String TAG = FileDownloadUtility.class.getSimpleName();
    private static FileDownloadUtility instance;
    /**
     * Keyed by downloadKey; a second download under the same key replaces the earlier future in
     * the map.
     */
    private Map<String, Future> downloadFutures;
    private final IBusinessExecutor businessExecutor;

    private FileDownloadUtility() {
        downloadFutures = new HashMap<>();
        businessExecutor = BusinessExecutor.getInstance();
    }

    public static FileDownloadUtility getInstance() {
        return instance;
    }

    static {
        instance = new FileDownloadUtility();
    }

    public void cancelRequest(String downloadKey) {
        // Cancelling with interruption lets the running task see its thread interrupted at its
        // next check.
        if (downloadFutures.get(downloadKey) != null) {
            downloadFutures.remove(downloadKey).cancel(true);
        }
    }

    public AppConstants.FileDownloadStatus getDownloadStatus(String downloadKey) {
        return downloadFutures.get(downloadKey) != null ? AppConstants.FileDownloadStatus.ACTIVE : AppConstants.FileDownloadStatus.DORMANT;
    }


    public void downloadFileFromServer(String fileName, String directory, String downloadKey, String downloadUrl, IFileDownloadCallBack callBack) {
        Log.d(TAG, "downloadFileFromServer: " + fileName);
        final DownloadTask downloadTask = new DownloadTask(fileName, directory, downloadKey, downloadUrl, callBack);
        // The task is queued on the resource executor and this method returns at once.
        final Future future = businessExecutor.submitInResourceThread(downloadTask);
        downloadFutures.put(downloadKey, future);
    }

    private class DownloadTask implements Runnable {

        private final String fileName;
        private final String downloadKey;
        private final String directory;
        private final String url;
        private final IFileDownloadCallBack callback;
        private File downloadedFile;
        private int lastProgress = 0;
        private final IBusinessExecutor businessExecutor;

        public DownloadTask(final String fileName, final String directory, final String downloadKey, final String url, final IFileDownloadCallBack callback) {
            this.fileName = fileName;
            this.downloadKey = downloadKey;
            this.callback = callback;
            this.directory = directory;
            this.url = url;
            this.businessExecutor = BusinessExecutor.getInstance();
        }

        @Override
        public void run() {
            InputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;
            try {
                Log.d(TAG, "download url: " + url);

                // Only the last path segment has spaces replaced with %20, e.g. .../files/my
                // notes.pdf becomes .../files/my%20notes.pdf; earlier segments are kept as given.
                final String tempFileName = url.substring(url.lastIndexOf('/') + 1, url.length());

                final String encodedUrl = url.substring(0, url.lastIndexOf('/') + 1) + tempFileName.replaceAll(" ", "%20");

                Log.d(TAG, "encoded download url: " + encodedUrl);

                final URL temp = new URL(encodedUrl);
                httpURLConnection = (HttpURLConnection) temp.openConnection();
                httpURLConnection.connect();

                // Interrupted right after connecting: returns with no callback and no map removal;
                // no file exists yet.
                if (Thread.currentThread().isInterrupted()) {
                    Log.d(TAG, "download file task cancelled");

                    return;
                }

                // Any status other than 200 counts as failure.
                if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // if some errors
                    Log.d(TAG, "connection response code: " + httpURLConnection.getResponseCode());
                    notifyFailure();
                } else {
                    // Content length is -1 when the server sends none; progress is then not
                    // reported.
                    final int fileLength = httpURLConnection.getContentLength();
                    fileInputStream = httpURLConnection.getInputStream();

                    final File dir = new File(directory);
                    // The mkdirs result is not checked; if the directory is missing, createNewFile
                    // throws IOException, which is reported as failure.
                    dir.mkdirs();
                    downloadedFile = new File(directory + File.separator + fileName);
                    downloadedFile.createNewFile();
                    fileOutputStream = new FileOutputStream(downloadedFile);

                    // Reads in 32 KB chunks.
                    final byte[] buffer = new byte[32 * 1024];
                    long total = 0;
                    int count;

                    if (Thread.currentThread().isInterrupted()) {
                        Log.d(TAG, "download file task cancelled");
                        cancelDownload();

                        return;
                    }

                    while ((count = fileInputStream.read(buffer)) != -1) {
                        total += count;
                        // update status
                        if (fileLength > 0) {
                            // Percent of bytes read, computed in long so it cannot overflow:
                            // 3,276,800 of 6,553,600 bytes gives 50.
                            updateProgress((int) (total * 100 / fileLength));
                        }

                        fileOutputStream.write(buffer, 0, count);

                        // Checked after each chunk, so a cancel writes at most one more chunk
                        // before the partial file is deleted.
                        if (Thread.currentThread().isInterrupted()) {
                            Log.d(TAG, "download file task cancelled");
                            cancelDownload();

                            return;
                        }
                    }

                    notifySuccess();
                }
            } catch (IOException e) {
                // Covers malformed URLs, connection errors and write errors alike; any partial
                // file is deleted.
                Log.e(TAG, "downloadfailure for file: " + fileName, e);
                notifyFailure();
            } finally {
                // Runs on every exit path, including the early returns on cancellation.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException ignored) {
                    Log.e(TAG, "download cleanUp for file: " + fileName, ignored);
                }

                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        private void updateProgress(final int progress) {
            // Throttles callbacks: each report raises the threshold by 10, and 100 or more always
            // reports; e.g. from 0, progress 3 reports and sets 10, 7 is skipped, 12 reports and
            // sets 20.
            if (progress >= lastProgress || progress >= 100) {
                lastProgress += 10;
                // The callback runs on the business thread, not the download thread.
                businessExecutor.executeInBusinessThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.updateFileDownloadProgress(downloadKey, progress);
                    }
                });
            }
        }

        /**
         * Clearing the reference keeps a second call from deleting again.
         */
        private void deleteFile() {
            if (downloadedFile != null) {
                downloadedFile.delete();
                downloadedFile = null;
            }
        }

        /**
         * Cancellation deletes the partial file and drops the key but sends no callback.
         */
        private void cancelDownload() {
            deleteFile();
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    // The task's map changes are all made on the business thread.
                    downloadFutures.remove(downloadKey);
                }
            });
        }

        private void notifyFailure() {
            deleteFile();
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    downloadFutures.remove(downloadKey);
                    callback.onFileDownloadFailure(downloadKey, "Error while downloading..");
                }
            });
        }

        /**
         * Success keeps the file; only the map entry is removed before the callback.
         */
        private void notifySuccess() {
            businessExecutor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    downloadFutures.remove(downloadKey);
                    callback.onFileDownloadSuccess(downloadKey);
                }
            });
        }
    }
}
