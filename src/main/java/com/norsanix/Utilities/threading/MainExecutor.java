/*
 * A singleton that forwards immediate posts, delayed posts and removals to one Handler given
 * through setMainThreadHandler. Until that setter is called, every other method throws
 * NullPointerException.
 */
package com.norsanix.Utilities.threading;

import android.os.Handler;

/**
 * Runs work on the main thread through the handler set by BaseApp.onCreate.
 */
public class MainExecutor implements IMainExecutor {
    private static MainExecutor instance = new MainExecutor();
    private Handler mainThreadHandler;

    public static MainExecutor getInstance() {
        return instance;
    }

    /**
     * The private constructor keeps the eager static instance as the only one.
     */
    private MainExecutor() {
    }

    @Override
    public void setMainThreadHandler(Handler mainThreadHandler) {
        this.mainThreadHandler = mainThreadHandler;
    }

    @Override
    public void executeInMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    @Override
    public void scheduleInMainThread(Runnable runnable, long delay) {
        mainThreadHandler.postDelayed(runnable, delay);
    }

    @Override
    public void removeRunnable(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance that have not run yet.
        mainThreadHandler.removeCallbacks(runnable);
    }
}
