/*
 * Pages through a list of test upload images full screen, one zoomable image view per page. Each
 * page is inflated when the pager asks for it, filled by loadImage and added to the container. The
 * page view itself serves as the pager's key object, so removing it is all destroyItem has to do.
 * loadImage picks a source in order: the parcel's local path, then a local file looked up by key,
 * then a network download when the upload status allows it. If none applies, the callback's
 * onImageUnavailable is told about the image.
 */
package com.norsanix.android.ui.content.evaluated;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.content.TestUploadImageParcel;
import com.norsanix.android.ui.common.TouchImageView;
import com.norsanix.android.ui.common.tasks.SaveImageTask;
import com.norsanix.android.ui.content.IAdaptorCallback;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvaluatedImageFullScreenAdapter extends PagerAdapter {

    private static final String TAG = EvaluatedImageFullScreenAdapter.class.getSimpleName();
    private Context context;
    /**
     * Replaced by the constructor's list; the page count and each page position index straight
     * into whatever list the caller passes.
     */
    private List<TestUploadImageParcel> images = new ArrayList<>();
    private RequestManager requestManager;
    private IAdaptorCallback callback;

    public EvaluatedImageFullScreenAdapter(Context context, List<TestUploadImageParcel> images, RequestManager requestManager,IAdaptorCallback callback) {
        this.context = context;
        this.images = images;
        this.requestManager = requestManager;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated page view, so the pager's key
        // object and the page are the same instance.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public View createPage(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_image, container, false);
        final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imgDisplay);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_image_progress_bar);

        // Loading starts before the page is attached; the Glide request is bound to the image
        // view, and the spinner is only shown on the network path.
        loadImage(imageView, images.get(position),progressBar);

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by createPage, so removing it undoes the addView
        // done there.
        container.removeView((View) object);
    }

    private void loadImage(final TouchImageView imageView, final TestUploadImageParcel image, final ProgressBar progressBar) {
        // First choice is a file already at the parcel's local path, loaded with the source kept
        // in Glide's disk cache.
        if (AppUtils.isLocalFileExists(image.getLocalImagePath())) {
            requestManager.load(new File(image.getLocalImagePath()))
                    .placeholder(R.drawable.rectangle_background_solid_white)
                    .error(R.drawable.image_broken)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        } else {
            // With neither the original nor the evaluated URL set, the image is reported
            // unavailable and no request is made, before any lookup by key.
            if (image.getPublicUrl() == null && image.getEvaluatedPublicUrl() == null) {
                callback.onImageUnavailable(image);
                return;
            }
            // The evaluated key wins over the original S3 key, so the marked-up copy is shown in
            // preference to the plain upload; the same preference is used for the URL and the save
            // below.
            File file = AppUtils.getLocalImageFile(image.getEvaluatedKey() != null ? image.getEvaluatedKey() : image.getS3key());
            if (file != null) {
                requestManager.load(file)
                        .placeholder(R.drawable.rectangle_background_solid_white)
                        .error(R.drawable.image_broken)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            } else if (AppConstants.FileUploadStatus.SUCCESS.equals(image.getUploadStatus()) || AppConstants.FileUploadStatus.DORMANT.equals(image.getUploadStatus())) {
                // A network download happens only when the upload status is SUCCESS or DORMANT;
                // the spinner stays visible until either listener callback hides it.
                progressBar.setVisibility(ProgressBar.VISIBLE);
                // The image is loaded as a Bitmap so the decoded result can be handed to
                // SaveImageTask; the evaluated URL is preferred, matching the key choice above.
                requestManager.load(image.getEvaluatedPublicUrl()!=null ? image.getEvaluatedPublicUrl() : image.getPublicUrl()).asBitmap()
                        .placeholder(R.drawable.rectangle_background_solid_white)
                        .error(R.drawable.image_broken)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model,
                                             Target<Bitmap> target, boolean isFirstResource) {
                                progressBar.setVisibility(ProgressBar.GONE);
                                Log.d(TAG, "onException " + e.getLocalizedMessage());
                                // Returning false lets Glide go on to show the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                             boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(ProgressBar.GONE);
                                // A bitmap served from the memory cache is not passed on again.
                                // Otherwise it goes with its URL and key to SaveImageTask, which
                                // runs on the shared thread pool so several pages do not queue
                                // behind AsyncTask's serial executor.
                                if (!isFromMemoryCache) {
                                    new SaveImageTask(image.getEvaluatedPublicUrl()!=null ? image.getEvaluatedPublicUrl() : image.getPublicUrl(),(image.getEvaluatedKey()!=null ? image.getEvaluatedKey() : image.getS3key())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
                                }
                                // Returning false lets Glide set the bitmap into the image view as
                                // usual.
                                return false;
                            }
                        })
                        .into(imageView);
            } else {
                // Reached when no local file is found and the upload status is anything other than
                // SUCCESS or DORMANT.
                callback.onImageUnavailable(image);
            }
        }

    }
}
