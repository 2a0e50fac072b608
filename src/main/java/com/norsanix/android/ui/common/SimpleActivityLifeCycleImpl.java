/*
 * Base class for lifecycle hooks whose defaults only write a verbose log line naming the callback;
 * subclasses override just the ones they need.
 */
package com.norsanix.android.ui.common;

import android.os.Bundle;

import com.norsanix.Utilities.logging.Log;

/**
 * Lifecycle callbacks with default implementations that only log.
 */
public abstract class SimpleActivityLifeCycleImpl {
    /**
     * Static, so every subclass logs under this base class name, not its own.
     */
    public static final String logTag=SimpleActivityLifeCycleImpl.class.getSimpleName();


    public void onCreate(Bundle savedInstanceState) {
        Log.vf(logTag, "onCreate");
    }

    public void onDestroy() {
        Log.vf(logTag,"onDestroy");
    }


    public void onStart() {
        Log.vf(logTag, "onStart");
    }

    public void onResume() {
        Log.vf(logTag,"onResume");
    }

    public void onStop() {
        Log.vf(logTag,"onStop");
    }


    public void onSaveInstanceState(Bundle outState) {
        Log.vf(logTag,"::onSavedInstanceState::");
    }


    public void onCallAcceptedOnOtherDevice() {
        Log.vf(logTag,"::onCallAcceptedOnOtherDevice::");
    }
}
