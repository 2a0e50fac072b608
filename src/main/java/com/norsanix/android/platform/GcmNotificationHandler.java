/*
 * Forwards GCM intents onto the event bus, holding them back while the service start flag in
 * AppStartIndication is false. When an IChatServiceStarted event arrives through the bus
 * registration made in onStart, the held intents are posted from the main thread as one batch
 * event, and the buffer is emptied. Intents that arrive while the flag is true are posted one at a
 * time.
 */
package com.norsanix.android.platform;

import android.content.Intent;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.interfaces.platform.IChatServiceStarted;
import com.norsanix.interfaces.platform.IGcmNotificationReceive;
import com.norsanix.interfaces.platform.IGcmNotificationsReceive;

import java.util.ArrayList;
import java.util.List;

public class GcmNotificationHandler implements IGcmNotificationHandler, IPlatform {

    private final static String logTag = NetworkConnectionHandler.class.getSimpleName();

    private static GcmNotificationHandler sharedInstance = new GcmNotificationHandler();

    /**
     * Intents received before the start flag was set, kept in arrival order.
     */
    private List<Intent> pendingMessages = new ArrayList<Intent>();

    private IEventBus eventBus = EventBusImpl.getInstance();

    private GcmNotificationHandler() {

    }

    @Override
    public void onNewMessageFromGcm(final Intent intent) {
        if(AppStartIndication.isNorsanixServiceStarted) {
            eventBus.post(new IGcmNotificationReceive() {
                @Override
                public Intent getMessage() {
                    return intent;
                }
            });
        } else {
            // The intent is held until notifyServiceStarted drains the list, and nothing else
            // removes entries.
            pendingMessages.add(intent);
        }
    }

    public static GcmNotificationHandler getInstance() {
        return sharedInstance;
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        eventBus.unregister(this);
    }

    @Subscribe
    public void notifyServiceStarted(IChatServiceStarted event) {
        Log.d(logTag, "notifyServiceStarted");
        MainExecutor.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                if(!pendingMessages.isEmpty()) {
                    // A copy is posted so the list subscribers receive is not emptied by the clear
                    // below.
                    final List<Intent> messages = new ArrayList<Intent>();
                    messages.addAll(pendingMessages);
                    eventBus.post(new IGcmNotificationsReceive() {
                        @Override
                        public List<Intent> getMessages() {
                            return messages;
                        }
                    });
                    pendingMessages.clear();
                }
            }
        });
    }
}
