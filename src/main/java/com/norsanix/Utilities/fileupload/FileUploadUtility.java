/*
 * Runs file uploads on a background resource thread and reports their progress and outcome through
 * an IFileUploadCallBack on the business thread. Each public upload method wraps the request in a
 * Runnable task, submits it, and stores the returned Future under the upload id. That map lets
 * cancelRequest interrupt a task and lets getUploadStatus report ACTIVE while an entry exists;
 * each task removes its own entry when it reports success or failure. Image types other than GIF
 * are first decoded at reduced resolution and re-encoded as JPEG into a temp file, which is
 * deleted when the task reports success or failure. One task PUTs the bytes to a signed URL; the
 * other posts a signed multipart form or runs a resumable insert through the storage client.
 */
package com.norsanix.Utilities.fileupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.storage.Storage;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.rest.FileRestInterface;
import com.norsanix.android.engine.rest.ServiceGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Uploads to a google bucket from source file using a different background thread
 * Must downsample/reduce image clarity here before uploading
 */
public class FileUploadUtility {

    private static final String LOG_TAG = FileUploadUtility.class.getSimpleName();
    /**
     * Single shared instance; the constructor is private, so every upload goes through the same
     * Future map.
     */
    private static FileUploadUtility INSTANCE = new FileUploadUtility();

    /**
     * Maps an upload id to its running task's Future. An entry lives from submission until the
     * task posts success or failure, or until cancelRequest removes it. A second upload under the
     * same id replaces the earlier entry.
     */
    private Map<String, Future> uploadFutures = new HashMap<String, Future>();

    private final IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    private FileUploadUtility() { }

    public static FileUploadUtility getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the entry first, then interrupts the task with cancel(true); an unknown or finished
     * id does nothing. An interrupted signed-URL task notices the interrupt in its copy loop and
     * reports failure.
     */
    public void cancelRequest(String requestId) {
        if (uploadFutures.get(requestId) != null) {
            Future future = uploadFutures.remove(requestId);
            future.cancel(true);
        }
    }

    /**
     * DORMANT covers both uploads that never started and uploads that already finished, because
     * finished tasks drop their entry.
     */
    public AppConstants.FileUploadStatus getUploadStatus(String requestId) {
        AppConstants.FileUploadStatus status = AppConstants.FileUploadStatus.DORMANT;
        if (uploadFutures.get(requestId) != null) {
            status = AppConstants.FileUploadStatus.ACTIVE;
        }
        return status;
    }

    /**
     * Keyed by uploadObject.getId(), so callers cancel or query with that id. Because an object is
     * given, the task takes the signed multipart path.
     */
    public void uploadFileToBucket(File file, String contentType, BucketUploadObject uploadObject, IFileUploadCallBack callBack) {
        BucketUploadTask task = new BucketUploadTask(file, contentType, uploadObject, callBack);

        Future future = businessExecutor.submitInResourceThread(task);
        uploadFutures.put(uploadObject.getId(), future);
    }

    /**
     * Without an upload object, the task uses the storage-client insert, with filename serving as
     * both the object name and the map key.
     */
    public void uploadFileToBucket(File file, String contentType, String bucket, String filename, IFileUploadCallBack callBack) {
        BucketUploadTask task = new BucketUploadTask(file, contentType, bucket, callBack, filename);

        Future future = businessExecutor.submitInResourceThread(task);
        uploadFutures.put(filename, future);
    }

    /**
     * Keyed by filename; the signed URL is used as-is as the target of a single PUT.
     */
    public void uploadFileToAwsS3(File file, String contentType, String signedUrl, String filename, IFileUploadCallBack callBack) {
        AwsS3UploadTask task = new AwsS3UploadTask(file, contentType, callBack, filename, signedUrl);

        Future future = businessExecutor.submitInResourceThread(task);
        uploadFutures.put(filename, future);
    }
    /**
     * Picks the largest power of two for which half of each dimension, divided by it, still
     * exceeds the requested size, so the decoded image stays at least reqWidth by reqHeight.
     * Example: a 4000x3000 image with a 600x600 request gives halves of 2000 and 1500. The loop
     * checks 1500/1 and 1500/2, both above 600, then stops at 1500/4 = 375, so it returns 4 and
     * the decode is 1000x750. An image no larger than the request keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d(LOG_TAG, "calculateInSampleSize height: "+options.outHeight+" width "+options.outWidth);
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

// Calculate the largest inSampleSize value that is a power of 2 and keeps both
// height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d(LOG_TAG, "calculateInSampleSize inSampleSize: " + inSampleSize);
        return inSampleSize;
    }


    /**
     * Two passes: the first only fills outWidth and outHeight without allocating pixels; the
     * second decodes at the chosen sample size. Returns null when the file cannot be decoded,
     * which both callers turn into an IOException.
     */
    private static Bitmap decodeSampledBitmap(String filePath) {

// First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

// Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 600, 600);

// Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp =  BitmapFactory.decodeFile(filePath, options);
        return bmp;
    }

    /**
     * Builds the temp folder path under external storage and creates the folder on first use.
     * Interning maps equal path strings to one object, so every thread locks the same monitor. The
     * inner exists check stops a thread that was waiting on the lock from running mkdirs again.
     */
    private static String getTempDirectory() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "norsanix" + File.separator + "temp";
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            //Lock on path name so that multiple threads processing different requests
            //for the same path don't conflict
            synchronized (path.intern()) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
        return path;
    }

    /**
     * Sends one file as the body of a single HTTP PUT, copying it in 32 KB chunks so it can report
     * progress and stop on interrupt.
     */
    private class AwsS3UploadTask implements Runnable {
        private final File file;
        private final String contentType;
        private final IFileUploadCallBack callback;
        private final String uploadId;
        private final IBusinessExecutor executor = BusinessExecutor.getInstance();
        /**
         * Set only when an image was re-encoded; notifySuccess and notifyFailure delete it.
         */
        private File tempFile = null;
        private String url;
        /**
         * Last reported percentage, used to throttle progress callbacks.
         */
        private int lastProgress = 0;

        public AwsS3UploadTask(File file, String contentType, IFileUploadCallBack callback, String uploadId, String signedUrl) {
            this.file = file;
            this.uploadId = uploadId;
            this.contentType = contentType;
            this.callback = callback;
            this.url = signedUrl;
        }

        @Override
        public void run() {
            upload();
        }

        void upload() {
            FileInputStream fileInputStream = null;
            HttpURLConnection connection = null;
            OutputStream os = null;
            try {
                Long length = file.length();
                Log.d(LOG_TAG, "uploadFile START: " + uploadId + " -> before size: " + length);
                Bitmap sampledBitmap = null;
                // Non-GIF image types are shrunk and re-encoded; GIFs and all other types are
                // streamed from the original file.
                if (contentType != null && contentType.startsWith("image") && !contentType.contains("gif") && !contentType.contains("GIF")) {
                    sampledBitmap = decodeSampledBitmap(file.getAbsolutePath());
                    if (sampledBitmap == null) {
                        throw new IOException("Unable to decode image: " + uploadId);
                    }
                    Log.d(LOG_TAG, "modified bitmap width: " + sampledBitmap.getWidth() + " height: " + sampledBitmap.getHeight());
                    // Adds a random number from 0 to 9999 in front of the original name, so two
                    // uploads of the same file usually get different temp files. The name keeps
                    // the original extension even though the content is now JPEG.
                    tempFile = new File(getTempDirectory() + File.separator + (int) (Math.random() * 10000) + file.getName());
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();

                    // Switches the length to the re-encoded file's size, because the fixed-length
                    // streaming mode below must match the bytes actually written.
                    length = tempFile.length();
                    Log.d(LOG_TAG, "uploadFile START: " + uploadId + " -> after size: " + length);
                    fileInputStream = new FileInputStream(tempFile);
                    sampledBitmap.recycle();
                } else {
                    fileInputStream = new FileInputStream(file);
                }

                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();

                connection.setDoOutput(true);
                // Fixed-length mode sends a Content-Length header and streams the body without
                // buffering all of it; writing a different number of bytes than declared causes an
                // IOException.
                connection.setFixedLengthStreamingMode(length.intValue());
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", contentType);
                os = connection.getOutputStream();

                byte[] buffer = new byte[32768];
                int count = 0, uploaded = 0;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    // Checked on every chunk so that cancel(true) stops the copy;
                    // Thread.interrupted also clears the interrupt flag.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    os.write(buffer, 0, count);
                    uploaded += count;

                    // Example with full 32768-byte reads of a 200000-byte file: reports 16, then
                    // 32 (at least 29), 49, 65, 81 and 98, and finally 100, which is always sent.
                    int progress = Double.valueOf(uploaded / Double.valueOf(length) * 100).intValue();
                    if (progress == 100) {
                        notifyProgress(progress);
                    } else if (progress >= lastProgress + 13) {
                        lastProgress = progress;
                        notifyProgress(lastProgress);
                    }
                }
                os.close(); // This line is important to finish write.

                Log.d(LOG_TAG, "Finishing...");

                int responseCode = connection.getResponseCode();
                // Any 2xx status, and also 300, counts as success; any other code reports failure
                // and logs the server's message.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= 300) {
                    Log.d(LOG_TAG, "Successfully uploaded.");
                    notifySuccess();
                } else {
                    Log.w(LOG_TAG, "File Upload Failed: " + responseCode + " " + connection.getResponseMessage());
                    notifyFailure();
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, "File Upload Failed: " + e.getMessage(), e);
                notifyFailure();
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "File Upload Failed: " + e.getMessage(), e);
                notifyFailure();
            } finally {
                // Releases the input stream, output stream and connection whatever the outcome;
                // the temp file itself is removed earlier by notifySuccess or notifyFailure.
                try {
                    if (fileInputStream != null) fileInputStream.close();
                    if (os != null) os.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "upload cleanUp for file: " + uploadId, e);
                }
                if(connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Every callback is posted through executeInBusinessThread, so none runs on the upload
         * thread.
         */
        private void notifyProgress(final int progress) {
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    callback.updateFileUploadProgress(uploadId, progress);
                }
            });
        }

        private void deleteTempFile() {
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        }

        /**
         * Deletes the temp file on the upload thread, then on the business thread drops the map
         * entry before calling the callback. As a result, getUploadStatus already returns DORMANT
         * inside onFileUploadFailure.
         */
        private void notifyFailure() {
            deleteTempFile();
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    uploadFutures.remove(uploadId);
                    callback.onFileUploadFailure(uploadId);
                }
            });
        }

        /**
         * Same order as notifyFailure: the entry is removed before onFileUploadSuccess runs.
         */
        private void notifySuccess() {
            deleteTempFile();
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    uploadFutures.remove(uploadId);
                    callback.onFileUploadSuccess(uploadId);
                }
            });
        }
    }


    /**
     * Uploads to a bucket in one of two ways. With a BucketUploadObject it posts a signed
     * multipart form through a Retrofit service. With only a bucket name it runs a resumable
     * insert through the shared storage client.
     */
    private class BucketUploadTask implements Runnable {
        private final File file;
        private final String contentType;
        private final IFileUploadCallBack callback;
        private final String uploadId;
        private final String bucket;
        private final IBusinessExecutor executor = BusinessExecutor.getInstance();
        private File tempFile = null;
        /**
         * Stays null when the bucket-and-filename constructor is used; that null selects the
         * storage-client path in upload().
         */
        private BucketUploadObject uploadObject = null;
        private int lastProgress = 0;

        public BucketUploadTask(File file, String contentType, BucketUploadObject uploadObject, IFileUploadCallBack callback) {
            this.file = file;
            this.contentType = contentType;
            this.callback = callback;
            this.uploadObject = uploadObject;
            // The upload id and bucket both come from the object, matching the key
            // uploadFileToBucket stores.
            this.uploadId = uploadObject.getId();
            this.bucket = uploadObject.getBucket();
        }

        public BucketUploadTask(File file, String contentType, String bucket, IFileUploadCallBack callback, String filename) {
            this.file = file;
            this.uploadId = filename;
            this.contentType = contentType;
            this.callback = callback;
            this.bucket = bucket;
        }

        @Override
        public void run() {
            upload();
        }

        public void upload() {
            try {
                Long length = file.length();
                Log.d(LOG_TAG, "uploadFile START: " + uploadId + " -> before size: " + length);
                InputStreamContent mediaContent = null;
                File fileToUpload;
                String uploadType = contentType;
                if (contentType != null && contentType.startsWith("image") && !contentType.contains("gif") && !contentType.contains("GIF")) {
                    Bitmap sampledBitmap = decodeSampledBitmap(file.getAbsolutePath());
                    if (sampledBitmap == null) {
                        throw new IOException("Unable to decode image: " + uploadId);
                    }
                    Log.d(LOG_TAG, "modified bitmap width: " + sampledBitmap.getWidth() + " height: " + sampledBitmap.getHeight());
                    tempFile = new File(getTempDirectory() + File.separator + (int) (Math.random() * 10000) + file.getName());
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();

                    length = tempFile.length();
                    Log.d(LOG_TAG, "uploadFile END: " + uploadId + " -> after size: " + length);
                    FileInputStream is = new FileInputStream(tempFile);
                    fileToUpload = tempFile;
                    // Set to image/jpeg to match the re-encoded bytes. For other types, the insert
                    // path sends application/octet-stream, while the multipart path uses the
                    // original contentType.
                    uploadType = "image/jpeg";
                    sampledBitmap.recycle();
                    mediaContent = new InputStreamContent(uploadType, is);
                } else {
                    FileInputStream is = new FileInputStream(file);
                    fileToUpload = file;
                    mediaContent = new InputStreamContent("application/octet-stream", is);
                }


                if (uploadObject != null) {
                    // The multipart path sends the file through its own RequestBody, so the stream
                    // opened above is closed unread.
                    mediaContent.getInputStream().close();
                    UploadSignature uploadSignature = uploadObject.getUploadSignature();
                    // Each signed field becomes a text/plain part built from the object's type and
                    // the signature's values; the part names come from the FileRestInterface
                    // declaration.
                    RequestBody type = RequestBody.create(MediaType.parse("text/plain"), uploadObject.getType());
                    RequestBody policy = RequestBody.create(MediaType.parse("text/plain"), uploadSignature.getPolicy());
                    RequestBody signature = RequestBody.create(MediaType.parse("text/plain"), uploadSignature.getSignature());
                    RequestBody successActionStatus = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(uploadSignature.getSuccessActionStatus()));
                    RequestBody key = RequestBody.create(MediaType.parse("text/plain"), uploadSignature.getKey());
                    RequestBody acl = RequestBody.create(MediaType.parse("text/plain"), uploadSignature.getAcl());
                    RequestBody googleAccessId = RequestBody.create(MediaType.parse("text/plain"), uploadSignature.getGoogleAccessId());

                    RequestBody fileContent = RequestBody.create(MediaType.parse(uploadType), fileToUpload);
                    // The file part carries the object's name as its filename, not the local
                    // file's name.
                    MultipartBody.Part file = MultipartBody.Part.createFormData("file", uploadObject.getName(), fileContent);

                    // Initialization is reported before the request starts. This path sends no
                    // progress updates, only success or failure once the whole request completes.
                    notifyInitialized();

                    String url = ServerAddresses.GOOGLE_CLOUD_URL;
                    FileRestInterface fileRestInterface = ServiceGenerator.createService(FileRestInterface.class, url);

                    // execute() runs synchronously on this background thread. A null or non-2xx
                    // response reports failure; network errors reach the IOException handler
                    // below.
                    Response<JSONObject> response = fileRestInterface.uploadFile(uploadObject.getBucket(), policy, signature, type, successActionStatus, key, acl, googleAccessId, file).execute();
                    if (response != null && response.isSuccessful()) {
                        notifySuccess();
                    } else {
                        notifyFailure();
                    }
                } else {
                    // getProgress on the uploader needs a known content length, so the length is
                    // set here, using the re-encoded size for images.
                    mediaContent.setLength(length);
                    // The metadata argument is null, and the object name is set to the upload id
                    // on the next line.
                    Storage.Objects.Insert insert = CloudStorage.getStorage().objects().insert(bucket, null, mediaContent);
                    insert.setName(uploadId);
                    // Turning off direct upload forces the resumable protocol, which sends the
                    // media in chunks and calls the listener per chunk. MINIMUM_CHUNK_SIZE (256
                    // KB) keeps those chunks small, so progress updates come often.
                    insert.getMediaHttpUploader().setDirectUploadEnabled(false);
                    insert.getMediaHttpUploader().setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
                    insert.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
                        @Override
                        public void progressChanged(MediaHttpUploader uploader) throws IOException {

                            // INITIATION_COMPLETE reports initialization, and MEDIA_COMPLETE
                            // reports success. MEDIA_IN_PROGRESS turns the 0.0 to 1.0 fraction
                            // into a whole percentage; for example, 0.375 becomes 37.
                            switch (uploader.getUploadState()) {
                                case INITIATION_STARTED:
                                    Log.d(LOG_TAG, "INITIATION_STARTED");
                                    break;
                                case INITIATION_COMPLETE:
                                    Log.d(LOG_TAG, "INITIATION_COMPLETE");
                                    notifyInitialized();
                                    break;
                                case MEDIA_IN_PROGRESS:
                                    try {
                                        Log.d(LOG_TAG, "MEDIA_IN_PROGRESS: " + uploader.getProgress());
                                        notifyProgress((int) (uploader.getProgress() * 100));
                                    } catch (IOException e) {
                                        Log.w(LOG_TAG, "MEDIA_IN_PROGRESS: " + e.getMessage());
                                        notifyFailure();
                                    }
                                    break;
                                case MEDIA_COMPLETE:
                                    Log.d(LOG_TAG, "MEDIA_COMPLETE");
                                    notifySuccess();
                            }
                        }
                    });
                    // Blocks until the last chunk is sent; the listener above runs on this same
                    // thread as each stage is reached.
                    insert.execute();
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, "File Upload Failed: " + e.getMessage(), e);
                notifyFailure();
            }
        }

        /**
         * Posts progress to the business thread, as every other callback here does.
         */
        private void notifyProgress(final int progress) {
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    callback.updateFileUploadProgress(uploadId, progress);
                }
            });
        }

        private void deleteTempFile() {
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        }

        /**
         * Deletes the temp file, then drops the map entry before onFileUploadFailure runs on the
         * business thread.
         */
        private void notifyFailure() {
            deleteTempFile();
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    uploadFutures.remove(uploadId);
                    callback.onFileUploadFailure(uploadId);
                }
            });
        }

        /**
         * Deletes the temp file, then drops the map entry before onFileUploadSuccess runs on the
         * business thread.
         */
        private void notifySuccess() {
            deleteTempFile();
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    uploadFutures.remove(uploadId);
                    callback.onFileUploadSuccess(uploadId);
                }
            });
        }

        /**
         * Only this task reports initialization; the signed-URL task starts directly with
         * progress.
         */
        private void notifyInitialized() {
            executor.executeInBusinessThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFileUploadInitialized(uploadId);
                }
            });
        }
    }
}
