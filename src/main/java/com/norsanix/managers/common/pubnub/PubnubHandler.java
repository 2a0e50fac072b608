/*
 * Implements that contract on one AblyRealtime client per instance, with a shared instance
 * available through getInstance. init builds the client with auto-connect off and registers a
 * push-activation receiver. connect subscribes the user's own main channel, stores the message and
 * presence listeners for later joins, and opens the connection on the resource thread; state
 * changes are reported on the business thread. Joined channels live in a map that attach,
 * publishing, presence lookup and push subscription all walk. Push subscriptions happen when a
 * channel is joined after pushActive is set, or for every joined channel when activation succeeds,
 * so each joined channel is covered whichever comes first.
 */
package com.norsanix.managers.common.pubnub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.App;
import com.norsanix.android.platform.PlatformFactory;
import com.norsanix.managers.common.ably.ConnectionCallback;
import com.norsanix.managers.common.ably.PresenceHistoryRetrievedCallback;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.realtime.ConnectionStateListener;
import io.ably.lib.realtime.Presence;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.PresenceMessage;
import io.ably.lib.util.IntentUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PubnubHandler implements IPubnubHandler {
    private static final String logTag = PubnubHandler.class.getSimpleName();

    private IBusinessExecutor businessExecutor;
    private AblyRealtime ablyRealtime;
    private Channel.MessageListener messageListener;
    private Presence.PresenceListener presenceListener;
    private String channelName;
    private Channel mainChannel;
    /**
     * Keyed by the name callers pass to subscribeChannel(s), not by the "chat:" Ably channel name;
     * the main channel is not in it.
     */
    private Map<String, Channel> channels = new HashMap<>();
    /**
     * Eagerly created shared instance; the public constructor still allows separate instances,
     * each with its own state.
     */
    private static PubnubHandler ourInstance = new PubnubHandler();
    private String clientId = null;
    /**
     * Last token given to setPushToken; cleared by removePushNotification.
     */
    private String gcmRegId;
    /**
     * Set only by pushReceiver after a successful activation; cleared by invalidateUser and
     * removePushNotification. While it is false, joins skip push subscriptions.
     */
    private boolean pushActive = false;

    public static PubnubHandler getInstance() {
        return ourInstance;
    }

    public PubnubHandler() {
    }

    @Override
    public void init(final Long userId) {
        businessExecutor = BusinessExecutor.getInstance();
        // For user 42 the clientId is "42_ANDROID_" followed by the device uuid, and the own
        // channel is "norsanix-42".
        clientId = userId + "_ANDROID_" + PlatformFactory.getDeviceUuidFactory().getDeviceUuid();
        channelName = "norsanix-" + userId;

        ClientOptions clientOptions = new ClientOptions();
        clientOptions.key = ServerAddresses.PUBNUB_PUBLISH_KEY;
        clientOptions.logLevel = 6;
        clientOptions.clientId = clientId;
        clientOptions.queryTime = true;
        // Nothing connects until connect() asks, so the state listener and the main channel
        // subscription are in place first.
        clientOptions.autoConnect = false;
        try {
            ablyRealtime = new AblyRealtime(clientOptions);
            // Registered only if the client was created; an AblyException leaves ablyRealtime null
            // and is only logged.
            LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(pushReceiver, new IntentFilter("io.ably.broadcast.PUSH_ACTIVATE"));
        } catch (AblyException e) {
            Log.e(logTag, e.getMessage(), e);
        }
    }

    @Override
    public void connect(final ConnectionCallback connectionCallback, Channel.MessageListener messageListener,
                        Presence.PresenceListener presenceListener) throws AblyException {
        Log.d(logTag, "connect: " + channelName + " state: " + ablyRealtime.connection.state);
        // A new state listener is added on every connect call; only connection.off() in
        // unsubscribeAll or invalidateUser removes them.
        ablyRealtime.connection.on(new ConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(final ConnectionStateListener.ConnectionStateChange state) {
                Log.d(logTag, "onConnectionStateChanged: " + state.current);
                // The callback always runs on the business thread, whatever thread Ably reports
                // on.
                businessExecutor.executeInBusinessThread(new Runnable() {
                    @Override
                    public void run() {
                        // connected reports no error; disconnected, suspended and closed report an
                        // error with exit false; failed alone reports exit true; initialized,
                        // connecting and closing are ignored.
                        switch (state.current) {
                            case initialized:
                                break;
                            case connecting:
                                break;
                            case connected:
                                connectionCallback.onStateChanged(null, false);
                                break;
                            case disconnected:
                                connectionCallback.onStateChanged(new Exception("Ably connection was disconnected. We will retry connecting again in 30 seconds."), false);
                                break;
                            case suspended:
                                connectionCallback.onStateChanged(new Exception("Ably connection was suspended. We will retry connecting again in 60 seconds."), false);
                                break;
                            case closing:
                                break;
                            case closed:
                                connectionCallback.onStateChanged(new Exception("Ably connection is closed."), false);
                                break;
                            case failed:
                                connectionCallback.onStateChanged(new Exception("We're sorry, Ably connection failed. Please restart the app."), true);
                                break;
                        }
                    }
                });
            }
        });
        // Only messages are subscribed on the main channel here; its presence is entered later in
        // attach.
        mainChannel = ablyRealtime.channels.get(channelName);
        mainChannel.subscribe(messageListener);
        // subscribeChannel(s) attach these same stored listeners to each joined channel, so joins
        // made before connect would pass null listeners.
        this.messageListener = messageListener;
        this.presenceListener = presenceListener;
        // The connect request runs on the resource thread, off the caller's thread.
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                ablyRealtime.connection.connect();
            }
        });
    }

    @Override
    public void attach() throws AblyException {
        // Needs connect first, since mainChannel is set there. The main channel enters presence
        // with no data, while joined channels below enter with their own Ably channel name as data
        // and no completion listener.
        mainChannel.attach();
        mainChannel.presence.enter(null, new CompletionListener() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "PresenceRegistration success");
            }

            @Override
            public void onError(ErrorInfo reason) {
                Log.e(logTag, "PresenceRegistration " + reason.message);
            }
        });
        if (channels != null && !channels.isEmpty()) {
            for (Channel channel : channels.values()) {
                channel.attach();
                channel.presence.enter(channel.name, null);
            }
        }
    }

    @Override
    public void subscribeChannels(final List<String> channelNames) {
        try {
            // Each name is normalized for Ably ("7" becomes "chat:7") but stored under the raw
            // "7". The first AblyException ends the loop, so later names are not joined, and the
            // error is only logged.
            for (String channelName : channelNames) {
                Log.d(logTag, "subscribeChannels: " + channelName + " " + pushActive);
                Channel channel = ablyRealtime.channels.get(toChannelName(channelName));
                channel.subscribe(messageListener);
                channel.presence.subscribe(presenceListener);

                // Presence data is the normalized channel name, matching what attach sends on
                // re-entry.
                channel.presence.enter(channel.name, new CompletionListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(logTag, "PresenceRegistration onSuccess");
                    }

                    @Override
                    public void onError(ErrorInfo reason) {
                        Log.e(logTag, "PresenceRegistration " + reason.message);
                    }
                });
                channels.put(channelName, channel);
                // While push is inactive, pushReceiver subscribes this channel once activation
                // succeeds. Otherwise the channel is subscribed here as both client and device.
                if (pushActive) {
                    channel.push.subscribeClientAsync(App.getAppContext(), pushCompletionListener);
                    channel.push.subscribeDeviceAsync(App.getAppContext(), pushCompletionListener);
                }
            }
        } catch (AblyException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    @Override
    public void subscribeChannel(String channelName) {
        try {
            Log.d(logTag, "subscribeChannel: " + channelName);
            Channel channel = ablyRealtime.channels.get(toChannelName(channelName));
            channel.subscribe(messageListener);
            channel.presence.subscribe(presenceListener);

            channel.presence.enter(channel.name, new CompletionListener() {
                @Override
                public void onSuccess() {
                    Log.d(logTag, "PresenceRegistration onSuccess");
                }

                @Override
                public void onError(ErrorInfo reason) {
                    Log.e(logTag, "PresenceRegistration " + reason.message);
                }
            });
            // Stored under the raw name, which publishToChannel and fetchPresenceHistory must
            // later use.
            channels.put(channelName, channel);
            if (pushActive) {
                channel.push.subscribeClientAsync(App.getAppContext(), pushCompletionListener);
                channel.push.subscribeDeviceAsync(App.getAppContext(), pushCompletionListener);
            }
        } catch (AblyException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    @Override
    public void unsubscribeAll() {
        Log.d(logTag, "unsubscribeAllChannels");
        // Removes the listeners and the state listener, then closes the client. Push subscriptions
        // and the push receiver are left in place, unlike invalidateUser.
        // mainChannel is set only by connect(); before any connect there is nothing to unsubscribe.
        if (mainChannel != null) {
            mainChannel.unsubscribe(messageListener);
            mainChannel.presence.unsubscribe(presenceListener);
        }
        for (Channel channel : channels.values()) {
            channel.unsubscribe(messageListener);
            channel.presence.unsubscribe(presenceListener);
        }
        // off() removes every state listener added by connect, so the close below does not reach
        // the connection callback.
        ablyRealtime.connection.off();
        channels.clear();
        ablyRealtime.close();
    }

    @Override
    public void checkConnectivity() {
        // Only a closed connection is reopened here; the disconnected, suspended and failed states
        // are not touched.
        if (ConnectionState.closed.equals(ablyRealtime.connection.state)) {
            Log.d(logTag, "checkConnectivity: " + ablyRealtime.connection.state);
            businessExecutor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    ablyRealtime.connection.connect();
                }
            });
        }
    }

    @Override
    public void publishToChannel(String channelName, JsonObject data, JsonObject extras, CompletionListener listener) {
        try {
            // The message has a null name. channelName must be the raw key used when joining, not
            // its "chat:" form.
            io.ably.lib.types.Message message = new io.ably.lib.types.Message(null, data, extras);
            channels.get(channelName).publish(message, listener);
        } catch (AblyException e) {
            // The AblyException is rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fetchPresenceHistory(final String channelName, final String requestId, final PresenceHistoryRetrievedCallback callback) {
        // Runs on the resource thread and calls back there, not on the business thread. An unknown
        // channel name or an AblyException, which is only logged, means the callback is never
        // called.
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Channel channel = channels.get(channelName);
                    if (channel != null) {
                        PresenceMessage[] presence = channel.presence.get(null, false);
                        callback.onHistoryRetrieved(Arrays.asList(presence), requestId);
                    }
                } catch (AblyException e) {
                    Log.e(logTag, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void publishToAllChannels(JsonObject data, CompletionListener listener) {
        try {
            // Joined channels are published first, then the main channel, which needs connect to
            // have run. An AblyException from any one stops the rest and is rethrown unchecked.
            for (Channel channel : channels.values()) {
                channel.publish(null, data, listener);
            }
            mainChannel.publish(null, data, listener);
        } catch (AblyException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void invalidateUser() {
        Log.d(logTag, "invalidateUser");
        // Full sign-out. It also removes push subscriptions, unregisters the push receiver and
        // clears pushActive before the client is closed.
        // mainChannel is set only by connect(); before any connect there is nothing to unsubscribe.
        if (mainChannel != null) {
            mainChannel.unsubscribe(messageListener);
            mainChannel.presence.unsubscribe(presenceListener);
        }
        for (Channel channel : channels.values()) {
            channel.unsubscribe(messageListener);
            channel.presence.unsubscribe(presenceListener);
            try {
                channel.push.unsubscribeClientAsync(App.getAppContext(), pushCompletionListener);
                channel.push.unsubscribeDeviceAsync(App.getAppContext(), pushCompletionListener);
            } catch (AblyException e) {
                Log.w(logTag, e.getMessage(), e);
            }
        }
        // After this, a later init is needed before activation results are received again, since
        // init is where the receiver is registered.
        LocalBroadcastManager.getInstance(App.getAppContext()).unregisterReceiver(pushReceiver);
        pushActive = false;
        channels.clear();
        ablyRealtime.connection.off();
        ablyRealtime.close();
    }

    @Override
    public void setPushToken(String gcmRegId) {
        Log.d(logTag, "setGcmRegId\n" + pushActive);
        this.gcmRegId = gcmRegId;
        if (pushActive) {
            ablyRealtime.push.onNewRegistrationToken(App.getAppContext(), io.ably.lib.types.RegistrationToken.Type.GCM, this.gcmRegId);
        } else {
            ablyRealtime.push.onNewRegistrationToken(App.getAppContext(), io.ably.lib.types.RegistrationToken.Type.GCM, this.gcmRegId);
            Log.d(logTag, "calling push activate");
            ablyRealtime.push.activate(App.getAppContext());
        }
    }

    @Override
    public void removePushNotification() {
        Log.d(logTag, "removePushNotification");
        // Clears local push state only; push subscriptions already made on channels are removed
        // only by invalidateUser.
        ablyRealtime.push.deactivate(App.getAppContext());
        gcmRegId = null;
        pushActive = false;
    }

    /**
     * On an activation error pushActive stays false, so joins keep skipping push and the next
     * setPushToken requests activation again.
     */
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ErrorInfo error = IntentUtils.getErrorInfo(intent);
            if (error != null) {
                // Error activating push
                Log.e(logTag, error.toString());
            } else {
                Log.d(logTag, "PUSH_ACTIVATE");
                // Push activation succeeded
                businessExecutor.executeInBusinessThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!pushActive) {
                            pushActive = true;
                            // Passes the stored token. If none is stored, channels already joined
                            // are not subscribed here, though channels joined afterwards still
                            // subscribe themselves because pushActive is now true.
                            ablyRealtime.push.onNewRegistrationToken(App.getAppContext(), io.ably.lib.types.RegistrationToken.Type.GCM, gcmRegId);
                            if (gcmRegId != null) {
                                if (channels != null && !channels.isEmpty()) {
                                    for (Channel channel : channels.values()) {
                                        channel.push.subscribeClientAsync(App.getAppContext(), pushCompletionListener);
                                        channel.push.subscribeDeviceAsync(App.getAppContext(), pushCompletionListener);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Shared by every push subscribe and unsubscribe call; results are only logged.
     */
    CompletionListener pushCompletionListener = new CompletionListener() {
        @Override
        public void onSuccess() {
            Log.d(logTag, "push completionListener: onSuccess");
        }

        @Override
        public void onError(ErrorInfo reason) {
            Log.d(logTag, "push completionListener: " + reason.toString());
        }
    };

    private String toChannelName(String userId) {
        // Looks for "chat:" anywhere, not only as a prefix: "7" becomes "chat:7", while "chat:7"
        // and "x-chat:7" are returned unchanged.
        return userId.contains("chat:") ? userId : "chat:" + userId;
    }
}
