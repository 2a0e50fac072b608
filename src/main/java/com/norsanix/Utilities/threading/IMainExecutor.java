package com.norsanix.Utilities.threading;

import android.os.Handler;

/**
 * Runs work on the thread of the handler given to setMainThreadHandler, which must be set before
 * anything is run. Delays are in milliseconds.
 */
public interface IMainExecutor {
    /**
     * Set the main thread handler that is attached with the given looper
     * 
     *@param mainThreadHandler the handler to set
     */
    void setMainThreadHandler(Handler mainThreadHandler);
    
    /**
     * Run the command in main thread
     *
     * @param runnable to run in the main thread
     */
    void executeInMainThread(Runnable runnable);
    
    /**
     * Schedule the command in main thread after delay
     *
     * @param runnable the command to run in the main thread
     * @param delay delay in millisecond after which the command will run
     */
    void scheduleInMainThread(Runnable runnable, long delay);

    /**
     * removes the runnable from main thread
     *
     * @param runnable the command to remove
     */
    void removeRunnable(Runnable runnable);
}
