/*
 * Turns lists, motion-event codes, bundles, stack traces, rects, matrix values, dates and intents
 * into readable strings for logging, and can write a bitmap to a PNG file. The methods keep no
 * state. Several delegate: log(Intent) to log(Bundle), log(Calendar) to log(Date), and both trace
 * printers to printStackTrace. Null handling differs between methods: bundleToString and log(Date)
 * return the text "null", while logList and log(Bundle) return null itself.
 */
package com.norsanix.Utilities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.norsanix.Utilities.logging.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LogUtils {

    private static final String logTag = LogUtils.class.getSimpleName();

    //For printing a list of Objects with a newline separator
    public static String logList(List list) {
        // A null or empty list returns null. Otherwise each element's toString is joined with
        // newlines, the trailing newline is cut off, and the result is wrapped as "[ a\nb ]". A
        // null element throws NullPointerException on toString.
        String logValue = null;
        if (list != null && !list.isEmpty()) {
            StringBuilder msgBuilder = new StringBuilder();
            for (Object object : list) {
                msgBuilder.append(object.toString()).append("\n");
            }
            String intermediate = msgBuilder.toString();
            intermediate = intermediate.substring(0, intermediate.length() - 1);
            logValue = String.format("[ %s ]", intermediate);
        }
        return logValue;
    }

    public static String logMotionEventAction(int mMode) {
        String label = null;
        // The whole int is compared, so an action that still carries pointer-index bits matches no
        // case; that code, like any unknown one, returns null.
        switch (mMode) {
            case MotionEvent.ACTION_DOWN:
                label = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                label = "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                label = "ACTION_UP";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                label = "ACTION_POINTER_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                label = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                label = "ACTION_CANCEL";
                break;
        }
        return label;
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Bundle {");

        // Each entry is written as 'key':'value', using valueToString for the value.
        for (String key : bundle.keySet()) {
            sb.append(String.format("'%s':", key));
            Object value = bundle.get(key);

            String string = valueToString(value);
            sb.append(String.format("'%s'", string));
        }

        String string = sb.toString();

        return string;
    }

    /**
     * Strings pass through unchanged; anything else, null included, goes through String.valueOf,
     * which gives "null" for null.
     */
    private static String valueToString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Parcelable) {
            return value.toString();
        }
        return String.valueOf(value);
    }

    public static String printCallStackTrace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return printStackTrace(stack);
    }

    public static String printTrowable(Throwable t) {
        StackTraceElement[] stack = t.getStackTrace();
        return printStackTrace(stack);
    }

    /**
     * Frames at index 4 and later get a "------>" prefix, so frames 0 to 3 stand out; when called
     * from printCallStackTrace, the first frames belong to the stack-capturing calls themselves.
     */
    public static String printStackTrace(StackTraceElement[] stack) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stack.length; i++) {
            if (i > 3) {
                builder.append("------>");
            }
            builder.append(stack[i]).append("\n");
        }
        return builder.toString();
    }

    public static void writeBitmapToFile(String path, Bitmap bitmap) {
        Log.vf(logTag, "::writeBitmapToFile:: path: %s", path);
        FileOutputStream out = null;
        try {
            // FileOutputStream replaces any existing file at the path. Failures are printed and
            // swallowed, so the caller gets no signal that the write failed.
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.vf(logTag, "::writeBitmapToFile:: finished");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released even when compress throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getRectToString(RectF rectF) {
        return String.format("(%.2f,%.2f,%.2f,%.2f)", rectF.left, rectF.top,
                rectF.right, rectF.bottom);
    }


    public static String getMatrixValueAsString(float[] matrixValues) {
        // Expects the nine-value array from Matrix.getValues; only the scale and translation
        // entries are printed, and skew and perspective are left out.
        return String.format("scale, translate: [%.2f,%.2f,%.2f,%.2f]",
                matrixValues[Matrix.MSCALE_X],
                matrixValues[Matrix.MSCALE_Y],
                matrixValues[Matrix.MTRANS_X],
                matrixValues[Matrix.MTRANS_Y]
        );
    }


    public static String log(Calendar calendar) {
        return log(calendar == null ? null : calendar.getTime());
    }

    public static String log(Date date) {
        if(date == null)
            return "null";
        // A new formatter is built on each call, since a SimpleDateFormat is not thread-safe to
        // share; the pattern gives the short weekday, full month name, day, 12-hour time and AM/PM
        // marker in US English.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMMM d hh:mmaaa", Locale.US);
        String logString = format.format(date.getTime());
        return logString;
    }

    public static int logSize(List list) {
        // A null list counts as 0.
        return (list == null ? 0 : list.size());
    }

    public static String log(Intent intent) {
        // intent must be non-null; null extras appear as the text "null" through string
        // concatenation.
        return "Action: " + intent.getAction() + ", Extras: "+ log(intent.getExtras());
    }

    public static String log(Bundle extras) {
        // Returns null, not the text "null", for a missing bundle; otherwise it builds "{ key :
        // value ... }" with a space after each pair.
        if(extras == null)
            return null;
        else {
            Set<String> keys = extras.keySet();
            StringBuilder builder = new StringBuilder();
            builder.append("{ ");
            for (String key:keys) {
                builder.append(key).append(" : ").append(extras.get(key)).append(" ");
            }
            builder.append(" }");
            return builder.toString();
        }
    }

}
