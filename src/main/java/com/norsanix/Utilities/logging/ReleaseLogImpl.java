/*
 * Routes every log call to the Crashlytics log, tagging each entry with the matching
 * android.util.Log priority. Overloads with a Throwable write the message first and then report
 * the exception through logException, so the text precedes the exception record. Formatted
 * variants build their text with String.format, and both wtf calls are recorded at ERROR.
 */
package com.norsanix.Utilities.logging;

import com.crashlytics.android.Crashlytics;

public class ReleaseLogImpl implements Log.Impl {

    @Override
    public void debug(String tag, String message) {
        // Each call fetches the Crashlytics instance again rather than keeping it in a field.
        Crashlytics.getInstance().core.log(android.util.Log.DEBUG, tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable t) {
        // logException follows the log line, so the Crashlytics record holds the message before
        // the non-fatal exception report.
        Crashlytics.getInstance().core.log(android.util.Log.DEBUG, tag, message);
        Crashlytics.getInstance().core.logException(t);
    }

    @Override
    public void debugFormatted(String tag, String message, Object... args) {
        // A pattern that does not match args makes String.format throw before anything reaches
        // Crashlytics.
        Crashlytics.getInstance().core.log(android.util.Log.DEBUG, tag, String.format(message, args));
    }

    @Override
    public void error(String tag, String message) {
        // Unlike DebugLogImpl.error, this writes only to Crashlytics; overloads without a
        // Throwable never call logException.
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable t) {
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, tag, message);
        Crashlytics.getInstance().core.logException(t);
    }

    @Override
    public void errorFormatted(String tag, String message, Object... args) {
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, tag, String.format(message, args));
    }

    @Override
    public void warning(String tag, String message) {
        Crashlytics.getInstance().core.log(android.util.Log.WARN, tag, message);
    }

    @Override
    public void warning(String tag, String message, Throwable t) {
        Crashlytics.getInstance().core.log(android.util.Log.WARN, tag, message);
        Crashlytics.getInstance().core.logException(t);
    }

    @Override
    public void warningFormatted(String tag, String message, Object... args) {
        Crashlytics.getInstance().core.log(android.util.Log.WARN, tag, String.format(message, args));
    }

    @Override
    public void verbose(String tag, String message) {
        Crashlytics.getInstance().core.log(android.util.Log.VERBOSE, tag, message);
    }

    @Override
    public void verbose(String tag, String message, Throwable t) {
        Crashlytics.getInstance().core.log(android.util.Log.VERBOSE, tag, message);
        Crashlytics.getInstance().core.logException(t);
    }

    @Override
    public void verboseFormatted(String tag, String message, Object... args) {
        Crashlytics.getInstance().core.log(android.util.Log.VERBOSE, tag, String.format(message, args));
    }

    @Override
    public void info(String tag, String message) {
        Crashlytics.getInstance().core.log(android.util.Log.INFO, tag, message);
    }

    @Override
    public void info(String tag, String message, Throwable t) {
        Crashlytics.getInstance().core.log(android.util.Log.INFO, tag, message);
        Crashlytics.getInstance().core.logException(t);
    }

    @Override
    public void infoFormatted(String tag, String message, Object... args) {
        Crashlytics.getInstance().core.log(android.util.Log.INFO, tag, String.format(message, args));
    }

    @Override
    public void wtf(String tag, String message) {
        // wtf maps to ERROR, the same level as error, so the two cannot be told apart by level in
        // the Crashlytics log.
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, tag, message);
    }

    @Override
    public void wtf(String tag, String message, Throwable t) {
        Crashlytics.getInstance().core.log(android.util.Log.ERROR, tag, message);
        Crashlytics.getInstance().core.logException(t);
    }
}
