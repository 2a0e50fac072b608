/*
 * Starts a fixed set of platform components and later stops them. init instantiates each class
 * through ReflectionUtility, records the instance and calls its onStart. deInit calls onStop on
 * every recorded instance.
 */
package com.norsanix.android.platform;

import com.norsanix.Utilities.ReflectionUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PlatformLifeCycleController {

    private final List<IPlatform> platforms = new ArrayList<IPlatform>();

    public PlatformLifeCycleController() {

    }

    public void init() {
        ReflectionUtility reflectionUtil = ReflectionUtility.getInstance();
        // A HashSet has no defined iteration order, so no component may rely on another's onStart
        // having run first.
        HashSet<Class> platformClasses = new HashSet<Class>();
        platformClasses.add(NetworkConnectionHandler.class);
        platformClasses.add(DeviceUuidFactory.class);
        platformClasses.add(GcmNotificationHandler.class);
        platformClasses.add(SessionAlarmHandler.class);
        platformClasses.add(PhoneStateHandler.class);
        platformClasses.add(TestAlarmHandler.class);
        for(Class platformClass: platformClasses) {
            IPlatform platform = (IPlatform)reflectionUtil.instantiate(platformClass);
            platforms.add(platform);
            platform.onStart();
        }
    }

    public void deInit() {
        // The list is walked in insertion order, so components stop in the order they were
        // started.
        for(IPlatform platform: platforms) {
            platform.onStop();
        }
    }
}
