package com.norsanix.Utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.Locale;

/**
 * File helpers for the file chooser and uploads. Extensions are returned without the dot.
 */
public class FileUtils {
    private static final String HIDDEN_PREFIX = ".";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";
    private static final int THUMBNAIL_SIZE = 96;

    /** Sorts files by name, ignoring case. */
    public static Comparator<File> sComparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return f1.getName().toLowerCase(Locale.ENGLISH).compareTo(f2.getName().toLowerCase(Locale.ENGLISH));
        }
    };

    /** Accepts directories that are not hidden. */
    public static FileFilter sDirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && !file.getName().startsWith(HIDDEN_PREFIX);
        }
    };

    /** Accepts files that are not hidden. */
    public static FileFilter sFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile() && !file.getName().startsWith(HIDDEN_PREFIX);
        }
    };

    /**
     * @return the text after the last dot of the name, or "" when there is none
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * @return the MIME type for the file's extension, application/octet-stream when unknown
     */
    public static String getMimeType(File file) {
        String extension = getExtension(file.getName()).toLowerCase(Locale.ENGLISH);
        String type = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : DEFAULT_MIME_TYPE;
    }

    /**
     * @return true when the path is not an http(s) URL
     */
    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    /**
     * @return the file system path of a file or media content URI, or null when it has none
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * @return a small bitmap of an image file, or null for other files
     */
    public static Bitmap getThumbnail(Context context, File file) {
        if (!getMimeType(file).startsWith("image/")) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = AppUtils.calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
