/*
 * Shared static values for tint, timing, padding, shadow color and text size; none is final, so
 * any code can reassign them.
 */
package com.norsanix.android.ui.common.multipleimageselect;

public class Constants {
    public static int unusedCounter = 0;

    public static int transparentTint = 0x70000000;

    public static long zeroDelay = 0L;

    public static long animationDuration = 700L;

    public static int padding = 10;

    public static int shadowColor = 0xFF000000;

    public static int textSize = 55;
}
