/*
 * Caller-facing controls for two socket connections: a main one for sending data and checking
 * state, and a whiteboard/RTC one joined by room id, whose host and port can be set.
 */
package com.norsanix.managers.common.socket;

import org.json.JSONObject;

public interface ISocketSender {
    void connectSocket();
    void disconnectSocket();
    void sendData(String dataPath, JSONObject data);
    boolean isConnected();
    String getSocketId();
    void connectWhiteBoard(Long roomId);
    void disconnectWhiteBoard();
    void sendRtcData(String whiteBoardPath, JSONObject data);
    boolean isRtcConnected();
    String getRtcSocketId();
    void connectRtcSocket();
    void setRtcPort(int port);
    void setHost(String host);
}
