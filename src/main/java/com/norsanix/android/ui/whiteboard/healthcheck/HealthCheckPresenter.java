/*
 * Decides from the model's device checks which recommendation rows the view shows and when to move
 * on. attachView registers this presenter as the model's listener and then checks the state once.
 * Later broadcasts arrive as listener callbacks that add or remove rows. proceedToSession picks
 * the navigation target from the feature gate.
 */
package com.norsanix.android.ui.whiteboard.healthcheck;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.FeatureGateProvider;
import com.norsanix.android.ui.base.BasePresenter;

public class HealthCheckPresenter extends BasePresenter<Healthcheck.View>
    implements Healthcheck.Model.HeathcheckListener {

  private static final String TAG = HealthCheckPresenter.class.getSimpleName();
  FeatureGateProvider featureGateProvider;

  Healthcheck.Model model;

  public HealthCheckPresenter(FeatureGateProvider featureGateProvider,
      Healthcheck.Model model) {
    this.featureGateProvider = featureGateProvider;
    this.model = model;
  }

  @Override
  public void attachView(Healthcheck.View view) {
    super.attachView(view);
    model.setListener(this);
    // The listener is set before the first check, so changes after the check still reach the view.
    setupView();
  }

  private void setupView() {
    boolean isFastNetwork = model.isFastNetwork();
    boolean isEarhponeConnected = model.isEarphoneConnected();
    boolean isBatteryOk = model.isBatteryOk();

    Log.vf(TAG,"::setupView:: Wifi: %s audio: %s battery: %s", isFastNetwork,
            isEarhponeConnected, isBatteryOk);

    // When all three checks pass, it navigates at once and shows no rows. Otherwise each failing
    // check adds its row; a slow network with low battery shows two rows and no earphone row.
    if (isFastNetwork && isEarhponeConnected && isBatteryOk) {
      proceedToSession();
    } else {
      if (!isFastNetwork) {
        getView().showWifiRecommendationView();
      }

      if (!isEarhponeConnected) {
        getView().showEarphoneRecommendationView();
      }

      if (!isBatteryOk) {
        getView().showBatteryRecommendationView();
      }
    }
  }

  public void proceedToSession() {
    Log.vf(TAG,"::onDismiss::");
    // Students go to the add-contact view and everyone else starts the session. It is called from
    // setup, from the dialog's button and dismiss handlers, and when the last row goes.
    if (featureGateProvider.isStudent()) {
      getView().navigateToAddContactView();
    } else {
      getView().navigateToStartSession();
    }
  }

  @Override
  public void detachView() {
    super.detachView();
    // Clearing the listener makes the service unregister its receiver.
    model.setListener(null);
  }

  @Override
  public void onWifiConnectionChanged(boolean connected) {
    Log.vf(TAG,"::onConnectedToWifi:: called with"
        + "connected = ["
        + connected
        + "]");

    if (connected) {
      getView().showWifiRecommendationSatisfiedView();
    } else {
      getView().showWifiRecommendationView();
    }
  }

  @Override
  public void onChargerConnectionChanged(boolean pluggedInCharger) {
    Log.vf(TAG,"::onPluggedInCharger:: called with"
        + "connected = ["
        + pluggedInCharger
        + "]");
    if (pluggedInCharger) {
      // The flag is isBatteryOk(), not the plug state: unplugging at a level of 0.8 still reports
      // the recommendation as satisfied.
      getView().showBatteryRecommendationSatisfiedView();
    } else {
      getView().showBatteryRecommendationView();
    }
  }

  @Override
  public void onEarphoneConnectionChanged(boolean pluggedInEarphone) {
    Log.vf(TAG,"::onPluggedInEarphone:: called with"
        + "connected = ["
        + pluggedInEarphone
        + "]");
    if (pluggedInEarphone) {
      getView().showEarphoneRecommendationSatisfiedView();
    } else {
      getView().showEarphoneRecommendationView();
    }
  }
}
