/*
 * Sends each log call to Android logcat at the matching priority. The plain error call also copies
 * the message into the Crashlytics log, and the error call with a Throwable also prints its stack
 * trace to standard error. Formatted variants build the text with String.format before logging.
 */
package com.norsanix.Utilities.logging;

import com.crashlytics.android.Crashlytics;

public class DebugLogImpl implements Log.Impl {

    @Override
    public void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable t) {
        android.util.Log.d(tag, message, t);
    }

    @Override
    public void debugFormatted(String tag, String message, Object... args) {
        // String.format throws IllegalFormatException when the arguments do not fit the pattern,
        // so a bad call fails here instead of logging.
        android.util.Log.d(tag, String.format(message, args));
    }

    @Override
    public void error(String tag, String message) {
        // Only this overload also records to Crashlytics, at ERROR level, before writing to
        // logcat; the other error methods write only locally.
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, tag, message);
        android.util.Log.e(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable t) {
        android.util.Log.e(tag, message, t);
        // t is dereferenced here, so a null Throwable throws NullPointerException after the logcat
        // line is written.
        t.printStackTrace();
    }

    @Override
    public void errorFormatted(String tag, String message, Object... args) {
        android.util.Log.e(tag, String.format(message, args));
    }

    @Override
    public void warning(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    @Override
    public void warning(String tag, String message, Throwable t) {
        android.util.Log.w(tag, message, t);
    }

    @Override
    public void warningFormatted(String tag, String message, Object... args) {
        android.util.Log.w(tag, String.format(message, args));
    }

    @Override
    public void verbose(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    @Override
    public void verbose(String tag, String message, Throwable t) {
        android.util.Log.v(tag, message, t);
    }

    @Override
    public void verboseFormatted(String tag, String message, Object... args) {
        android.util.Log.v(tag, String.format(message, args));
    }

    @Override
    public void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    @Override
    public void info(String tag, String message, Throwable t) {
        android.util.Log.i(tag, message, t);
    }

    @Override
    public void infoFormatted(String tag, String message, Object... args) {
        android.util.Log.i(tag, String.format(message, args));
    }

    @Override
    public void wtf(String tag, String message) {
        android.util.Log.wtf(tag, message);
    }

    @Override
    public void wtf(String tag, String message, Throwable t) {
        android.util.Log.wtf(tag, message, t);
    }
}
