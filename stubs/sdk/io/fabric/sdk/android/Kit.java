// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served): a component started by Fabric.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {
    /** Called by Fabric.with once the kit is registered. */
    protected void onStart(Context context, Logger logger) { }
}
