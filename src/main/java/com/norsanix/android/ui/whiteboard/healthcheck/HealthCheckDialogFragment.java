/*
 * Shows a dialog that lists device recommendations (network, earphone, battery) and then sends the
 * user to one of two navigation targets. The presenter, made through createPresenter, checks the
 * device and calls the show methods to add rows and the satisfied methods to remove them. It moves
 * on through proceedToSession once the list empties, the positive button is tapped or the dialog
 * is dismissed, and that picks a navigate method here. Each navigate method sets the navigated
 * flag, dismisses without firing the dismiss listener, and forwards to the NavigationEventListener
 * that onAttach takes from the host activity.
 */
package com.norsanix.android.ui.whiteboard.healthcheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.LogUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.ui.FeatureGateProvider;
import com.norsanix.android.ui.base.BaseMVPDialogFragment;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.student.R;

public class HealthCheckDialogFragment extends BaseMVPDialogFragment implements Healthcheck.View {

  private static final String TAG = HealthCheckDialogFragment.class.getSimpleName();
  private View wifiRecommendationView;
  private View batteryRecommendationView;
  private View earphoneRecommendationView;

  private LinearLayout container;

  /**
   * Set by both navigate methods; it stops dismissIfNoRecommendations from proceeding a second
   * time.
   */
  private boolean navigated;

  /**
   * Taken from the host activity in onAttach, or replaced through setNavigationEventListener; the
   * navigate methods call it without a null check.
   */
  NavigationEventListener navigationListener;

  @Override
  protected BasePresenter createPresenter() {
    return createHealthCheckPresenter();
  }

  @Override
  public void navigateToAddContactView() {
    Log.vf(TAG,"::navigateToAddContactView::");
    navigated = true;
    // The dialog is dismissed before the listener is told. dismissDialog clears the dismiss
    // listener first, so this dismiss does not call proceedToSession and navigate a second time.
    dismissDialog();
    navigationListener.navigateToAddContact();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement NavigationEventListener, or this cast throws
    // ClassCastException.
    navigationListener = (NavigationEventListener) activity;
  }

  private void dismissDialog() {
    // The listener is cleared only when a dialog exists; dismiss() runs either way.
    if(getDialog() != null) {
      getDialog().setOnDismissListener(null); // remove the dismiss listener
    }
    dismiss();
  }

  @Override
  public void navigateToStartSession() {
    Log.vf(TAG,"::navigateToStartSession::");
    navigated = true;
    dismissDialog();
    navigationListener.navigateToStartSession();
  }

  @Override
  public void showWifiRecommendationView() {
    // The check keeps each row in the container at most once, so repeated "not connected" events
    // do not stack duplicates; rows appear in the order their events arrive.
    if (container.indexOfChild(wifiRecommendationView) == -1) {
      container.addView(wifiRecommendationView);
    }
  }

  @Override
  public void showEarphoneRecommendationView() {
    if (container.indexOfChild(earphoneRecommendationView) == -1) {
      container.addView(earphoneRecommendationView);
    }
  }

  @Override
  public void showBatteryRecommendationView() {
    if (container.indexOfChild(batteryRecommendationView) == -1) {
      container.addView(batteryRecommendationView);
    }
  }

  @Override
  public void showWifiRecommendationSatisfiedView() {
    // removeView does nothing when the row is absent, so the emptiness check still runs.
    container.removeView(wifiRecommendationView);
    dismissIfNoRecommendations();
  }

  /**
   * Runs after every satisfied event, even when the row was already gone. Once this dialog has
   * navigated, a later satisfied event does not proceed again.
   */
  private void dismissIfNoRecommendations() {
    // Example: wifi and battery rows are shown; wifi connects, one row is left and nothing
    // happens; the charger is then plugged in, the count drops to 0, and the presenter proceeds.
    if (container.getChildCount() == 0 && !navigated) {
      ((HealthCheckPresenter) presenter).proceedToSession();
    }
  }

  @Override
  public void showEarphoneRecommendationSatisfiedView() {
    container.removeView(earphoneRecommendationView);
    dismissIfNoRecommendations();
  }

  @Override
  public void showBatteryRecommendationSatisfiedView() {
    container.removeView(batteryRecommendationView);
    dismissIfNoRecommendations();
  }

  @Override
  public void close(Healthcheck.View view) {
    // Dismisses directly and, unlike dismissDialog, leaves the dialog's dismiss listener in place;
    // the argument is not used.
    this.dismiss();
  }

  public interface NavigationEventListener {
    void navigateToStartSession();

    void navigateToAddContact();
  }

  public void setNavigationEventListener(
      NavigationEventListener navigationListener) {
    this.navigationListener = navigationListener;
  }

  public static DialogFragment newInstance() {
    return new HealthCheckDialogFragment();
  }

  @Override
  public void configureDialogBuilder(AlertDialog.Builder alert) {
    ScrollView scrollView = new ScrollView(getContext());
    scrollView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    scrollView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // fillViewport stretches the container to the scroll view's height when there are few rows.
    scrollView.setFillViewport(true);

    // The only parent the recommendation rows are added to; its child count drives
    // dismissIfNoRecommendations.
    container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);

    scrollView.addView(container);

    int padding = getResources().getDimensionPixelSize(R.dimen.margin30);
    container.setPadding(padding, padding, padding, padding);

    alert.setTitle(R.string.shc_title);
    alert.setView(scrollView);

    // Back presses and outside touches cannot close the dialog, so it ends through the positive
    // button, close or the navigate methods.
    alert.setCancelable(false);
    // Any dismiss that keeps this listener sends the user onward through proceedToSession;
    // dismissDialog removes it to avoid a second navigation.
    alert.setOnDismissListener((new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
        Log.vf(TAG,"::onDismiss::");
        ((HealthCheckPresenter) presenter).proceedToSession();
      }
    }));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.vf(TAG,"::onCreate::"+ LogUtils.bundleToString(savedInstanceState));
    super.onCreate(savedInstanceState);
    // Rows are inflated once here and left detached. The show methods attach them to the container
    // and the satisfied methods take them off, so the same view objects are reused.
    wifiRecommendationView = createRecommendationRow(getString(R.string
        .session_health_check_wifi_not_connected), R.drawable.wifi, container);

    batteryRecommendationView = createRecommendationRow(getString(R.string
        .session_health_check_battery_low), R.drawable.battery_low, container);

    earphoneRecommendationView = createRecommendationRow(getString(R.string
            .session_health_check_headphone_not_connected),
        R.drawable.headphone, container);

    // The positive button proceeds whatever rows remain, so the user can continue without meeting
    // the recommendations.
    setPositiveListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.vf(TAG,"::onClick GOT IT::");
        ((HealthCheckPresenter) presenter).proceedToSession();
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.vf(TAG,"::onStart::");
    // Done after super.onStart(); the label comes from code and is sized 18sp.
    positiveButton.setText(getString(R.string.button_got_it));
    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
  }

  @Override
  public void onStop() {
    Log.vf(TAG,"::onStop::");
    super.onStop();
  }

  /**
   * Protected, so a subclass can supply another presenter; it wires the app's feature gate and a
   * HealthCheckService over AppUtils for this fragment's context.
   */
  protected HealthCheckPresenter createHealthCheckPresenter() {
    return new HealthCheckPresenter(getFeatureGateProvider(), new HealthCheckService(new AppUtils(getContext())));
  }

  private FeatureGateProvider getFeatureGateProvider() {
    return App.getFeatureGateProvider();
  }

  private View createRecommendationRow(String message, int resId, ViewGroup parent) {
    // attachToRoot is false, so the parent only supplies layout params; a show method adds the row
    // later.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_row_health_check,
        parent, false);
    ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(
        getContext(), resId));
    ((TextView) view.findViewById(R.id.message)).setText(message);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.vf(TAG,"::onResume::");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.vf(TAG,"::onPause::");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.vf(TAG,"::onDestroy::");
  }
}
