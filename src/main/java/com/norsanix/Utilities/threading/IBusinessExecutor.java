package com.norsanix.Utilities.threading;

import java.util.concurrent.Future;

/**
 * The business thread takes short, non-blocking tasks. Blocking IO goes to the resource methods,
 * and session IO to its own single thread. Every method throws NullPointerException for a null
 * runnable.
 */
public interface IBusinessExecutor {
    /**
     * Execute the given command in a separate thread.
     * The business thread is meant to run in small but high frequent tasks.
     * 
     * The threads in this executor doesnt run any blocking calls.
     *
     *@param runnable the commnad to execute in thread
     *@throws NullPointerException if runnable is null
     */
    void executeInBusinessThread(Runnable runnable) throws NullPointerException;

    /**
     * executre the given command in separate thread.
     * The instance of this command is meant to run blocking io tasks in threads.
     *
     * @param runnable the command to execute in thread
     * @throws NullPointerException if runnable is null
     */
    void executeInResourceThread(Runnable runnable) throws NullPointerException;
    /**
     * Submit the commands to resource thread.
     * refer executeInResourceThread for subtle internal details.
     * Returns future
     * @param runnable the command to execute in thread
     * @throws NullPointerException if runnable is null
     */
    public Future submitInResourceThread(Runnable runnable) throws NullPointerException;
    /**
     * Submit the commands to the session resource thread.
     * refer executeInResourceThread for subtle internal details.
     * Returns future
     * @param runnable the command to execute in thread
     * @throws NullPointerException if runnable is null
     */
    public Future submitInSessionResourceThread(Runnable runnable) throws NullPointerException;

}
