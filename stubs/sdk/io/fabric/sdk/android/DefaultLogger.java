// Stand-in for io.fabric.sdk.android.DefaultLogger (Fabric, not served): writes to
// android.util.Log.
package io.fabric.sdk.android;

public class DefaultLogger implements Logger {
    @Override
    public void log(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
    }
}
