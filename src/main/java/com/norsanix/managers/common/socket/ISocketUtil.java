package com.norsanix.managers.common.socket;

import io.socket.b.a_2;

import org.json.JSONObject;

/**
 * Operations for the main socket and the RTC socket. RTC calls other than disconnectRtcSocket,
 * isRtcConnected and getRtcHost need initiateRtcSocket to have run first.
 */
public interface ISocketUtil {
    void connectSocket();
    void disconnectSocket();
    void disconnectRtcSocket();
    void sendData(String dataPath, JSONObject data);
    void addListener(String eventType, a_2.a_3 callback);
    void removeListener(String eventType, a_2.a_3 callback);
    boolean isConnected();
    String getHost();
    void initiateRtcSocket(Long roomId);
    void connectRtcSocket();
    void addRtcListener(String eventType, a_2.a_3 callback);
    void removeRtcListener(String eventType, a_2.a_3 callback);
    void sendRtcData(String whiteBoardPath, JSONObject data);
    boolean isRtcConnected();
    String getRtcHost();
    void setRtcPort(int port);
    void setHost(String host);
}
