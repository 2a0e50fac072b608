/*
 * Image item on the whiteboard that draws a WhiteboardViewModel's picture stretched to fill its
 * bounds, either by loading a remote URL through Glide or, without a URL, by decoding a local file
 * path.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsanix.Utilities.DisplayUtils;
import com.norsanix.android.BaseApp;

public class WhiteboardImageView extends AppCompatImageView implements WhiteboardItemView {
	public final static String TAG = WhiteboardImageView.class.getSimpleName();
	WhiteboardViewModel model;

	public WhiteboardImageView(Context context) {
		super(context);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public WhiteboardViewModel getModel() {
		return model;
	}

	/**
	 * The model is replaced and the image reloaded only if both the URL and the local path differ
	 * from the current model's, and a null current value counts as different. For example, a new
	 * model with the same imageUrl but another imagePath is ignored and the old model stays.
	 */
	@Override
	public void setModel(WhiteboardViewModel model) {
		if ((this.model == null || this.model.imageUrl == null || !this.model.imageUrl.equals(model.imageUrl))
				&& (this.model == null || this.model.imagePath == null || !this.model.imagePath.equals(model.imagePath))) {
			this.model = model;

			// While the URL loads, the local file, if there is one, serves as the placeholder, and
			// Glide keeps the downloaded source in its disk cache.
			if (model.imageUrl != null) {
				Glide.with(BaseApp.getAppContext())
						.load(model.imageUrl)
					.placeholder(Drawable.createFromPath(model.imagePath))
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this);
			} else if (model.imagePath != null) {
                Bitmap bitmap = DisplayUtils.reduceBitmap(model.imagePath, getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
                this.setImageBitmap(bitmap);
			}
		}
	}

	public void setTransformMatrix(Matrix transformMatrix) {

	}

	public Matrix getTransformMatrix() {
		return null;
	}
}
