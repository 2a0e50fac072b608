package com.norsanix.Utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;

/**
 * Utility class to help with various functions related to
 * measure display units.
 */
public class DisplayUtils {

    /**
     * This method converts device specific pixels into density independent pixels.
     * @param px - value in pixels
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px){
        // 160 dpi is the baseline density, e.g. 90 px at 480 dpi gives 30 dp. Uses system display
        // metrics rather than a Context.
        float dp = px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    public static String getColor(int color) {
        // Masks off the alpha byte, e.g. 0xFF3366CC gives "#3366CC".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Return an integer pixels value for a given density independent pixels value
     * @param dp - density independent pixels (dp)
     * @param context
     * @return - int value in pixels
     */
    public static int dpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 rounds positive values to nearest, e.g. 3 dp at density 1.5 gives 5 px.
        int px = (int) (dp * ((float) metrics.density) + 0.5f);
        return px;
    }

    /**
     * Return a float dp value for a given pixels value
     * @param px - pixels
     * @param context
     * @return float value in dp
     */
    public static float pixelToDp(int px, Context context) {
        float dp = px / context.getResources().getDisplayMetrics().density;
        return dp;
    }

    /**
     * Converts sp to px for font measurement
     * @param sp - value in scale pixels
     * @param context - android context
     * @return px value
     */
    public static float sp2px(float sp, Context context) {
        // scaledDensity includes the user's font size setting.
        float px = sp * context.getResources().getDisplayMetrics().scaledDensity;
        return px;
    }

    /**
     * The box sizes are compared directly with the image's pixel dimensions. BitmapFactory returns
     * null if the file cannot be decoded.
     */
    public static Bitmap reduceBitmap(String filePath, int boundBoxWidthInDP, int boundBoxHeightInDP) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        int heightInDPR = (int) Math.ceil((float) options.outHeight / boundBoxHeightInDP);
        int widthInDPR = (int) Math.ceil((float) options.outWidth / boundBoxWidthInDP);
        if (heightInDPR > 1 || widthInDPR > 1) {
            // Uses the larger rounded-up ratio, e.g. 4000×3000 into 1000×1000 gives 4. The decoder
            // may use a lower power of two.
            sampleSize = heightInDPR > widthInDPR ? heightInDPR : widthInDPR;
            options.inSampleSize = sampleSize;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
        Drawable fetchedDrawable = CompatUtils.getDrawable(context, drawableResId);
        Drawable modifiedDrawable = DrawableCompat.wrap(fetchedDrawable);
        DrawableCompat.setTint(modifiedDrawable, color);
        // The tint is applied through the compat wrapper, so the caller gets the wrapper.
        return modifiedDrawable;
    }

    public static String getLineSeparator(){
        return System.getProperty("line.separator");
    }

    /**
     * Whole values print without ".0", e.g. 3.0 gives "3" and 2.5 gives "2.5". NaN and values
     * beyond long range take the %s branch.
     */
    public static String fmtFloat(double value) {
        if(value == (long) value)
            return String.format("%d", (long) value);
        else
            return String.format("%s", value);
    }

}
