/*
 * Caller-facing facade that forwards every call to the shared SocketHandler and logs most of them,
 * so it holds no connection state itself. Whiteboard calls map to the RTC socket:
 * connectWhiteBoard builds it for a room, connectRtcSocket opens it, and disconnectWhiteBoard
 * closes it.
 */
package com.norsanix.managers.common.socket;

import com.norsanix.Utilities.logging.Log;

import org.json.JSONObject;

public class SocketSender implements ISocketSender {
    private final static String TAG = SocketSender.class.getSimpleName();

    private static SocketSender INSTANCE = new SocketSender();

    private ISocketUtil socketUtil = SocketHandler.getInstance();

    public static SocketSender getInstance() {
        return INSTANCE;
    }


    @Override
    public void connectSocket() {
        Log.d(TAG, "connectSocket");
        socketUtil.connectSocket();
    }

    @Override
    public void disconnectSocket() {
        Log.d(TAG, "disconnectSocket");
        socketUtil.disconnectSocket();
    }

    @Override
    public void sendData(String dataPath, JSONObject data) {
        Log.d(TAG, "sendData");
        socketUtil.sendData(dataPath, data);
    }

    @Override
    public boolean isConnected() {
        return socketUtil.isConnected();
    }

    @Override
    public String getSocketId() {
        return socketUtil.getSocketId();
    }

    /**
     * Only builds the RTC socket; nothing connects until connectRtcSocket. Whiteboard listeners
     * belong after this call, since the new socket starts with none.
     */
    @Override
    public void connectWhiteBoard(Long roomId) {
        Log.d(TAG, "connectWhiteBoard");
        socketUtil.initiateRtcSocket(roomId);
    }

    @Override
    public void disconnectWhiteBoard() {
        Log.d(TAG, "disconnectWhiteBoard");
        socketUtil.disconnectRtcSocket();
    }

    @Override
    public void sendRtcData(String whiteBoardPath, JSONObject data) {
        Log.d(TAG, "sendData");
        socketUtil.sendRtcData(whiteBoardPath, data);
    }

    @Override
    public boolean isRtcConnected() {
        return socketUtil.isRtcConnected();
    }

    @Override
    public String getRtcSocketId() {
        return socketUtil.getRtcSocketId();
    }

    @Override
    public void connectRtcSocket() {
        // Needs connectWhiteBoard first, because the handler uses the RTC socket without a null
        // check.
        socketUtil.connectRtcSocket();
    }

    @Override
    public void setRtcPort(int port) {
        socketUtil.setRtcPort(port);
    }

    @Override
    public void setHost(String host) {
        socketUtil.setHost(host);
    }
}
