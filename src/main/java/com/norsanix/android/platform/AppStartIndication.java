/*
 * Shared static flag that the GCM and session alarm handlers check before posting.
 */
package com.norsanix.android.platform;

public class AppStartIndication {

    public static boolean isNorsanixServiceStarted = false;
}
