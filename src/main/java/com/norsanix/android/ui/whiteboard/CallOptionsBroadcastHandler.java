/*
 * Turns session broadcast intents into call lifecycle callbacks. handleIntent matches the intent's
 * action string, records analytics for the connected, error and request actions, and then calls
 * the matching ICallOptionsLifeCycleManager method. Call errors are split further by the
 * CallErrorType named in the "message" extra, and some cases also show a toast. The analytics
 * tracker can be given at construction or later through setAnalyticsTracker.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

public class CallOptionsBroadcastHandler {
  private static final String TAG = CallOptionsBroadcastHandler.class.getSimpleName();

  Context context;
  ICallOptionsLifeCycleManager lifeCycleManager;
  ISessionAnalyticsTracker analyticsTracker;

  public CallOptionsBroadcastHandler(Context context,
                                     ICallOptionsLifeCycleManager lifeCycleManager,
                                     ISessionAnalyticsTracker analyticsTracker){
    this.context = context;
    this.lifeCycleManager = lifeCycleManager;
    this.analyticsTracker = analyticsTracker;
  }
  /**
   * Leaves the tracker null, so setAnalyticsTracker must be called before any connected, error or
   * request intent is handled, because those branches call the tracker without a check.
   */
  public CallOptionsBroadcastHandler(FragmentActivity context, CallOptionsManager lifeCycleManager){
    this(context, lifeCycleManager, null);
  }

  public void handleIntent(Intent intent){
    Log.d(TAG, "handle() called with: action = [" + intent + "]");
    // Actions not listed below fall to the default branch and are ignored.
    switch(intent.getAction()){

      case "com.norsanix.session.action.NOTIFY_END_CALL":
        lifeCycleManager.onCallEnded();
        break;
      case "com.norsanix.session.action.NOTIFY_CALL_CONNECTED":
        analyticsTracker.webCallSucceeded();
        lifeCycleManager.onCallConnected();
        break;
      case "com.norsanix.session.action.NOTIFY_CALL_ERROR":
        analyticsTracker.webCallFailed();
        String message = intent.getStringExtra("message");
        // A missing call_state extra counts as an ongoing call, which sends an unknown error down
        // the reconnect path rather than the error path.
        boolean ongoingCall = intent.getBooleanExtra("call_state", true);
        Log.v(TAG, "::handle:: call error message:"+message);
        // valueOf needs the exact name of a CallErrorType constant: any other text throws
        // IllegalArgumentException, and a missing message throws NullPointerException.
        WhiteboardConstants.CallErrorType errorType = WhiteboardConstants.CallErrorType.valueOf(message);
        switch (errorType) {
          case NO_MEDIA_SUPPORT:
            lifeCycleManager.onCallError();
            lifeCycleManager.onShowTollFreeCallOption();
            break;
          case REQUEST_DECLINED:
            lifeCycleManager.onCallError();
            Toast.makeText(context,
                    context.getResources().getString(R.string.wb_notif_call_request_declined),
                    Toast.LENGTH_SHORT).show();
            break;
          default:
            // Every other error type shows the same unknown-error toast, but only a call still in
            // progress is moved to reconnecting.
            if(ongoingCall) {
              lifeCycleManager.onCallReconnect();
            } else {
              lifeCycleManager.onCallError();
            }

            Toast.makeText(context, context.getResources()
                    .getString(R.string.error_call_unknown_error), Toast.LENGTH_SHORT)
                    .show();
            break;
        }
        break;
      case "com.norsanix.session.action.NOTIFY_CALL_RECONNECTING":
        lifeCycleManager.onCallReconnect();
        break;

      case "com.norsanix.session.action.NOTIFY_END_SESSION":
        lifeCycleManager.onSessionEnded();
        break;

      case "com.norsanix.session.action.NOTIFY_CALL_REQUEST":
        analyticsTracker.webCallRequestRecieved();
        lifeCycleManager.onCallRequested();
        break;

      default:
        break;
    }
  }


  public void setAnalyticsTracker(ISessionAnalyticsTracker analyticsTracker) {
    this.analyticsTracker = analyticsTracker;
  }
}
