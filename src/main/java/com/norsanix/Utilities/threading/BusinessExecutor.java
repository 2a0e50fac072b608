/*
 * Singleton that runs work on three separate thread pools: one thread for short business tasks, a
 * pool of 15 for blocking I/O, and one thread for session I/O.
 */
package com.norsanix.Utilities.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BusinessExecutor implements IBusinessExecutor {
    private final ExecutorService businessExecutor;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BusinessExecutor instance = new BusinessExecutor();
    private final ExecutorService resourceExecutor;
    private final ExecutorService sessionResourceExecutor;
    public static IBusinessExecutor getInstance() {
        return instance;
    }

    private BusinessExecutor() {
        // non blocking code
        // TODO : better threadpool design
        businessExecutor = Executors.newSingleThreadExecutor();

        // blocking io ( non block of businessExecutor )
        resourceExecutor = Executors.newFixedThreadPool(15);


        // session blocking io
        sessionResourceExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void executeInBusinessThread(Runnable runnable) throws NullPointerException {
        businessExecutor.execute(runnable);
    }

    @Override
    public void executeInResourceThread(Runnable runnable) throws NullPointerException {
        resourceExecutor.execute(runnable);
    }

    @Override
    public Future submitInResourceThread(Runnable runnable) throws NullPointerException {
        // An exception from the runnable is held in the returned Future and surfaces from get(),
        // unlike execute, where it reaches the thread's uncaught handler. On success get() returns
        // null.
        return resourceExecutor.submit(runnable);
    }

    @Override
    public Future submitInSessionResourceThread(Runnable runnable) throws NullPointerException {
        return sessionResourceExecutor.submit(runnable);
    }

}
