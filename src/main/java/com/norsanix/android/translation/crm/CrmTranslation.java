/*
 * Singleton bridge for the CRM screens. Each request method wraps one ICrmManager call in a
 * Runnable for the business executor, which reads the arguments from the intent's extras. Results
 * come back as bus events, which the Subscribe methods turn into NOTIFY local broadcasts,
 * converting leads to parcels along the way. start must run first: it subscribes this object to
 * the event bus and stores the context every broadcast uses, and no result events are received
 * before it.
 */
package com.norsanix.android.translation.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.CrmConstants.CrmIntentAction;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.parcels.crm.CrmLeadParcel;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.crm.ICrmManager;
import com.norsanix.interfaces.business.crm.events.CrmLead;
import com.norsanix.interfaces.business.crm.events.ICallViaNorsanixFailureEvent;
import com.norsanix.interfaces.business.crm.events.ICallViaNorsanixSuccessEvent;
import com.norsanix.interfaces.business.crm.events.IGetAllStatusesEvent;
import com.norsanix.interfaces.business.crm.events.IGetLeadsListEvent;
import com.norsanix.interfaces.business.crm.events.IGetLeadsListFailureEvent;
import com.norsanix.interfaces.business.crm.events.ISetStatusFailureEvent;
import com.norsanix.interfaces.business.crm.events.ISetStatusSuccessEvent;

import java.util.ArrayList;

/**
 * Bridges the CRM screens and the CRM manager: requests run on the business thread, business
 * events go back as NOTIFY_* local broadcasts.
 */
public class CrmTranslation implements ICrmTranslation {

    private static final String TAG = CrmTranslation.class.getSimpleName();

    private static CrmTranslation instance = new CrmTranslation();

    /**
     * The executor, bus and manager are fetched once, when the singleton is created at class load.
     */
    private final IBusinessExecutor executor = BusinessExecutor.getInstance();
    private final IEventBus eventBus = EventBusImpl.getInstance();
    private final ICrmManager crmManager = ManagerFactory.getCrmManager();
    /**
     * Set by start and read by sendLocalBroadcast on whichever thread delivers an event.
     */
    private Context context;

    private CrmTranslation() {
    }

    public static CrmTranslation getInstance() {
        return instance;
    }

    @Override
    public void start(Context context) {
        Log.d(TAG, "start");
        eventBus.register(this);
        this.context = context;
    }

    @Override
    public void getLeads(final Intent intent) {
        // The intent is captured as final and its extras are read on the business thread. Missing
        // start or limit extras become 0, and a missing statuses list is passed on as null.
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                crmManager.getLeads(intent.getStringArrayListExtra("statuses"),
                        intent.getIntExtra("start", 0), intent.getIntExtra("limit", 0));
            }
        });
    }

    @Override
    public void getLeadsStatuses(Intent intent) {
        // The intent is not read; all statuses are fetched.
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                crmManager.getAllStatuses();
            }
        });
    }

    @Override
    public void setLeadStatus(final Intent intent) {
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // Here the statuses extra is read as a single String holding the new status,
                // whereas getLeads reads a list under the same key.
                crmManager.setLeadStatus(intent.getStringExtra("id"), intent.getStringExtra("statuses"));
            }
        });
    }

    @Override
    public void setLeadActionTimestamp(final Intent intent) {
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // Only the lead id is sent; no timestamp is read from the intent.
                crmManager.setLeadActionTimeStamp(intent.getStringExtra("id"));
            }
        });
    }

    @Override
    public void callViaNorsanix(final Intent intent) {
        executor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                crmManager.callViaNorsanix(intent.getStringExtra("id"));
            }
        });
    }

    @Subscribe
    public void onLeads(IGetLeadsListEvent event) {
        // An empty leads list still produces a NOTIFY_LEADS_LIST broadcast carrying an empty list.
        ArrayList<CrmLeadParcel> parcels = new ArrayList<>();
        for (CrmLead lead : event.getLeads()) {
            parcels.add(toParcel(lead));
        }
        Bundle bundle = new Bundle();
        // Receivers read the list back under the leads key as CrmLeadParcel objects.
        bundle.putParcelableArrayList("leads", parcels);
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_LEADS_LIST).putExtras(bundle));
    }

    @Subscribe
    public void onLeadsFailure(IGetLeadsListFailureEvent event) {
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_LEADS_LIST_FAILURE));
    }

    @Subscribe
    public void onStatuses(IGetAllStatusesEvent event) {
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_LEADS_STATUSES).putExtra("statuses", event.getAllStatuses()));
    }

    @Subscribe
    public void onSetStatusSuccess(ISetStatusSuccessEvent event) {
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_SET_STATUS_SUCCESS));
    }

    @Subscribe
    public void onSetStatusFailure(ISetStatusFailureEvent event) {
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_SET_STATUS_FAILURE));
    }

    @Subscribe
    public void onCallSuccess(ICallViaNorsanixSuccessEvent event) {
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_CALL_VIA_NORSANIX_SUCCESS));
    }

    @Subscribe
    public void onCallFailure(ICallViaNorsanixFailureEvent event) {
        // The failure's error code travels under the hint extra.
        sendLocalBroadcast(new Intent(CrmIntentAction.NOTIFY_CALL_VIA_NORSANIX_FAILURE).putExtra("hint", event.getErrorCode()));
    }

    /**
     * Fields are copied one by one. A field added to CrmLead reaches the screens only if it is
     * also copied here and the parcel supports it.
     */
    private static CrmLeadParcel toParcel(CrmLead lead) {
        CrmLeadParcel parcel = new CrmLeadParcel();
        parcel.setId(lead.getId());
        parcel.setUserName(lead.getUserName());
        parcel.setStatus(lead.getStatus());
        parcel.setUserId(lead.getUserId());
        parcel.setUserRole(lead.getUserRole());
        parcel.setUserClass(lead.getUserClass());
        parcel.setBoard(lead.getBoard());
        parcel.setSubject(lead.getSubject());
        parcel.setTimeContacted(lead.getTimeContacted());
        parcel.setServerTime(lead.getServerTime());
        parcel.setMessage(lead.getMessage());
        parcel.setUserPhoneNumber(lead.getUserPhoneNumber());
        parcel.setStatusMessage(lead.getStatusMessage());
        parcel.setTextColor(lead.getTextColor());
        parcel.setBackgroundColor(lead.getBackgroundColor());
        return parcel;
    }

    private void sendLocalBroadcast(Intent intent) {
        // LocalBroadcastManager can be called from any thread and reaches only receivers
        // registered in this process. context must already have been set by start.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
