/*
 * Builds one shared Cloud Storage API client on first use and hands the same client back on every
 * later call. The client uses a plain HTTP transport and Jackson JSON, points at the server's
 * cloud root URL, and takes its application name from the app's label.
 */
package com.norsanix.Utilities.fileupload;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.storage.Storage;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.android.BaseApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloudStorage {

    /**
     * Built on the first getStorage call and kept for the rest of the process.
     */
    private static Storage storage;

    public static Storage getStorage() {
        if (storage == null) {
            NetHttpTransport httpTransport = new NetHttpTransport();
            JacksonFactory jsonFactory = new JacksonFactory();

            List<String> scopes = new ArrayList<String>();
            scopes.add("https://www.googleapis.com/auth/devstorage.full_control");

            storage = new Storage.Builder(httpTransport,
                    jsonFactory, new HttpRequestInitializer() {
                // Leaves every request exactly as the client builds it, adding no headers or
                // credentials.
                @Override
                public void initialize(HttpRequest request) throws IOException {

                }

            }).setRootUrl(ServerAddresses.GOOGLE_CLOUD_URL)
                    .setApplicationName(getApplicationName(BaseApp.getAppContext())).build();
        }
        return storage;
    }

    /**
     * Reads the label's string resource id from the application info; the app's label must be
     * declared as a string resource for getString to resolve it.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }
}
