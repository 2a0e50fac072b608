/*
 * Supplies one zoomable page per upload image to a view pager, each page inflated on demand and
 * keyed by its own root view. instantiateItem hands each page to loadImage, which picks the first
 * usable source in order: the file at the local image path, a local copy found by S3 key, then a
 * download from the public URL, reporting the image to the IAdaptorCallback when none applies. The
 * cacheDisabled flag is read at each load, so it shapes only pages built after it is set.
 * Downloaded bitmaps are handed to SaveImageTask on a background executor.
 */
package com.norsanix.android.ui.content;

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
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    private static final String TAG = FullScreenImageAdapter.class.getSimpleName();
    
    private Context context;
    
    private List<TestUploadImageParcel> images = new ArrayList<TestUploadImageParcel>();
    private RequestManager requestManager;
    /**
     * When true, Glide loads use no disk cache and skip the memory cache; it is read only when a
     * page is loaded.
     */
    private boolean cacheDisabled = false;
    /**
     * Told about images that have neither a loadable local file nor a downloadable source.
     */
    private IAdaptorCallback callback;

    public FullScreenImageAdapter(Context context, List<TestUploadImageParcel> images, RequestManager requestManager, IAdaptorCallback callback) {
        this.context = context;
        this.images = images;
        this.requestManager = requestManager;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // The page count follows the list passed to the constructor, which is held by reference,
        // so the caller's later changes show up here.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the page key, so an identity
        // check is enough to match them.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        // Inflated without attaching because the page is added to the container explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_image, container, false);
        TouchImageView imgDisplay = (TouchImageView) view.findViewById(R.id.imgDisplay);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_image_progress_bar);
        TestUploadImageParcel image = images.get(position);
        // Loading the full sized image
        loadImage(imgDisplay, image, progressBar);

        
        // Adding the View
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The view doubles as the key object later passed to isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem; the key object is the page view.
        container.removeView((View) object);
    }

    public void setCacheDisabled(boolean disableCache) {
        // Takes effect for pages loaded afterwards; pages already shown keep the image they
        // loaded.
        this.cacheDisabled = disableCache;
    }

    private void loadImage(TouchImageView touchImageView, final TestUploadImageParcel image, final ProgressBar progressBar) {
        // First choice: an image whose local path points to an existing file is shown straight
        // from disk, with no progress bar.
        if (AppUtils.isLocalFileExists(image.getLocalImagePath())) {
            requestManager.load(new File(image.getLocalImagePath()))
                    .placeholder(R.drawable.rectangle_background_solid_white).error(R.drawable.image_broken)
                    .diskCacheStrategy(cacheDisabled ? DiskCacheStrategy.NONE : DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(cacheDisabled)
                    .into(touchImageView);
        } else if (image.getPublicUrl() == null) {
            // Without a local file and without a public URL there is nothing to load, so the page
            // stays as inflated and the callback decides what happens.
            callback.onImageUnavailable(image);
        } else {
            // Loading from local file
            File localImageFile = AppUtils.getLocalImageFile(image.getS3key());
            // Second choice: a local copy looked up by S3 key.
            if (localImageFile != null) {
                requestManager.load(localImageFile)
                        .placeholder(R.drawable.rectangle_background_solid_white).error(R.drawable.image_broken)
                        .diskCacheStrategy(cacheDisabled ? DiskCacheStrategy.NONE : DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(cacheDisabled)
                        .into(touchImageView);
            } else if (AppConstants.FileUploadStatus.SUCCESS.equals(image.getUploadStatus()) || AppConstants.FileUploadStatus.DORMANT.equals(image.getUploadStatus())) {
                // Only uploads in SUCCESS or DORMANT status are fetched from the public URL; the
                // progress bar shows until the listener reports a result.
                progressBar.setVisibility(View.VISIBLE);
                // asBitmap makes the listener receive a Bitmap that can be passed to
                // SaveImageTask; here the disk cache keeps the transformed result rather than the
                // source.
                requestManager.load(image.getPublicUrl()).asBitmap()
                        .placeholder(R.drawable.rectangle_background_solid_white).error(R.drawable.image_broken)
                        .diskCacheStrategy(cacheDisabled ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESULT)
                        .skipMemoryCache(cacheDisabled)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                Log.d(TAG, "onException " + e.getLocalizedMessage());
                                // Returning false lets Glide show the error drawable as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                // A bitmap served from the memory cache is not saved again; any
                                // other result goes to SaveImageTask with the URL and S3 key on
                                // the thread pool executor.
                                if (!isFromMemoryCache) {
                                    SaveImageTask saveImageTask = new SaveImageTask(image.getPublicUrl(), image.getS3key());
                                    saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
                                }
                                // Returning false lets Glide still set the bitmap into the image
                                // view.
                                return false;
                            }
                        })
                        .into(touchImageView);
            } else {
                // There is no local copy and the status allows no download, so the image is
                // reported unavailable.
                callback.onImageUnavailable(image);
            }
        }
    }


}
