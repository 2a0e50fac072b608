/*
 * A frame layout that shows a local image and reports its upload. uploadImage pushes an image into
 * a one-element replay subject. The presenter reads that subject through onSetImageObservable,
 * which drops nulls, and starts the upload. Upload events arrive through the setImageUpload
 * methods, which post to this view's thread, toggle the progress bar and status button, and tell
 * the StatusListener. The listener is used without a null check, so setStatusListener must be
 * called before the first upload starts.
 */
package com.norsanix.android.ui.common.uploadableImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BaseMVPFrameLayout;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.student.R;

import java.io.File;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class UploadableImageView extends BaseMVPFrameLayout<UploadableImagePresenter>
                                    implements UploadableImageViewMVP.View {

	private static final String TAG = UploadableImageView.class.getSimpleName();

	@Bind(R.id.im_image)
	ImageView imAttachment;

	@Bind(R.id.btn_status)
	ImageButton btnStatus;

	@Bind(R.id.progressBar)
	ProgressBar progressBar;

	/**
	 * Hides the status button one second after a successful upload.
	 */
	Runnable hideStatusRunnable = new Runnable() {
		@Override
		public void run() {
			hideViews(btnStatus);
		}
	};

	private StatusListener statusListener;

	public UploadableImageView(Context context) {
		super(context);
		if (!isInEditMode()) {
			// Size 1 means a presenter that subscribes after uploadImage still receives the latest
			// image. In the layout editor the subject stays null.
			imageSubject = ReplaySubject.createWithSize(1);
		}
		init(context, null);
	}

	public UploadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			imageSubject = ReplaySubject.createWithSize(1);
		}
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Inflating must come first because binding looks up the children the layout adds to this
		// view.
		LayoutInflater.from(context).inflate(R.layout.view_uploadble_image, this);
        ButterKnife.bind(this);
	}

	@Override
	protected UploadableImagePresenter getPresenter() {
		// Each call creates a new presenter with its own upload service.
		return new UploadableImagePresenter(new UploadableImageService());
	}

	@Override
	public void setImage(Image image) {
		Log.vf(TAG, "::setImage:: image = [" + image + "]");
		// An image without a path is rejected before loading. A null image fails on the field
		// access itself.
		if (!(image.path != null)) {
			throw new NullPointerException("Image data: " + image);
		}
		Glide.with(getContext())
                .load(new File(image.path))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imAttachment);
	}

	@Override
	public void setImageUploadBegin() {
		// Upload callbacks may come from a background thread, so the UI change is posted to this
		// view.
		post(() -> {
            showUploadProgress();
        });
	}

	final void showUploadProgress() {
		showViews(progressBar);
		hideViews(btnStatus);
		statusListener.onUploadStarted();
	}

	@Override
	public void setImageUploadSuccess(String uploadUrl) {
		post(() -> {
			onUploadSuccess(uploadUrl);
		});
	}

	private void onUploadSuccess(String uploadUrl) {
		Log.vf(TAG, "::setImageUploadSuccess:: uploadUrl = [" + uploadUrl + "]");
		hideViews(progressBar);
		showViews(btnStatus);
		// The status button stays visible for 1000 ms before hideStatusRunnable hides it.
		postDelayed(hideStatusRunnable, 1000);
		statusListener.onUploadSucceeded(uploadUrl);
	}

	@Override
	public void setImageUploadFailed() {
		post(() -> {
			onUploadFailed();
		});
	}

	/**
	 * On failure the progress bar is hidden and a short toast is shown, but the status button is
	 * not shown.
	 */
	final void onUploadFailed() {
		Log.vf(TAG, "::setImageUploadFailed::");
		statusListener.onUploadFailed();
		hideViews(progressBar);
		Toast.makeText(getContext(), R.string.image_upload_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Assigned in the constructors outside edit mode.
	 */
	ReplaySubject<Image> imageSubject = null;

	@Override
	public void uploadImage(Image image) {
		Log.vf(TAG, "::uploadImage:: image = [" + image + "]");
		// The subject replays only this latest image, replacing any earlier one.
		imageSubject.onNext(image);
	}

	@Override
	public void clear() {
		Log.vf(TAG, "::clear::");
		imAttachment.setImageDrawable(null);
		// Null goes into imageSubject, but onSetImageObservable filters it out, so the presenter
		// is told to forget its image directly.
		imageSubject.onNext(null);
		if (presenter != null) {
			presenter.clearImage();
		}
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public interface StatusListener {
		void onUploadStarted();
		void onUploadSucceeded(String uploadUrl);
		void onUploadFailed();
	}

	/**
	 * Returns Boolean to match the predicate type that Observable.filter takes.
	 */
	private static Boolean isImageNotNull(Image image) {
		return image != null;
	}

	@Override
	public Observable<Image> onSetImageObservable() {
		return imageSubject
				.filter(UploadableImageView::isImageNotNull);
	}
}
