/*
 * Answers the three device checks from AppUtils and ConnectivityUtils and turns system broadcasts
 * into listener callbacks. Setting a non-null listener registers a new receiver on the application
 * context for connectivity, headset and power broadcasts. Setting null unregisters the receiver
 * stored from the last registration. Each broadcast re-runs the matching check, so callbacks carry
 * the current state rather than intent extras.
 */
package com.norsanix.android.ui.whiteboard.healthcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ConnectivityUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;

public class HealthCheckService implements Healthcheck.Model {

  private static final String TAG = HealthCheckService.class.getSimpleName();
  HeathcheckListener listener;
  /**
   * The application context, captured at construction; receivers are registered on it and
   * unregistered from it.
   */
  Context context = App.getAppContext();
  AppUtils appUtils;
  // receiver registered for the current listener, unregistered when the listener is cleared
  private BroadcastReceiver registeredReceiver;

  public HealthCheckService(AppUtils appUtils) {

    this.appUtils = appUtils;
  }

  @Override
  public void setListener(final HeathcheckListener listener) {
    this.listener = listener;

    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.vf(TAG,"::onReceive:: %s", action);
        // The action is mapped to a code first; an action not listed keeps -1 and triggers no
        // callback.
        int code = -1;

        switch (action) {
          case ConnectivityManager.CONNECTIVITY_ACTION:
            code = 0;
            break;

          case Intent.ACTION_HEADSET_PLUG:
            code = 1;
            break;

          case Intent.ACTION_POWER_CONNECTED:
            code = 2;
            break;

          case Intent.ACTION_POWER_DISCONNECTED:
            code = 3;
            break;
        }

        switch (code) {
          case 0:
            listener.onWifiConnectionChanged(isFastNetwork());
            break;

          // Connect and disconnect both report the battery check, not which event occurred.
          case 2:
          case 3:
            listener.onChargerConnectionChanged(isBatteryOk());
            break;

          case 1:
            listener.onEarphoneConnectionChanged(isEarphoneConnected());
            break;
        }
      }
    };

    if (listener == null) {
      // If unregistering throws, the error is only logged and registeredReceiver keeps its value.
      try {
        context.unregisterReceiver(registeredReceiver);
        registeredReceiver = null;
      } catch (Exception e) {
        Log.ef(TAG,e.getLocalizedMessage());
      }
    } else {
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction(Intent.ACTION_HEADSET_PLUG);
      filter.addAction(Intent.ACTION_POWER_CONNECTED);
      filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

      context.registerReceiver(receiver, filter);
      registeredReceiver = receiver;
    }
  }

  @Override
  public boolean isFastNetwork() {
    ConnectivityUtils.ConnectionType networkClass = ConnectivityUtils
        .getNetworkClass(App.getAppContext());
    // Only wifi and the 4G class count as fast; every other type fails.
    return (networkClass == ConnectivityUtils.ConnectionType.WIFI)
        || (networkClass == ConnectivityUtils.ConnectionType.M4G);
  }

  @Override
  public boolean isBatteryOk() {
    // Charging passes at any level; otherwise the level must be at least 0.3, so 0.29 fails and
    // 0.3 passes.
    return appUtils.isCharging() ||
        appUtils.getCurrentBatteryLevel() >= 0.3F;
  }

  @Override
  public boolean isEarphoneConnected() {
    return appUtils.isHeadphonePluggedIn();
  }
}
