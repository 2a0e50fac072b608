/*
 * Turns session alarm callbacks into event-bus events: a general session alarm, a session-end
 * alarm and a session-end warning. The last two carry the session id. The handler registers with
 * the bus in onStart and unregisters in onStop.
 */
package com.norsanix.android.platform;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.interfaces.platform.ISessionAlarmEvent;
import com.norsanix.interfaces.platform.ISessionEndAlarm;
import com.norsanix.interfaces.platform.ISessionEndWarningEvent;

public class SessionAlarmHandler implements IPlatform, ISessionAlarmHandler {

    private final static String logTag = SessionAlarmHandler.class.getSimpleName();

    private static SessionAlarmHandler sharedInstance = new SessionAlarmHandler();

    private IEventBus eventBus = EventBusImpl.getInstance();

    private SessionAlarmHandler() {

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

    @Override
    public void notifySessionAlarm() {
        // Unlike the GCM handler, nothing is buffered: while the service start flag is false, the
        // alarm is dropped.
        if(AppStartIndication.isNorsanixServiceStarted) {
            eventBus.post(new ISessionAlarmEvent() {});
        }
    }

    @Override
    public void notifySessionEndAlarm(final Long sessionId) {
        if(AppStartIndication.isNorsanixServiceStarted) {
            // The id is captured as given, so a null sessionId reaches subscribers unchanged.
            eventBus.post(new ISessionEndAlarm() {
                @Override
                public Long getSessionId() {
                    return sessionId;
                }
            });
        }
    }

    @Override
    public void notifySessionEndWarning(final Long sessionId) {
        if(AppStartIndication.isNorsanixServiceStarted) {
            // Follows the same rule as the end alarm: the warning is posted only once the start
            // flag is true, and dropped otherwise.
            eventBus.post(new ISessionEndWarningEvent() {
                @Override
                public Long getSessionId() {
                    return sessionId;
                }
            });
        }
    }

    public static SessionAlarmHandler getInstance() {
        return sharedInstance;
    }
}
