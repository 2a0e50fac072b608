/*
 * Holds one listed file with its icon resource or thumbnail bitmap.
 */
package com.norsanix.android.ui.common.fileselect;

import android.graphics.Bitmap;

import java.io.File;

public class FileItem {
    File file;
    int iconRes;
    Bitmap thumbnail = null;
}
