// Stand-in for com.google.android.gms.analytics.StandardExceptionParser (play-services-analytics,
// not served): describes an exception by its root cause, the first frame from one of the given
// packages and the thread name.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser implements ExceptionParser {
    private final List<String> packages = new ArrayList<>();

    /**
     * The context is ignored, so only the given packages are searched; the library also adds the
     * app's own package.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (additionalPackages != null) packages.addAll(additionalPackages);
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) cause = cause.getCause();
        StackTraceElement frame = null;
        for (StackTraceElement e : cause.getStackTrace()) {
            for (String p : packages) {
                if (e.getClassName().startsWith(p)) { frame = e; break; }
            }
            if (frame != null) break;
        }
        if (frame == null && cause.getStackTrace().length > 0) frame = cause.getStackTrace()[0];
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        if (frame != null) sb.append(" (@").append(frame.getClassName()).append(':')
                .append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append(')');
        if (threadName != null) sb.append(" {").append(threadName).append('}');
        return sb.toString();
    }
}
