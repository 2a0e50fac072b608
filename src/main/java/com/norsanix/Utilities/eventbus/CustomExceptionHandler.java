package com.norsanix.Utilities.eventbus;

import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.norsanix.Utilities.logging.Log;

/**
 * Logs an exception thrown by a subscriber, with the event and the subscriber method, instead of
 * passing it to the poster.
 */
public class CustomExceptionHandler implements SubscriberExceptionHandler {
    private static final String TAG = CustomExceptionHandler.class.getSimpleName();

    @Override
    public void handleException(Throwable exception, SubscriberExceptionContext context) {
        Log.e(TAG, "Subscriber " + context.getSubscriber().getClass().getName() + "."
                + context.getSubscriberMethod().getName() + " failed on event "
                + context.getEvent(), exception);
    }
}
