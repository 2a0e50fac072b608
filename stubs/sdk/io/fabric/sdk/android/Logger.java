// Stand-in for io.fabric.sdk.android.Logger (Fabric, not served): where Fabric writes its own messages.
package io.fabric.sdk.android;

public interface Logger {
    void log(int priority, String tag, String msg);
}
