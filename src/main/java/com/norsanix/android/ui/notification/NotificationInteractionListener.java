/*
 * Supplies the subscription-list entry point that the notification screen calls for teacher
 * subscription notifications; here it writes a debug log and returns.
 */
package com.norsanix.android.ui.notification;

import android.app.Activity;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;

public class NotificationInteractionListener
{
  private static final String TAG = NotificationInteractionListener.class.getSimpleName();
  
  public void startSubscriptionList(Activity activity, UserParcel user)
  {
    Log.d(TAG, "::startSubscriptionListActivity not supported::");
  }
}
