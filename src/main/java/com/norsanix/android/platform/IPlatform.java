/*
 * Start and stop hooks that PlatformLifeCycleController calls on each component.
 */
package com.norsanix.android.platform;

public interface IPlatform {

    void onStart();

    void onStop();
}
