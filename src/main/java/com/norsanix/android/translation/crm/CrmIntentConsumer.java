/*
 * Singleton that, once registered, listens for five CRM request actions on the local broadcast bus
 * and hands each intent to the CrmTranslation singleton. register stores the context, starts the
 * translation and then attaches the receiver. unregister removes the receiver using that stored
 * context, so it must follow register.
 */
package com.norsanix.android.translation.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norsanix.Utilities.CrmConstants.CrmIntentAction;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

/**
 * Receives the CRM screens' local broadcast intents and forwards them to the CRM translation.
 */
public class CrmIntentConsumer implements IIntentConsumers {

    private static final String TAG = CrmIntentConsumer.class.getSimpleName();

    private static CrmIntentConsumer instance = new CrmIntentConsumer();
    private ICrmTranslation translation;
    private Context context;

    /**
     * translation is assigned in register just before the receiver is attached, so it is set by
     * the time onReceive can run.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "receive intent: " + intent.getAction());
                // TextUtils.equals accepts a null action, which then matches no branch. Any action
                // not listed here is ignored.
                if (TextUtils.equals(intent.getAction(), CrmIntentAction.ACTION_GET_LEADS)) {
                    translation.getLeads(intent);
                } else if (TextUtils.equals(intent.getAction(), CrmIntentAction.ACTION_GET_LEADS_STATUSES)) {
                    translation.getLeadsStatuses(intent);
                } else if (TextUtils.equals(intent.getAction(), CrmIntentAction.ACTION_SET_LEAD_STATUS)) {
                    translation.setLeadStatus(intent);
                } else if (TextUtils.equals(intent.getAction(), CrmIntentAction.ACTION_SET_LEAD_ACTION_TIMESTAMP)) {
                    translation.setLeadActionTimestamp(intent);
                } else if (TextUtils.equals(intent.getAction(), CrmIntentAction.ACTION_CALL_VIA_NORSANIX)) {
                    translation.callViaNorsanix(intent);
                }
            }
        }
    };

    private CrmIntentConsumer() {
    }

    public static CrmIntentConsumer getInstance() {
        return instance;
    }

    @Override
    public void register(Context context) {
        Log.d(TAG, "start");
        this.context = context;
        translation = CrmTranslation.getInstance();
        // Started before the receiver is attached, so the translation has its context and bus
        // subscription before the first request arrives.
        translation.start(context);
        // This filter must list the same actions the receiver dispatches on. An action missing
        // from the filter is never delivered, and one missing from the dispatch is dropped.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CrmIntentAction.ACTION_GET_LEADS);
        filter.addAction(CrmIntentAction.ACTION_GET_LEADS_STATUSES);
        filter.addAction(CrmIntentAction.ACTION_SET_LEAD_STATUS);
        filter.addAction(CrmIntentAction.ACTION_SET_LEAD_ACTION_TIMESTAMP);
        filter.addAction(CrmIntentAction.ACTION_CALL_VIA_NORSANIX);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
    }

    @Override
    public void unregister() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(receiver);
    }
}
