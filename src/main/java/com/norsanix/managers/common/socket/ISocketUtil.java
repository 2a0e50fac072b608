package com.norsanix.managers.common.socket;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * Operations for the main socket and the RTC socket. RTC calls other than disconnectRtcSocket,
 * isRtcConnected and getRtcSocketId need initiateRtcSocket to have run first.
 */
public interface ISocketUtil {
    void connectSocket();
    void disconnectSocket();
    void disconnectRtcSocket();
    void sendData(String dataPath, JSONObject data);
    void addListener(String eventType, Emitter.Listener callback);
    void removeListener(String eventType, Emitter.Listener callback);
    boolean isConnected();
    String getSocketId();
    void initiateRtcSocket(Long roomId);
    void connectRtcSocket();
    void addRtcListener(String eventType, Emitter.Listener callback);
    void removeRtcListener(String eventType, Emitter.Listener callback);
    void sendRtcData(String whiteBoardPath, JSONObject data);
    boolean isRtcConnected();
    String getRtcSocketId();
    void setRtcPort(int port);
    void setHost(String host);
}
