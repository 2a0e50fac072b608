/*
 * Builds the Intent to open when a received notification is tapped, choosing by the notification's
 * entity type. Only ASK_A_DOUBT_ACCEPTANCE_STUDENT yields an Intent: its JSON payload is read into
 * an AskDoubtNotificationPayload, turned into the accepted teacher's UserParcel, and handed to
 * FindingTeachersActivity together with the current user. Every other type returns null, and
 * NotificationTranslation then opens its own fallback screen.
 */
package com.norsanix.android.translation.notification;

import android.content.Context;
import android.content.Intent;

import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.instaHelp.findingTeacher.FindingTeachersActivity;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.interfaces.business.notification.AskDoubtNotificationPayload;
import com.norsanix.interfaces.business.notification.NotificationPayload;
import com.norsanix.interfaces.business.notification.Notifications;

import junit.framework.Assert;

/**
 * Gives the intent to be launched when the user clicks on a notification.
 */
public class NotificationDelegate {

    private static final String TAG = NotificationDelegate.class.getSimpleName();

    /**
     * context builds the FindingTeachersActivity Intent, and user is passed to it as the current
     * user.
     */
    Context context;
    UserParcel user;

    public NotificationDelegate(Context context, UserParcel user) {
        this.context = context;
        this.user = user;
    }

    public Intent getLauncherIntent(Notifications notification) {
        Log.vf(TAG, "::getLauncherIntent::");
        // A null notification fails this assertion instead of returning null, and a null entity
        // type would make the switch below throw NullPointerException.
        Assert.assertNotNull(notification);
        Intent intent = null;
        switch (notification.getNotificationEntityType()) {
            case ASK_A_DOUBT_ACCEPTANCE_STUDENT:
                NotificationPayload payload = notification.getPayload();
                Preconditions.checkNotNull(payload);
                // payload.value holds the JSON text. A null payload stops at the check above with
                // NullPointerException.
                AskDoubtNotificationPayload askDoubtNotificationPayload = new Gson().fromJson(payload.value, AskDoubtNotificationPayload.class);
                UserParcel acceptedTeacher = DataTranslator.toUserParcelFromPayload(askDoubtNotificationPayload);
                Log.vf(TAG, "::ASK_A_DOUBT_ACCEPTANCE_STUDENT:: Teacher: %s", acceptedTeacher);
                intent = FindingTeachersActivity.getStartIntentForTeacherFound(context, user, acceptedTeacher);
                break;
            default:
                break;
        }
        if (intent != null) {
            // Clear-top plus single-top reuses an existing instance of the activity in the task
            // rather than stacking a new one. This is skipped when no Intent was built.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }
}
