package com.norsanix.Utilities.eventbus;

/**
 * Both post methods hand off to another thread, so subscribers have not run when post returns;
 * only objects already registered receive the event.
 */
public interface IEventBus {

    /**
     * register object for events
     * @param object
     */
    public void register(Object object) throws NullPointerException;

    /**
     * unregister event for given object
     * @param object
     * @throws NullPointerException
     */
    public void unregister(Object object) throws NullPointerException;

    /**
     * post event to subscribers on the business thread.
     * @param event
     */
    public void post(Object event);

    /**
     * post event on main thread
     */
    public void postOnMainThread(Object object);
}
