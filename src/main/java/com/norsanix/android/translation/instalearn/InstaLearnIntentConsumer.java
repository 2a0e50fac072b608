/*
 * Singleton that, between register and unregister, receives six insta-help and insta-learn request
 * actions from the local broadcast bus and calls the matching InstaLearnTranslation method.
 * register stores the context and initialises the translation before attaching the receiver.
 * unregister needs that stored context, so it must come after register.
 */
package com.norsanix.android.translation.instalearn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.norsanix.Utilities.InstaLearnConstants.InstantSessionIntentAction;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

/**
 * Routes the insta-help and insta-learn broadcasts to the InstaLearnTranslation singleton, between
 * register and unregister.
 */
public class InstaLearnIntentConsumer implements IIntentConsumers {
    private static final String TAG = InstaLearnIntentConsumer.class.getSimpleName();
    private static InstaLearnIntentConsumer INSTANCE = new InstaLearnIntentConsumer();
    private Context context;
    private IInstaLearnTranslation translation;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws a NullPointerException, so a null action is
            // filtered out here before the switch.
            if (intent != null && intent.getAction() != null) {
                Log.d(TAG, "receive intent: " + intent.getAction());
                // Case labels require the action names to be compile-time String constants. An
                // unknown action falls to default and is ignored.
                switch (intent.getAction()) {
                    case InstantSessionIntentAction.ACTION_GET_INSTA_HELPS:
                        translation.getInstaHelps(intent);
                        break;
                    case InstantSessionIntentAction.ACTION_ACCEPT_DOUBT:
                        translation.acceptDoubt(intent);
                        break;
                    case InstantSessionIntentAction.ACTION_MARK_DOUBT_RESOLVE:
                        translation.markDoubtResolved(intent);
                        break;
                    case InstantSessionIntentAction.ACTION_GET_INSTA_SESSIONS:
                        translation.getInstaSessions(intent);
                        break;
                    case InstantSessionIntentAction.ACTION_REJECT_SESSION:
                        translation.rejectSession(intent);
                        break;
                    case InstantSessionIntentAction.ACTION_CLEAR_INSTA_SESSIONS_NOTIFICATION:
                        translation.clearInstaSessionsNotification(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public static InstaLearnIntentConsumer getInstance() {
        return INSTANCE;
    }

    private InstaLearnIntentConsumer() {
    }

    @Override
    public void register(Context context) {
        Log.d(TAG, "start");
        this.context = context;
        this.translation = InstaLearnTranslation.getInstance();
        // init must run before the receiver is attached, because it subscribes the translation to
        // the event bus and stores the context used to send results back.
        this.translation.init(context);

        // This filter and the switch must name the same actions; an action missing from the filter
        // never reaches the switch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InstantSessionIntentAction.ACTION_GET_INSTA_HELPS);
        intentFilter.addAction(InstantSessionIntentAction.ACTION_ACCEPT_DOUBT);
        intentFilter.addAction(InstantSessionIntentAction.ACTION_MARK_DOUBT_RESOLVE);
        intentFilter.addAction(InstantSessionIntentAction.ACTION_GET_INSTA_SESSIONS);
        intentFilter.addAction(InstantSessionIntentAction.ACTION_REJECT_SESSION);
        intentFilter.addAction(InstantSessionIntentAction.ACTION_CLEAR_INSTA_SESSIONS_NOTIFICATION);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public void unregister() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
    }
}
