/*
 * Holds the app's two socket.io client connections in one shared instance. The main chat socket is
 * built by authenticate from the user profile. The RTC/whiteboard socket is built per room by
 * initiateRtcSocket from the configurable host and port. Both sockets use only websocket and add
 * the auth token as a request header on every transport they open, reading the field at that
 * moment. authenticate must run before any main-socket method and before initiateRtcSocket, which
 * reads the stored profile. initiateRtcSocket must run before connecting, listening or sending on
 * the RTC socket, and onAuthenticationLost clears the token and tears both sockets down.
 */
package com.norsanix.managers.common.socket;

import android.net.Uri;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.platform.PlatformFactory;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

import io.socket.emitter.Emitter;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocketHandler implements ISocket, ISocketUtil {
    private final static String TAG = SocketHandler.class.getSimpleName();

    /**
     * Created eagerly when the class loads; SocketListener and SocketSender both reach the sockets
     * through this instance, so they act on the same socket objects.
     */
    private static SocketHandler INSTANCE = new SocketHandler();
    /**
     * Read by the header hooks of both sockets when a transport builds its headers, so a later
     * setAuthToken reaches transports opened after the change.
     */
    private String authToken;
    private UserProfile userProfile;
    private Socket socket;
    /**
     * Null until initiateRtcSocket first runs; disconnectRtcSocket, isRtcConnected and
     * getRtcSocketId handle that null case.
     */
    private Socket rtcSocket;
    /**
     * -1 means no port: the RTC URL then has no port part and the scheme's default port applies.
     */
    private int rtcPort = -1;
    /**
     * Read only when initiateRtcSocket builds its URL, so setHost and setRtcPort affect the next
     * RTC socket, not one already built.
     */
    private String host = ServerAddresses.URL_AUTHORITY_FOR_WHITEBOARD;

    public static SocketHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void initialize() {
    }

    /**
     * Replaces the main socket with a new, unconnected one for this user; connectSocket must
     * follow. The URL carries userId, first name, device id and nonSession=true as query
     * parameters.
     */
    @Override
    public void authenticate(UserProfile userProfile) {
        Log.d(TAG, "onAuthenticated");
        this.userProfile = userProfile;
        // The token comes from the profile here; setAuthToken can replace it afterwards without
        // rebuilding the socket.
        this.authToken = this.userProfile.getAuthToken();
        Uri.Builder tempUrl = new Uri.Builder();
        // encodedAuthority keeps a "host:port" authority as it is (authority() would escape the ':').
        tempUrl.scheme(SOCKET_SCHEME)
                .encodedAuthority(ServerAddresses.URL_AUTHORITY_FOR_CHAT)
                .appendQueryParameter("userId", String.valueOf(userProfile.getUserId()))
                .appendQueryParameter("name", userProfile.getFirstName())
                .appendQueryParameter("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid())
                .appendQueryParameter("nonSession", String.valueOf(true));

        try {
            IO.Options options = new IO.Options();
            // forceNew gives each created socket its own connection manager instead of one shared
            // by URL, so the replaced socket's manager is not reused.
            options.forceNew = true;
            // Websocket is the only transport and upgrade is off, so there is no polling phase and
            // the header hook below applies to the websocket handshake.
            options.transports = new String[]{"websocket"};
            options.upgrade = false;
            Log.d(TAG, "Socket builder string " + tempUrl.build().toString());
            // Re-authentication disconnects the previous socket and strips all its handlers, so
            // listeners added with addListener before this call must be added again on the new
            // socket.
            if (socket != null) {
                socket.disconnect();
                socket.off();
            }
            socket = IO.socket(tempUrl.build().toString(), options);
            // Each time the manager opens a transport, a request-headers hook is attached to it so
            // that transport's handshake carries the token.
            socket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Transport transport = ((Transport) objects[0]);
                    transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                        @Override
                        public void call(Object... objects) {
                            Map<String, List<String>> headers = (Map<String, List<String>>) objects[0];
                            // authToken is read when the headers are built, not when the hook was
                            // attached; put replaces any existing value for this header.
                            headers.put(SocketHandler.X_VED_TOKEN_HEADER, Arrays.asList(new String[]{authToken}));
                        }
                    });
                }
            });
        } catch (URISyntaxException e) {
            // A malformed URL reaches the caller of authenticate as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void applySettings(UserSettings userSettings) {

    }

    /**
     * Requires authenticate to have run, because socket is used without a null check; the RTC
     * socket is torn down only if one exists.
     */
    @Override
    public void onAuthenticationLost() {
        // disconnect
        Log.d(TAG, "onAuthenticationLost");
        // Cleared first so that a transport opened from here on no longer carries the old token.
        authToken = null;
        socket.disconnect();
        // off() with no arguments removes every handler, so listeners must be registered again
        // after the next authenticate or initiateRtcSocket.
        socket.off();
        if(rtcSocket != null) {
            rtcSocket.disconnect();
            rtcSocket.off();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Header name under which both sockets send authToken.
     */
    private static final String X_VED_TOKEN_HEADER = "X-Ved-Token";

    // Scheme of both socket URLs; system property norsanix.socket.scheme (e.g. http for a local server).
    private static final String SOCKET_SCHEME = System.getProperty("norsanix.socket.scheme", "https");

    @Override
    public void connectSocket() {
        Log.d(TAG, "connectSocket");
        // Skips connect when the socket is already connected; socket must exist, so authenticate
        // comes first.
        if(!socket.connected()) {
            socket.connect();
        }
    }

    @Override
    public void initiateRtcSocket(Long roomId) {
        Log.d(TAG, "initiateRtcSocket");
        if (rtcSocket != null) {
            rtcSocket.disconnect();
        }
        Uri.Builder tempUrl = new Uri.Builder();
        // A builder with no scheme or authority yields only '?' plus the query, which is why the
        // first character is dropped below; a null roomId becomes sessionId=null through
        // String.valueOf.
        tempUrl.appendQueryParameter("userId", String.valueOf(userProfile.getUserId()))
                .appendQueryParameter("deviceId", PlatformFactory.getDeviceUuidFactory().getDeviceUuid())
                .appendQueryParameter("deviceType", AppConstants.DeviceType.ANDROID.toString())
                .appendQueryParameter("sessionId", String.valueOf(roomId));
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            String url = SOCKET_SCHEME + "://" + host;
            if (rtcPort != -1) {
                url += ":" + rtcPort;
            }
            // query string without the leading '?'
            options.query = tempUrl.build().toString().substring(1);
            options.upgrade = false;
            rtcSocket = IO.socket(url, options);
            rtcSocket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Transport transport = ((Transport) objects[0]);
                    transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                        @Override
                        public void call(Object... objects) {
                            Map<String, List<String>> headers = (Map<String, List<String>>) objects[0];
                            headers.put(SocketHandler.X_VED_TOKEN_HEADER, Arrays.asList(new String[]{authToken}));
                        }
                    });
                }
            });
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void connectRtcSocket() {
        Log.d(TAG, "connectRtcSocket");
        // Requires initiateRtcSocket first; each initiate makes a new socket that is not yet
        // connected.
        rtcSocket.connect();
    }

    @Override
    public void disconnectSocket() {
        Log.d(TAG, "disconnectSocket");
        socket.disconnect();
    }

    @Override
    public void disconnectRtcSocket() {
        Log.d(TAG, "disconnectRtcSocket");
        // The null guard lets this run before any whiteboard was started.
        if (rtcSocket != null) {
            rtcSocket.disconnect();
        }
    }

    @Override
    public void addListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "listenEvent: " + eventType);
        // Registers on the current socket object only; once authenticate replaces it, the handler
        // must be added again.
        socket.on(eventType, callback);
    }

    @Override
    public void removeListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "removeEvent:" + eventType);
        socket.off(eventType, callback);
    }

    @Override
    public void sendData(String dataPath, JSONObject data) {
        // Sends dataPath as the event name with the JSON object as its single argument.
        socket.emit(dataPath, data);
    }

    @Override
    public boolean isConnected() {
        return socket.connected();
    }

    @Override
    public String getSocketId() {
        return socket.id();
    }

    @Override
    public void addRtcListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "listenRtcEvent: " + eventType);
        rtcSocket.on(eventType, callback);
    }

    @Override
    public void removeRtcListener(String eventType, Emitter.Listener callback) {
        Log.d(TAG, "removeRtcEvent:" + eventType);
        rtcSocket.off(eventType, callback);
    }

    @Override
    public void sendRtcData(String whiteBoardPath, JSONObject data) {
        rtcSocket.emit(whiteBoardPath, data);
    }

    @Override
    public boolean isRtcConnected() {
        // Returns false rather than failing before the first initiateRtcSocket.
        return rtcSocket == null ? false : rtcSocket.connected();
    }

    @Override
    public String getRtcSocketId() {
        return rtcSocket == null ? null : rtcSocket.id();
    }

    @Override
    public void setRtcPort(int port) {
        // Takes effect at the next initiateRtcSocket; -1 restores the URL without a port.
        this.rtcPort = port;
    }

    @Override
    public void setHost(String host) {
        // Takes effect at the next initiateRtcSocket; the value goes between the scheme and the
        // optional port as given.
        this.host = host;
    }
}
