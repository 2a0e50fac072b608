/*
 * Static accessors that expose the network and device-id singletons through their platform
 * interfaces, so callers never see the concrete classes.
 */
package com.norsanix.android.platform;

import com.norsanix.interfaces.platform.IDeviceUuidFactory;
import com.norsanix.interfaces.platform.INetwork;

public class PlatformFactory {

    public static INetwork getNetworkHandler() {
        return NetworkConnectionHandler.getInstance();
    }

    public static IDeviceUuidFactory getDeviceUuidFactory() {
        return DeviceUuidFactory.getInstance();
    }

}
