/*
 * Keeps a cached view of connectivity (a connected flag, the network type and the mobile operator
 * name), which other code reads through the INetwork getters. Each refresh runs on the business
 * thread, queries ConnectivityManager for the active network and overwrites the cache. onStart
 * triggers one refresh, and NetworkEventReceiver triggers one on each broadcast it gets. The
 * getters return whatever the last completed refresh stored, so a read right after onStart may
 * still see the initial values.
 */
package com.norsanix.android.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.platform.INetwork;

public class NetworkConnectionHandler implements INetworkConnectionHandler, IPlatform, INetwork {

    private final static String logTag = NetworkConnectionHandler.class.getSimpleName();

    /**
     * Stays false until a refresh finds an active network.
     */
    private boolean connected = false;
    private String networkType = null;//mobile data, WIFI
    private String networkProvider = null;//airtel, docomo

    private static NetworkConnectionHandler sharedInstance = new NetworkConnectionHandler();

    private IEventBus eventBus = EventBusImpl.getInstance();
    private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    private NetworkConnectionHandler() {

    }

    @Override
    public boolean isInternetConnected() {
        return connected;
    }

    @Override
    public String getNetworkType() {
        return networkType;
    }

    @Override
    public String getNetworkProvider() {
        return networkProvider;
    }

    @Override
    public void updateNetworkConnectivityStatus(final Context context) {
        businessExecutor.executeInBusinessThread( new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "updateNetworkConnectivityStatus");
                //use a local connected variable. Otherwise
                //this causes issues as this function can get
                //called multiple times and also causes timing
                //hell
                boolean connected;

                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo ni = cm.getActiveNetworkInfo();
                // Connecting counts as connected, so the flag turns true before the link is fully
                // up.
                if (ni != null && ni.isConnectedOrConnecting() ) {
                    connected = true;
                    Log.d(logTag, "NetworkInfo: " + ni.toString());
                    // On Wi-Fi the type name is stored and the provider is cleared. Any type other
                    // than Wi-Fi or mobile leaves both fields as they were.
                    if (ConnectivityManager.TYPE_WIFI == ni.getType()) {
                        networkType = ni.getTypeName();
                        networkProvider = null;
                    } else if (ni.getType() ==  ConnectivityManager.TYPE_MOBILE) {
                        // Mobile stores the subtype name instead of the generic type name, and the
                        // operator name from TelephonyManager.
                        networkType = ni.getSubtypeName();
                        TelephonyManager telephonyManager =
                                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        networkProvider =  telephonyManager.getNetworkOperatorName();
                    }
                } else {
                    // networkType and networkProvider are left untouched here, so after a
                    // disconnect they still describe the last network.
                    connected = false;
                }

                // Only the connected flag is compared, because type and provider were already
                // written above whether they changed or not.
                if(NetworkConnectionHandler.this.connected != connected) {
                    NetworkConnectionHandler.this.connected = connected;
                    //TODO: handle this event
                }

                Log.d(logTag, "isOnCall: " + NetworkConnectionHandler.this.connected
                        + " networkType: " + networkType + " networkProvider: " + networkProvider);
            }
        });
    }

    public static NetworkConnectionHandler getInstance() {
        return sharedInstance;
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        eventBus.register(this);
        // Seeds the cache at startup instead of waiting for the first broadcast.
        updateNetworkConnectivityStatus(BaseApp.getAppContext());
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        eventBus.unregister(this);
    }
}
