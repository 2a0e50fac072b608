/*
 * Shows a full-screen, non-cancelable dialog with a caller's name and accept and reject buttons.
 * The buttons report to an optional EventListener and then dismiss the dialog. onCreateView
 * inflates the layout and binds the views, and onViewCreated fills in the name. setCallerName can
 * be called before or after the view exists, because the name is kept in a field and copied to the
 * TextView whenever that view is available. Every dismissal and every cancel also reports
 * onDialogDismissed to the listener.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

public class IncomingCallDialogFragment extends DialogFragment {

  private static final String TAG = IncomingCallDialogFragment.class.getSimpleName();

  @Bind(R.id.tv_caller_name) TextView tvCallerName;

  /**
   * Holds the name so that a value set before the view is created is still shown when
   * onViewCreated runs.
   */
  private String callerName;
  /**
   * This listener is optional: each callback checks it for null, so the dialog works without one
   * and simply reports nothing.
   */
  EventListener eventListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applies the full-screen theme; onStart then stretches the window to match.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    // Back presses and outside touches do not close the dialog, so it ends only through accept,
    // reject or an explicit dismiss.
    setCancelable(false);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // getDialog() returns null when the fragment is not shown as a dialog, so the window is sized
    // only when one exists.
    if (dialog != null)
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.view_incoming_call, container, false);
    // Sets the window background to the incoming-call colour behind the full-screen layout.
    getDialog().getWindow().setBackgroundDrawableResource(R.color.incoming_call_bg);
    // Binding must happen before onViewCreated, which reads tvCallerName.
    ButterKnife.bind(this, contentView);

    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tvCallerName.setText(callerName);
  }

  public void setCallerName(String callerName) {
    this.callerName = callerName;
    // tvCallerName is null until the views are bound; in that case onViewCreated applies the
    // stored name later.
    if(tvCallerName != null) {
      tvCallerName.setText(this.callerName);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public void setEventListener(EventListener eventListener) {
    this.eventListener = eventListener;
  }

  @OnClick(R.id.btn_accept_call)
  public void onAcceptCall() {
    Log.vf(TAG, "::onAcceptCall::");

    if(eventListener != null){
      eventListener.onAccept();
    }

    // The listener runs before dismiss(), so onAccept always comes before onDialogDismissed.
    dismiss();
  }

  @OnClick(R.id.btn_reject_call)
  public void onRejectCall() {
    Log.vf(TAG, "::onRejectCall::");

    if(eventListener != null) {
      eventListener.onReject();
    }

    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    Log.vf(TAG, "::onDismiss::");
    // Runs on every dismissal, including after accept or reject. Listeners therefore get
    // onDialogDismissed after onAccept or onReject too.
    super.onDismiss(dialog);
    if(eventListener != null){
      eventListener.onDialogDismissed();
    }
  }

  /**
   * Cancellation also reports onDialogDismissed, so the listener hears about it even though accept
   * and reject were never pressed.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    Log.vf(TAG, "::onCancel::");
    super.onCancel(dialog);

    if(eventListener != null){
      eventListener.onDialogDismissed();
    }
  }

  /**
   * Callbacks from the dialog: onAccept or onReject come from the buttons, and onDialogDismissed
   * comes when the dialog closes.
   */
  public interface EventListener {
    void onAccept();
    void onReject();
    void onDialogDismissed();
  }
}
