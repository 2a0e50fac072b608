/*
 * Shows a grid of answer-sheet images with each cell's upload state drawn over its image.
 * onCreateViewHolder inflates one cell per holder, and onBindViewHolder sets the holder's position
 * before calling bind, because the "Sheet N" label is built from that position. bind first loads
 * the image from the local path, then from a saved copy found by S3 key, then from the public URL.
 * Image, retry and unavailable events all go to the one listener given to the constructor. The
 * list is held by reference, so the grid reflects whatever that list holds at bind time.
 */
package com.norsanix.android.ui.content.tests;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.ui.common.DonutProgress;
import com.norsanix.android.ui.common.tasks.SaveImageTask;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder has to cast the holder it receives.
 */
public class UploadAnswerGridAdaptor extends RecyclerView.Adapter {

    private static final String TAG = UploadAnswerGridAdaptor.class.getSimpleName();
    private ArrayList<TestUploadImageParcel> uploadImages;
    private Context context;
    private RequestManager requestManager;
    private IUploadImageTouchListener listener;

    public UploadAnswerGridAdaptor(final Context context, final ArrayList<TestUploadImageParcel> uploadImages, final IUploadImageTouchListener listener) {
        this.context = context;
        this.uploadImages = uploadImages;
        this.listener = listener;
        // A single Glide request manager bound to the context is shared by every holder this
        // adapter creates.
        requestManager = Glide.with(context);
    }

    public UploadAnswerViewHolder createUploadAnswerViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.item_upload_answer, parent, false);
        final UploadAnswerViewHolder holder = new UploadAnswerViewHolder(view, requestManager, listener);
        view.setTag(holder);
        return holder;
    }


    /**
     * position 2 makes updateName show "Sheet 3"; calling bind before setPosition would label the
     * cell with the position of its previous binding.
     */
    public void bindViewHolder(final UploadAnswerViewHolder holder, final int position) {
        holder.setPosition(position);
        holder.bind(this.uploadImages.get(position));
    }

    @Override
    public int getItemCount() {
        return this.uploadImages.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUploadAnswerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns UploadAnswerViewHolder
        // instances.
        bindViewHolder((UploadAnswerViewHolder) holder, position);
    }


    /**
     * Declared as an inner class so the update methods can use the adapter's context to resolve
     * colours.
     */
    public class UploadAnswerViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView imageView;
        private ProgressBar downloadProgressBar;
        private DonutProgress progressBar;
        private TextView retryText;
        private ImageView retryButton;
        private TestUploadImageParcel uploadImage;
        private IUploadImageTouchListener listener;
        private RequestManager requestManager;
        private int position;
        /**
         * Set by loadImage when no image can be shown; while it is true the retry, progress and
         * status updates leave their views untouched.
         */
        private boolean isStale = false;
        private ImageView statusIndicator;

        public UploadAnswerViewHolder(View view, final RequestManager requestManager,
                                      IUploadImageTouchListener listener) {
            super(view);
            this.listener = listener;
            this.requestManager = requestManager;
            this.nameText = view.findViewById(R.id.upload_image_name);
            this.retryText = view.findViewById(R.id.retry_text_view);
            this.imageView = view.findViewById(R.id.upload_image_view);
            this.retryButton = view.findViewById(R.id.retry_image_button);
            this.progressBar = view.findViewById(R.id.image_progress_bar);
            // A maximum of 100 makes the upload progress act as a percentage, so a progress of 45
            // fills 45% of the ring.
            this.progressBar.setMax(100);
            this.downloadProgressBar = view.findViewById(R.id
                    .download_image_progress_bar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is also false if any ancestor is hidden; the click goes out only
                    // when no download, upload or retry overlay is showing.
                    if (!downloadProgressBar.isShown() &&
                            !progressBar.isShown() && !retryButton.isShown()) {
                        listener.onImageClick(uploadImage);
                    }
                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateRetry makes this button visible for FAILED uploads.
                    listener.onRetryClick(uploadImage);
                }
            });
            statusIndicator=view.findViewById(R.id.status_ind);
        }


        public void bind(final TestUploadImageParcel uploadImage) {
            this.uploadImage = uploadImage;
            // Holders are recycled, so the flag from an earlier item is cleared here; loadImage
            // runs first so that it can set the flag before the update methods read it.
            isStale = false;
            loadImage();
            updateName();
            updateRetry();
            updateProgress();
            updateStatusIndicator();
        }

        private void updateStatusIndicator(){
            if(!isStale) {
                // A transparent filter clears the select_tint that an earlier ACTIVE or FAILED
                // binding of this recycled view may have left.
                if (AppConstants.FileUploadStatus.SUCCESS.equals(uploadImage.getUploadStatus())||AppConstants.FileUploadStatus.DORMANT.equals(uploadImage.getUploadStatus())) {
                    statusIndicator.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
                } else {
                    statusIndicator.setVisibility(View.GONE);
                }
            }
        }

        private void updateProgress() {
            if(!isStale) {
                if (AppConstants.FileUploadStatus.ACTIVE.equals(uploadImage.getUploadStatus())) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The ring shows the item's progress value as it is at bind time; it changes
                    // only when the item is bound again.
                    progressBar.setProgress(uploadImage.getUploadProgress());
                    // Dims the image while the upload is running; updateRetry does the same for
                    // failed uploads.
                    imageView.setColorFilter(ContextCompat.getColor(context, R.color.select_tint));
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        private void updateRetry() {
            if(!isStale) {
                if (AppConstants.FileUploadStatus.FAILED.equals(uploadImage.getUploadStatus())) {
                    retryText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(ContextCompat.getColor(context, R.color.select_tint));
                } else {
                    retryText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        }

        private void updateName() {
            // Numbering is one-based, so the first cell reads "Sheet 1".
            this.nameText.setText("Sheet " + (position + 1));
        }

        public void setPosition(final int position) {
            this.position = position;
        }

        private void loadImage() {
            // Clears any tint left on a recycled view for DORMANT items before a load starts.
            if (AppConstants.FileUploadStatus.DORMANT.equals(uploadImage.getUploadStatus())) {
                imageView.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
            }

            // A recycled holder may still show the spinner of a cancelled download; only the
            // network branch below shows it again.
            downloadProgressBar.setVisibility(View.GONE);
            // An existing local file wins; the public URL is used only when neither this file nor
            // a saved copy under the S3 key exists.
            if (AppUtils.isLocalFileExists(uploadImage.getLocalImagePath())) {
                requestManager
                        .load(new File(uploadImage.getLocalImagePath()))
                        .error(R.drawable.image_broken).into(imageView);
            } else if (uploadImage.getPublicUrl() == null) {
                // Once set, the update methods leave the retry, progress and status views as they
                // are for this bind.
                isStale = true;
                // With no local file and no URL there is nothing to load, so the listener is told
                // and the status overlays are frozen.
                listener.onImageUnavailable(uploadImage);
            } else {
                // A null result means no copy is stored under this S3 key, so the code falls
                // through to the URL or to reporting the image unavailable.
                File file = AppUtils.getLocalImageFile(uploadImage.getS3key());
                if (file != null) {
                    requestManager
                            .load(file).error(R.drawable.image_broken)
                            .into(imageView);
                } else {
                    // Only SUCCESS and DORMANT items are fetched from the URL; any other status
                    // with no local copy is reported as unavailable.
                    if (!AppConstants.FileUploadStatus.SUCCESS.equals(uploadImage.getUploadStatus())&&!AppConstants.FileUploadStatus.DORMANT.equals(uploadImage.getUploadStatus())) {
                        isStale = true;
                        listener.onImageUnavailable(uploadImage);
                    } else {
                        // The spinner also blocks image clicks until one of the callbacks below
                        // hides it.
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        requestManager.load(uploadImage.getPublicUrl())
                                .asBitmap()
                                .error(R.drawable.image_broken)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .listener(new RequestListener<String, Bitmap>() {

                                    @Override
                                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                        downloadProgressBar.setVisibility(View.GONE);
                                        // Returning false lets Glide go on to show the
                                        // image_broken error drawable.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        downloadProgressBar.setVisibility(View.GONE);
                                        // Keep a local copy of freshly downloaded images
                                        if (!isFromMemoryCache) {
                                            SaveImageTask saveImageTask = new SaveImageTask(uploadImage.getPublicUrl(), uploadImage.getS3key());
                                            // The thread-pool executor lets several saves run in
                                            // parallel instead of queuing on AsyncTask's serial
                                            // default.
                                            saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
                                        }
                                        // Returning false leaves Glide to place the bitmap in
                                        // imageView itself.
                                        return false;
                                    }
                                }).into(imageView);

                    }
                }
            }
        }
    }
}
