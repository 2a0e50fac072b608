/*
 * Singleton bridge between the insta screens and IInstaLearnManager. Each request method takes an
 * Intent delivered by InstaLearnIntentConsumer, reads its extras on the business thread and calls
 * one manager method. Clearing notifications is the exception and runs directly on the caller's
 * thread. Manager results arrive as event-bus events, which the Subscribe methods turn into NOTIFY
 * local broadcasts, converting domain objects to parcels. init must run first, because it
 * subscribes this object to the bus and sets the context every broadcast uses.
 */
package com.norsanix.android.translation.instalearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.InstaLearnConstants.InstantSessionExtraKey;
import com.norsanix.Utilities.InstaLearnConstants.InstantSessionIntentAction;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.notification.NotificationUtility;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.parcels.instaLearn.InstaHelpParcel;
import com.norsanix.android.parcels.instaLearn.InstaLearnParcel;
import com.norsanix.interfaces.business.ManagerFactory;
import com.norsanix.interfaces.business.instalearn.IInstaLearnManager;
import com.norsanix.interfaces.business.instalearn.InstaHelpDoubt;
import com.norsanix.interfaces.business.instalearn.InstaLearnRequest;
import com.norsanix.interfaces.business.instalearn.events.IAcceptInstaDoubtFailure;
import com.norsanix.interfaces.business.instalearn.events.IAcceptInstaDoubtSuccess;
import com.norsanix.interfaces.business.instalearn.events.IHistoryInstaHelpFailure;
import com.norsanix.interfaces.business.instalearn.events.IHistoryInstaHelpSuccess;
import com.norsanix.interfaces.business.instalearn.events.IHistoryInstaRequestFailure;
import com.norsanix.interfaces.business.instalearn.events.IHistoryInstaRequestSuccess;
import com.norsanix.interfaces.business.instalearn.events.IInstaRequestRejectFailure;
import com.norsanix.interfaces.business.instalearn.events.IInstaRequestRejectSuccess;
import com.norsanix.interfaces.business.instalearn.events.IMarkDoubtResolvedFailure;
import com.norsanix.interfaces.business.instalearn.events.IMarkDoubtResolvedSuccess;

import java.util.ArrayList;

/**
 * Singleton bridge between the insta screens and the insta-learn manager. Requests arrive as
 * Intents and run on the business thread; manager events go back as local broadcasts.
 */
public class InstaLearnTranslation implements IInstaLearnTranslation {
    private static final String TAG = InstaLearnTranslation.class.getSimpleName();

    /**
     * The bus, executor and manager are fetched once, when INSTANCE is constructed during class
     * loading.
     */
    private final IEventBus eventBus = EventBusImpl.getInstance();

    private final IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();

    private static InstaLearnTranslation INSTANCE = new InstaLearnTranslation();

    /**
     * Set by init; sendBroadcast reads it on whatever thread delivers an event.
     */
    private Context context;

    private IInstaLearnManager instaLearnManager = ManagerFactory.getInstaLearnManager();

    private InstaLearnTranslation() {
    }

    public static InstaLearnTranslation getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "init");
        eventBus.register(this);
        this.context = context;
    }

    /**
     * The screens send an inclusive index window (startIndex..endIndex); the manager takes a start
     * and a page size.
     */
    private static int pageSize(Bundle extras) {
        // Example: START 10 and END 19 give a page of 10 items. A missing key reads as 0, so with
        // no END and START 0 the size is 1. END below START gives zero or a negative size, which
        // is passed on unchecked.
        return extras.getInt(InstantSessionExtraKey.END) - extras.getInt(InstantSessionExtraKey.START) + 1;
    }

    @Override
    public void getInstaHelps(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // getExtras returns null for an intent without extras, so each request needs the
                // keys it reads. The manager arguments are passed in the order state, start, page
                // size.
                Bundle extras = intent.getExtras();
                instaLearnManager.getInstaHelps(extras.getString(InstantSessionExtraKey.STATE),
                        extras.getInt(InstantSessionExtraKey.START), pageSize(extras));
            }
        });
    }

    @Override
    public void acceptDoubt(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // "id" is the broadcast id and "to" the doubt id.
                Bundle extras = intent.getExtras();
                instaLearnManager.acceptDoubt(extras.getString(InstantSessionExtraKey.ID),
                        extras.getString(InstantSessionExtraKey.TO));
            }
        });
    }

    @Override
    public void markDoubtResolved(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                // Uses the same ID and TO pairing as acceptDoubt: the broadcast id first, then the
                // doubt id.
                instaLearnManager.markDoubtResolved(extras.getString(InstantSessionExtraKey.ID),
                        extras.getString(InstantSessionExtraKey.TO));
            }
        });
    }

    @Override
    public void getInstaSessions(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                // Unlike getInstaHelps, start and page size are passed before the state here.
                instaLearnManager.fetchInstaSessionRequests(extras.getInt(InstantSessionExtraKey.START),
                        pageSize(extras), extras.getString(InstantSessionExtraKey.STATE));
            }
        });
    }

    @Override
    public void rejectSession(final Intent intent) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                // The request id, its new state, the reason as note, and the student it goes to.
                Bundle extras = intent.getExtras();
                // Unlike acceptDoubt, TO is read here as a long. If the sender stored it as a
                // String, Bundle.getLong returns 0 instead of throwing.
                instaLearnManager.rejectInstaRequest(extras.getString(InstantSessionExtraKey.ID),
                        extras.getString(InstantSessionExtraKey.STATE), extras.getString(InstantSessionExtraKey.REASON),
                        extras.getLong(InstantSessionExtraKey.TO));
            }
        });
    }

    @Override
    public void clearInstaSessionsNotification(Intent intent) {
        // Runs on the caller's thread rather than the business thread, and ignores the intent.
        NotificationUtility.clearInstaLearnNotifications();
    }

    private void sendBroadcast(Intent intent) {
        // Delivery stays inside this process, and context must already have been set by init.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Subscribe
    public void onInstaHelpsSuccess(IHistoryInstaHelpSuccess event) {
        ArrayList<InstaHelpParcel> parcels = new ArrayList<>();
        for (InstaHelpDoubt doubt : event.getInstaDoubts()) {
            parcels.add(toInstaHelpParcel(doubt));
        }
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_INSTA_HELPS_SUCCESS);
        // The state is echoed so a screen holding lists for several states can tell which list
        // this result belongs to; the failure broadcast carries it for the same reason.
        intent.putExtra(InstantSessionExtraKey.STATE, event.getDoubtState());
        // Insta-help parcels go under INSTA_REQUEST, the same key insta-session results use; the
        // action tells the two apart.
        intent.putParcelableArrayListExtra(InstantSessionExtraKey.INSTA_REQUEST, parcels);
        sendBroadcast(intent);
    }

    @Subscribe
    public void onInstaHelpsFailure(IHistoryInstaHelpFailure event) {
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_INSTA_HELPS_FAILURE);
        intent.putExtra(InstantSessionExtraKey.STATE, event.getDoubtState());
        sendBroadcast(intent);
    }

    @Subscribe
    public void onAcceptDoubtSuccess(IAcceptInstaDoubtSuccess event) {
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_ACCEPT_DOUBT_SUCCESS);
        // Echoes the ids under the same ID and TO keys the request used, so the receiver can match
        // the reply to the doubt it accepted.
        intent.putExtra(InstantSessionExtraKey.ID, event.getBroadcastId());
        intent.putExtra(InstantSessionExtraKey.TO, event.getDoubtId());
        sendBroadcast(intent);
    }

    @Subscribe
    public void onAcceptDoubtFailure(IAcceptInstaDoubtFailure event) {
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_ACCEPT_DOUBT_FAILURE);
        // Only the error is sent, under REASON; no ids are attached.
        intent.putExtra(InstantSessionExtraKey.REASON, event.getError());
        sendBroadcast(intent);
    }

    @Subscribe
    public void onMarkDoubtResolvedSuccess(IMarkDoubtResolvedSuccess event) {
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_MARK_DOUBT_RESOLVE_SUCCESS);
        intent.putExtra(InstantSessionExtraKey.ID, event.getBroadcastId());
        intent.putExtra(InstantSessionExtraKey.TO, event.getDoubtId());
        sendBroadcast(intent);
    }

    @Subscribe
    public void onMarkDoubtResolvedFailure(IMarkDoubtResolvedFailure event) {
        // This broadcast carries no extras.
        sendBroadcast(new Intent(InstantSessionIntentAction.NOTIFY_MARK_DOUBT_RESOLVE_FAILURE));
    }

    @Subscribe
    public void onInstaSessionsSuccess(IHistoryInstaRequestSuccess event) {
        ArrayList<InstaLearnParcel> parcels = new ArrayList<>();
        // An empty request list still produces a success broadcast carrying an empty list.
        for (InstaLearnRequest request : event.getInstaLearnRequests()) {
            parcels.add(toInstaLearnParcel(request));
        }
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_INSTA_SESSIONS_SUCCESS);
        intent.putParcelableArrayListExtra(InstantSessionExtraKey.INSTA_REQUEST, parcels);
        sendBroadcast(intent);
    }

    @Subscribe
    public void onInstaSessionsFailure(IHistoryInstaRequestFailure event) {
        sendBroadcast(new Intent(InstantSessionIntentAction.NOTIFY_INSTA_SESSIONS_FAILURE));
    }

    @Subscribe
    public void onRejectSuccess(IInstaRequestRejectSuccess event) {
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_REJECT_SUCCESS);
        // Both reject outcomes echo the request id under ID, so the receiver can match the result
        // to the request it rejected.
        intent.putExtra(InstantSessionExtraKey.ID, event.getId());
        sendBroadcast(intent);
    }

    @Subscribe
    public void onRejectFailure(IInstaRequestRejectFailure event) {
        Intent intent = new Intent(InstantSessionIntentAction.NOTIFY_REJECT_FAILURE);
        intent.putExtra(InstantSessionExtraKey.ID, event.getId());
        sendBroadcast(intent);
    }

    /**
     * Fields are copied one by one. A new InstaHelpDoubt field reaches the screens only if it is
     * copied here as well.
     */
    private static InstaHelpParcel toInstaHelpParcel(InstaHelpDoubt doubt) {
        InstaHelpParcel parcel = new InstaHelpParcel();
        parcel.setUserName(doubt.getUserName());
        parcel.setQuestion(doubt.getQuestion());
        parcel.setAttachmentUrl(doubt.getAttachmentUrl());
        parcel.setGrade(doubt.getGrade());
        parcel.setSubject(doubt.getSubject());
        parcel.setCreationTime(doubt.getCreationTime());
        parcel.setBroadcastId(doubt.getBroadcastId());
        parcel.setDoubtId(doubt.getDoubtId());
        parcel.setBroadcastStatus(doubt.getBroadcastStatus());
        parcel.setDoubtStatus(doubt.getDoubtStatus());
        parcel.setUserId(doubt.getUserId());
        return parcel;
    }

    /**
     * Insta-learn requests follow the same field-by-field rule; anything not copied here never
     * reaches the screens.
     */
    private static InstaLearnParcel toInstaLearnParcel(InstaLearnRequest request) {
        InstaLearnParcel parcel = new InstaLearnParcel();
        parcel.setRequestTime(request.getRequestTime());
        parcel.setFromUserName(request.getFromUserName());
        parcel.setFromUserId(request.getFromUserId());
        parcel.setSubjectName(request.getSubjectName());
        parcel.setInstantRequestId(request.getInstantRequestId());
        parcel.setGrade(request.getGrade());
        parcel.setDoubt(request.getDoubt());
        return parcel;
    }
}
