/*
 * Wraps one Guava EventBus behind a single shared instance and hands every post to an executor:
 * post delivers on the business thread and postOnMainThread on the main thread, so subscribers run
 * on whichever thread delivered the event. Registration goes straight to the bus on the caller's
 * thread.
 */
package com.norsanix.Utilities.eventbus;

import com.google.common.eventbus.EventBus;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.Utilities.threading.IMainExecutor;
import com.norsanix.Utilities.threading.MainExecutor;

public class EventBusImpl implements IEventBus {

    /**
     * Subscriber exceptions are passed to CustomExceptionHandler, not thrown back to the poster.
     */
    private final EventBus eventBus = new EventBus(new CustomExceptionHandler());
    private final IBusinessExecutor businessExecutor;
    private final IMainExecutor mainExecutor;

    private static EventBusImpl instance = new EventBusImpl();

    public static EventBusImpl getInstance() {
        return instance;
    }

    private EventBusImpl() {
        this.businessExecutor = BusinessExecutor.getInstance();
        this.mainExecutor = MainExecutor.getInstance();
    }

    @Override
    public void register(Object object) throws NullPointerException {
        eventBus.register(object);
    }

    @Override
    public void unregister(Object object) throws NullPointerException {
        eventBus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        // raw post to the event bus, always run in the business logic thread.
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                eventBus.post(event);
            }
        });

    }

    @Override
    public void postOnMainThread(final Object event) {
        mainExecutor.executeInMainThread(new Runnable() {
            @Override
            public void run() {
                eventBus.post(event);
            }
        });
    }
}
