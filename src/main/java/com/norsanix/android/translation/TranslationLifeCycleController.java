package com.norsanix.android.translation;

import android.content.Context;

import com.norsanix.Utilities.ReflectionUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A controller which registers and unregisters receivers to ensure that
 * intent receivers can be grouped and is lifecycle of the activity is maintained
 *
 *
 */

public class TranslationLifeCycleController {

    /**
     * Holds the instances created by registerConsumers so unregisterAll can reach them.
     */
    private final List<IIntentConsumers> consumers;

    public TranslationLifeCycleController() {
        consumers = new ArrayList<IIntentConsumers>();
    }

    public void registerConsumers(Context context, Set<Class<? extends IIntentConsumers>> intentConsumers) {
        ReflectionUtility reflectionUtility = ReflectionUtility.getInstance();
        for (Class<? extends IIntentConsumers> intentConsumer : intentConsumers) {
            // One consumer is built by reflection for each class, kept in the list, then
            // registered with the context. A consumer already registered is skipped, so a repeated
            // UserDetails/UserProfile event does not attach its receiver twice.
            IIntentConsumers consumer = reflectionUtility.instantiate(intentConsumer);
            if (consumers.contains(consumer)) {
                continue;
            }
            consumers.add(consumer);
            consumer.register(context);
        }
    }

    public void unregisterConsumers(Set<Class<? extends IIntentConsumers>> intentConsumers) {
        ReflectionUtility reflectionUtility = ReflectionUtility.getInstance();
        for (Class<? extends IIntentConsumers> intentConsumer : intentConsumers) {
            // A fresh instance is built here. List.remove drops a stored entry only if it equals
            // this one.
            IIntentConsumers consumer = reflectionUtility.instantiate(intentConsumer);
            consumers.remove(consumer);
            consumer.unregister();
        }
    }

    public void unregisterAll() {
        for (IIntentConsumers consumer : consumers) {
            consumer.unregister();
        }
        consumers.clear();
    }
}
