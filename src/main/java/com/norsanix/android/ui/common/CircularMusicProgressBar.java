/*
 * An image view that draws its picture clipped to a circle and surrounds it with a ring made of a
 * full-circle border track and a progress arc. The picture is painted through a BitmapShader whose
 * matrix center-crops it into the circle. updateLayout rebuilds the paints, the square bounds, the
 * radius and the shader whenever size, padding, image, border width or overlay changes. Calls made
 * before the constructor finishes are deferred through the initialized and pendingUpdate flags.
 * setValue animates progress, and each animation frame redraws the arc in onDraw.
 */
package com.norsanix.android.ui.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norsanix.student.R;

public class CircularMusicProgressBar extends AppCompatImageView {

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF imageBounds = new RectF();
    private final RectF outerBounds = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ColorFilter colorFilter;

    /**
     * When true, onDraw skips the shader circle and lets the ImageView draw the drawable normally
     * after the ring.
     */
    private boolean disableCircularTransform;

    private int borderWidth = 0;
    private int fillColor = Color.TRANSPARENT;

    private float radius;
    private float strokeRadius;

    /**
     * The fraction of the inner radius used for the image circle, clamped to at most 1 in
     * updateLayout. For example, an image box 160 wide gives radius 80, and the default ratio
     * gives 80 × 0.805 = 64.4.
     */
    private float ratio;

    private int borderColor = Color.BLACK;
    private int borderProgressColor = Color.BLUE;

    private boolean borderOverlay;

    private static float DEFAULT_RATIO = 0.805f;

    private ValueAnimator progressAnimator;

    /**
     * A percentage: onDraw maps it to 360 × progress / 100 degrees, so 50 draws a half ring.
     */
    private float progress = 0f;

    private boolean initialized;

    /**
     * Degrees by which only the ring is rotated around the image centre. The arcs normally start
     * at the 3 o'clock position, so -90 would start them at the top.
     */
    float rotation = 0;

    /**
     * Set when updateLayout runs before the constructor finishes. The field has no initializer, so
     * a value written during the superclass constructor survives.
     */
    private boolean pendingUpdate;
    /**
     * The size of the last bitmap found. It is kept when the drawable later becomes null, and
     * updateShaderMatrix uses it to center-crop.
     */
    private int aspectWidth;
    private int aspectHeight;

    public CircularMusicProgressBar(final Context context) {
        this(context, null);
    }

    public CircularMusicProgressBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularMusicProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by position in the CircularMusicProgressBar styleable, so reordering
        // that styleable changes which value lands in which field.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularMusicProgressBar, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(0, 0);
        borderColor = a.getColor(1, Color.BLACK);
        borderOverlay = a.getBoolean(2, false);
        fillColor = a.getColor(3, Color.TRANSPARENT);
        ratio = a.getFloat(5, DEFAULT_RATIO);
        borderProgressColor = a.getColor(4, Color.BLUE);
        rotation = a.getFloat(6, 0f);

        // The animator begins as 0 to 0 and runs for 100 ms. setValue retargets it, and each frame
        // stores the animated value and redraws.
        progressAnimator = ValueAnimator.ofFloat(0f, progress);
        progressAnimator.setDuration(100);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                progress = ((Float) animation.getAnimatedValue()).floatValue();

                invalidate();
            }
        });

        a.recycle();

        // Overridden setters such as setImageDrawable or setPadding can run from the superclass
        // constructor. updateLayout only records that a run is pending in that case, and this call
        // replays it now that the fields are set.
        markInitialized();
    }

    private void markInitialized() {
        initialized = true;
        if (pendingUpdate) {
            updateLayout();
            pendingUpdate = false;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The rotation is wrapped in save and restore, so it turns the ring but not the image
        // circle drawn afterwards.
        canvas.save();
        canvas.rotate(rotation, imageBounds.centerX(), imageBounds.centerY());

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            canvas.drawArc(outerBounds, 0, 360, false, borderPaint);
        }

        borderPaint.setColor(borderProgressColor);
        // For example, progress 25 gives a 90° sweep. The stroke width equals borderWidth, so with
        // a width of 0 the arc draws as a hairline.
        float sweepAngle = 360 * (progress / 100);
        canvas.drawArc(outerBounds, 0, sweepAngle, false, borderPaint);

        canvas.restore();
        // The fill circle is drawn after the image with the same radius, so an opaque fillColor
        // covers the picture.
        if (!disableCircularTransform) {
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), radius, imagePaint);
        }
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), radius, fillPaint);
        }
        if (disableCircularTransform) {
            super.onDraw(canvas);
        }
    }

    public void setValue(float progress) {
        // cancel leaves progress at its last animated value, so the new animation starts from
        // wherever the arc currently is rather than jumping.
        if (progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        progressAnimator.setFloatValues(this.progress, progress);
        progressAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateLayout();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateLayout();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Only the field changes here, because onDraw sets this colour on borderPaint every frame.
     */
    public void setBorderProgressColor(final int borderProgressColor) {
        if (borderProgressColor == this.borderProgressColor) {
            return;
        }

        this.borderProgressColor = borderProgressColor;
        invalidate();
    }

    public void setBorderColor(final int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    @Deprecated
    public void setBorderColorResource(final int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    @Deprecated
    public int getFillColor() {
        return fillColor;
    }

    @Deprecated
    public void setFillColor(final int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }

        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Deprecated
    public void setFillColorResource(final int fillColorRes) {
        setFillColor(getContext().getResources().getColor(fillColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * A new width changes the stroke, the square bounds and the image inset, so the whole layout
     * is recomputed.
     */
    public void setBorderWidth(final int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateLayout();
    }

    public void setBorderOverlay(final boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateLayout();
    }

    /**
     * This routes through refreshCircle, so the shader and bounds are rebuilt before onDraw
     * switches paths.
     */
    public void setDisableCircularTransformation(final boolean disableCircularTransform) {
        if (this.disableCircularTransform == disableCircularTransform) {
            return;
        }

        this.disableCircularTransform = disableCircularTransform;
        refreshCircle();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        refreshCircle();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        refreshCircle();
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        refreshCircle();
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        refreshCircle();
    }

    /**
     * Replaces ImageView's filter handling without calling super. The filter reaches only
     * imagePaint, so the shader circle uses it while the super.onDraw path does not.
     */
    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        if (colorFilter == this.colorFilter) {
            return;
        }

        this.colorFilter = colorFilter;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    private void refreshCircle() {
        updateLayout();
    }

    private void updateLayout() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }

        // Before the first layout both dimensions are 0, so this returns early and onSizeChanged
        // runs the method again once a size is known.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        imagePaint.setAntiAlias(true);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        // Worked example: a 300×200 view with no padding and borderWidth 10 gives pickSize 200 and
        // left 50, so outerBounds is (60,10,240,190). The stroke is centred on that edge and so
        // stays inside the view.
        this.outerBounds.set(computeSquareBounds());

        strokeRadius = Math.min((this.outerBounds.height() - borderWidth) / 2.0f, (this.outerBounds.width() - borderWidth) / 2.0f);

        imageBounds.set(this.outerBounds);

        // Unless borderOverlay is set, the image sits inside the ring. In the example above,
        // imageBounds shrinks to (70,20,230,180) and the radius becomes 80.
        if (!borderOverlay && borderWidth > 0) {
            imageBounds.inset(borderWidth, borderWidth);
        }

        radius = Math.min(imageBounds.height() / 2.0f, imageBounds.width() / 2.0f);

        // The clamp is written back to the field, so a ratio above 1 from attributes is
        // permanently reduced to 1 and the circle never grows past imageBounds.
        if (ratio > 1) {
            ratio = 1f;
        }

        radius = radius * ratio;

        // A null bitmap leaves the shader null and keeps the previous aspect size.
        Bitmap bitmap = getBitmapFromDrawable(getDrawable());
        if (bitmap != null) {
            aspectWidth = bitmap.getWidth();
            aspectHeight = bitmap.getHeight();
        }

        updateShaderMatrix();

        BitmapShader shader = null;
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
        }
        imagePaint.setShader(shader);
        invalidate();
    }

    private RectF computeSquareBounds() {
        int squareWidth;
        int squareHeight;

        squareWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        squareHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int pickSize = Math.min(squareWidth, squareHeight);

        float left = (squareWidth - pickSize) / 2f + getPaddingLeft();
        float top = (squareHeight - pickSize) / 2f + getPaddingTop();

        return new RectF(left + getBorderWidth(), top + getBorderWidth(), left + pickSize - getBorderWidth(), top + pickSize - getBorderWidth());
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying instead of dividing. For example, a 400×200
        // bitmap in a 160 box is wider than the box, so scale = 160/200 = 0.8, the scaled width is
        // 320, and dx = (160 − 320)/2 = −80, which crops both sides evenly.
        if (aspectWidth * imageBounds.height() > imageBounds.width() * aspectHeight) {
            scale = imageBounds.height() / aspectHeight;
            dx = (imageBounds.width() - aspectWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / aspectWidth;
            dy = (imageBounds.height() - aspectHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Shader coordinates are canvas coordinates, so the translation adds the imageBounds
        // origin. It also rounds the centring offset to whole pixels.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageBounds.left, (int) (dy + 0.5f) + imageBounds.top);
    }

    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is rasterised into a new
     * ARGB_8888 bitmap at its intrinsic size on every call, at least 1×1, because drawables
     * without an intrinsic size report -1.
     */
    private Bitmap getBitmapFromDrawable(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and restored around the off-screen draw, so the bounds
        // ImageView uses for its own drawing are left unchanged.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
