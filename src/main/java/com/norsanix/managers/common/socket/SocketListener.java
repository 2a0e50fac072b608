/*
 * Forwards listener registrations to the shared SocketHandler and logs each one: plain listeners
 * go to the main socket, whiteboard listeners to the RTC socket.
 */
package com.norsanix.managers.common.socket;

import com.norsanix.Utilities.logging.Log;

import io.socket.emitter.Emitter;

public class SocketListener implements ISocketListener {
    private final static String TAG = SocketListener.class.getSimpleName();

    private static SocketListener INSTANCE = new SocketListener();

    /**
     * This is the same singleton SocketSender uses. Handlers land on whatever socket objects it
     * holds at call time and are lost when authenticate or initiateRtcSocket replaces them.
     */
    private ISocketUtil socketUtil = SocketHandler.getInstance();

    public static SocketListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void addListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "addListener: " + eventType);
        socketUtil.addListener(eventType, callback);
    }

    @Override
    public void removeListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "removeListener: " + eventType);
        socketUtil.removeListener(eventType, callback);
    }

    @Override
    public void addWhiteboardListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "addWhiteboardListener: " + eventType);
        socketUtil.addRtcListener(eventType, callback);
    }

    @Override
    public void removeWhiteboardListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "removeWhiteBoardListener: " + eventType);
        socketUtil.removeRtcListener(eventType, callback);
    }
}
