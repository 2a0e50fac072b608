/*
 * Thin static wrappers that pass straight to the support library's ContextCompat and ViewCompat,
 * or to ViewTreeObserver. Callers get one call each for colours, drawables, view backgrounds and
 * removing a global layout listener, whatever the Android version.
 */
package com.norsanix.Utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls that differ between Android versions, done the way each version supports.
 */
public class CompatUtils {

    public static int getColor(Context context, int colorRes) {
        // Resolves the resource to an ARGB int, using the context's theme on versions that support
        // themed colours.
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static void removeGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }
}
