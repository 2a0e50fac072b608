/*
 * Produces a stable per-install UUID. init reads it back from private preferences, or derives it
 * once and persists it, and getDeviceUuid returns the cached value as a string. Derivation tries
 * ANDROID_ID, then the telephony device id, then the build serial, and turns the first one found
 * into a name-based UUID. It falls back to a random UUID only when none is available. The single
 * shared instance is reached through getInstance and initialised by onStart.
 */
package com.norsanix.android.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.platform.IDeviceUuidFactory;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory implements IPlatform, IDeviceUuidFactory {

    private final static String logTag = NetworkConnectionHandler.class.getSimpleName();
    IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    private static DeviceUuidFactory sharedInstance = new DeviceUuidFactory();

    private Context appContext = BaseApp.getAppContext();
    /**
     * volatile, so a value set by init is visible to threads that later call getDeviceUuid.
     */
    private volatile UUID deviceUuid;

    private DeviceUuidFactory() {

    }

    public void init() {
        Log.d(logTag, "init");
        // idempotent
        if (deviceUuid == null) {
            // try to load the id from storage
            SharedPreferences pref = appContext.getSharedPreferences(
                    "device_id.xml", Context.MODE_PRIVATE);
            String id = pref.getString("device_id", null);

            if (id != null) {
                // use the id previously saved
                deviceUuid = UUID.fromString(id);
            } else {
                // generate a new id and persists it
                String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

                try {
                    // The same input always yields the same name-based UUID, so a given ANDROID_ID
                    // maps to one fixed UUID across restarts. The fixed string compared here is
                    // treated like a missing id.
                    if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                        deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        final String deviceId = ((TelephonyManager) appContext.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
                        if (deviceId != null) {
                            deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                        } else {
                            String serial = Build.SERIAL;
                            // A null serial is the only path to a random UUID, which stays stable
                            // across launches only because it is persisted below.
                            deviceUuid = (serial != null) ? UUID.nameUUIDFromBytes(serial.getBytes("utf8")) : UUID.randomUUID();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                // The save is handed to the resource thread, so deviceUuid is usable at once,
                // before the write completes.
                saveDeviceId(deviceUuid.toString());
            }
        }
    }

    @Override
    public String getDeviceUuid() {
        // deviceUuid is set only by init, so onStart or init must have run before this is called.
        return deviceUuid.toString();
    }

    private void saveDeviceId(final String id) {
            businessExecutor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences pref = appContext.getSharedPreferences(
                            "device_id.xml", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("device_id", id);
                    // commit writes synchronously, but this runs inside the task given to the
                    // resource thread rather than on the caller's thread.
                    editor.commit();
                }
            });

    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        init();
    }

    @Override
    public void onStop() {}

    public static DeviceUuidFactory getInstance() {
        return sharedInstance;
    }
}
