/*
 * Groups the health check contracts: View is what the presenter drives, Model is the device-state
 * source, and HeathcheckListener is how the model reports changes back to the presenter.
 */
package com.norsanix.android.ui.whiteboard.healthcheck;

import com.norsanix.android.ui.base.ContextWrapperView;

public final class Healthcheck {
  public interface View extends ContextWrapperView {
    void navigateToStartSession();

    void navigateToAddContactView();

    void showWifiRecommendationView();

    void showEarphoneRecommendationView();

    void showBatteryRecommendationView();

    void showWifiRecommendationSatisfiedView();

    void showEarphoneRecommendationSatisfiedView();

    void showBatteryRecommendationSatisfiedView();

    void close(View view);
  }

  public interface Model {

    void setListener(
        HeathcheckListener listener);

    boolean isFastNetwork();

    boolean isBatteryOk();

    boolean isEarphoneConnected();

    /**
     * Each callback passes the result of re-running a check, so true means that recommendation is
     * met.
     */
    public interface HeathcheckListener {
      public void onWifiConnectionChanged(boolean connected);

      public void onChargerConnectionChanged(boolean pluggedInCharger);

      public void onEarphoneConnectionChanged(boolean pluggedInEarphone);
    }
  }
}
