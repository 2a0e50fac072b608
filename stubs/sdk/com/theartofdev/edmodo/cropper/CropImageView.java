// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served):
// shows a bitmap and crops it to the crop window, which starts, as in the library, at the image
// inset by 10% on each side.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropImageView extends FrameLayout {
    private static final float INITIAL_PADDING_RATIO = 0.1f;
    private final ImageView imageView;
    private Bitmap bitmap;
    private final Rect cropRect = new Rect();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        if (bitmap != null) {
            int dx = (int) (bitmap.getWidth() * INITIAL_PADDING_RATIO);
            int dy = (int) (bitmap.getHeight() * INITIAL_PADDING_RATIO);
            cropRect.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
        } else {
            cropRect.setEmpty();
        }
    }

    /** The part of the bitmap inside the crop window, or null when no bitmap is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top,
                Math.max(1, cropRect.width()), Math.max(1, cropRect.height()));
    }
}
