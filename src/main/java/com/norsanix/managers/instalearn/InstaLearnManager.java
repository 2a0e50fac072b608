/*
 * Passes InstaLearn actions to the InstaLearn engine: rejecting requests, paging request and doubt
 * history, accepting doubts and marking them resolved. The engine's outcome events are turned into
 * business events on the shared event bus. Some requests add values the caller does not give:
 * getInstaHelps adds the stored user id and a fixed broadcast type, and acceptDoubt adds a fixed
 * accept action. start registers on the bus before starting the engine, onAuthenticated stores the
 * profile and passes name and id to the engine, clearUser drops them, and stop unregisters before
 * stopping the engine.
 */
package com.norsanix.managers.instalearn;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.InstaLearnConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.instalearn.InstaLearnEngine;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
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
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.instalearn.events.IAcceptDoubtFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IAcceptDoubtSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaHelpFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaHelpSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaRequestFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IGetHistoryInstaRequestSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IInstaRequestRejectFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IInstaRequestRejectSuccessEvent;
import com.norsanix.interfaces.engine.instalearn.events.IMarkDoubtResolveFailureEvent;
import com.norsanix.interfaces.engine.instalearn.events.IMarkDoubtResolveSuccessEvent;
import com.norsanix.managers.IManager;

import java.util.ArrayList;
import java.util.List;

public class InstaLearnManager implements IInstaLearnManager, IManager {

    private static final String TAG = InstaLearnManager.class.getSimpleName();
    /**
     * Created eagerly in the static block below; the public constructor still allows other
     * instances, each with its own engine.
     */
    private static InstaLearnManager instance;

    static {
        instance = new InstaLearnManager();
    }

    private IEventBus eventBus;
    /**
     * Held so that getInstaHelps can read the user id at call time; it is null before
     * onAuthenticated and after clearUser.
     */
    private UserProfile userProfile;

    private InstaLearnEngine engine;

    public InstaLearnManager() {
        engine = new InstaLearnEngine();
    }

    public static InstaLearnManager getInstance() {
        return instance;
    }

    @Override
    public void start(int startId) {
        Log.d(TAG, "onStart");
        eventBus = EventBusImpl.getInstance();
        // eventBus is set only here, so stop called before start fails on a null bus.
        eventBus.register(this);

        engine.onStart();
    }

    @Override
    public void onAuthenticated(UserProfile userProfile) {
        Log.d(TAG, "onAuthenticated");
        this.userProfile = userProfile;
        engine.setUserDetails(userProfile.getFirstName(), userProfile.getUserId());
    }

    @Override
    public void updateUserSettings(UserSettings userSettings) {

    }

    @Override
    public void updateAppConfig(AppConfig appConfig) {

    }

    @Override
    public void clearUser() {
        Log.d(TAG, "onAuthenticationLost");
        // From here until the next onAuthenticated, getInstaHelps throws NullPointerException
        // because it dereferences userProfile.
        userProfile = null;
        engine.invalidateUser();
    }

    @Override
    public void stop() {
        Log.d(TAG, "onStop");
        eventBus.unregister(this);
        engine.onStop();
    }

    @Override
    public void rejectInstaRequest(String id, String broadcastType, String type, Long addedTime) {
        // All four values are forwarded as given; addedTime is a boxed Long, so a null reaches the
        // engine unchanged.
        engine.rejectInstaRequest(id, broadcastType, type, addedTime);
    }

    @Override
    public void fetchInstaSessionRequests(int fetchCount, int lastIndex, String broadcastType) {
        // The engine call has a different name, but the arguments keep their order: fetchCount,
        // lastIndex, broadcastType.
        engine.getInstaRequests(fetchCount, lastIndex, broadcastType);
    }

    @Override
    public void getInstaHelps(String category, int fetchCount, int lastIndex) {
        // The argument order changes here: the engine takes the user id and broadcast type first,
        // then category, fetchCount and lastIndex. For example, getInstaHelps(c, 20, 0) becomes
        // engine.getInstaHelps(userId, ASKADOUBT, c, 20, 0).
        engine.getInstaHelps(userProfile.getUserId(), InstaLearnConstants.BroadcastType.ASKADOUBT, category, fetchCount, lastIndex);
    }

    @Override
    public void acceptDoubt(String doubtId, String broadcastId) {
        // The ACCEPT broadcast action is always sent ahead of doubtId and broadcastId, so callers
        // cannot choose another action through this method.
        engine.acceptDoubt(InstaLearnConstants.BroadcastAction.ACCEPT, doubtId, broadcastId);
    }

    @Override
    public void markDoubtResolved(String broadcastId, String doubtId) {
        // Parameters are broadcastId then doubtId, the reverse of acceptDoubt; they reach the
        // engine in that same order.
        engine.markDoubtResolved(broadcastId, doubtId);
    }


    @Subscribe
    public void onReceiveInstaRequestRejectFailure(final IInstaRequestRejectFailureEvent event) {
        Log.d(TAG, "onReceiveInstaRequestRejectFailure");
        // The failure carries the id taken from the engine event, so a subscriber can match the
        // outcome to its request.
        eventBus.post(new IInstaRequestRejectFailure() {
            @Override
            public String getId() {
                return event.getId();
            }
        });
    }

    @Subscribe
    public void onReceiveInstaRequestRejectSuccess(final IInstaRequestRejectSuccessEvent event) {
        Log.d(TAG, "onReceiveInstaRequestRejectSuccess");
        eventBus.post(new IInstaRequestRejectSuccess() {
            @Override
            public String getId() {
                return event.getId();
            }
        });
    }

    @Subscribe
    public void onReceiveHistoryInstaRequestFailure(final IGetHistoryInstaRequestFailureEvent event) {
        Log.d(TAG, "onReceiveHistoryInstaRequestFailure");
        // Only the fact of failure is relayed; nothing is read from the engine event.
        eventBus.post(new IHistoryInstaRequestFailure() {
        });
    }

    @Subscribe
    public void onReceiveHistoryInstaRequestSuccess(final IGetHistoryInstaRequestSuccessEvent event) {
        Log.d(TAG, "onReceiveHistoryInstaRequestSuccess");
        // The list is read from the engine event each time getInstaLearnRequests is called; no
        // copy is made here.
        eventBus.post(new IHistoryInstaRequestSuccess() {
            @Override
            public ArrayList<InstaLearnRequest> getInstaLearnRequests() {
                return event.getInstaLearnRequests();
            }
        });
    }

    @Subscribe
    public void onReceiveHistoryInstaHelpFailure(final IGetHistoryInstaHelpFailureEvent event) {
        Log.d(TAG, "onReceiveHistoryInstaHelpFailure");
        eventBus.post(new IHistoryInstaHelpFailure() {
            // The failure keeps the engine event's doubt state, the only value it passes on.
            @Override
            public String getDoubtState() {
                return event.getDoubtState();
            }
        });
    }

    @Subscribe
    public void onReceiveHistoryInstaHelpSuccess(final IGetHistoryInstaHelpSuccessEvent event) {
        Log.d(TAG, "onReceiveHistoryInstaHelpSuccess");
        eventBus.post(new IHistoryInstaHelpSuccess() {
            // getInstaDoubts is served by the engine event's getInstaHelpRequests, and the doubt
            // state travels with the list as it does in the failure case.
            @Override
            public java.util.List<InstaHelpDoubt> getInstaDoubts() {
                return event.getInstaHelpRequests();
            }

            @Override
            public String getDoubtState() {
                return event.getDoubtState();
            }
        });
    }

    @Subscribe
    public void onReceiveAcceptDoubtSuccessEvent(final IAcceptDoubtSuccessEvent event) {
        Log.d(TAG, "onReceiveAcceptDoubtSuccessEvent");
        eventBus.post(new IAcceptInstaDoubtSuccess() {
            @Override
            public String getDoubtId() {
                return event.getDoubtId();
            }

            @Override
            public String getBroadcastId() {
                return event.getBroadcastId();
            }
        });
    }

    @Subscribe
    public void onReceiveAcceptDoubtFailureEvent(final IAcceptDoubtFailureEvent event) {
        Log.d(TAG, "onReceiveAcceptDoubtFailureEvent");
        eventBus.post(new IAcceptInstaDoubtFailure() {

            @Override
            public String getError() {
                // getError returns the engine event's getMessage text, exposing the engine's
                // message under another name.
                return event.getMessage();
            }
        });
    }

    @Subscribe
    public void onReceiveMarkDoubtResolvedSuccessEvent(final IMarkDoubtResolveSuccessEvent event) {
        Log.d(TAG, "onReceiveMarkDoubtResolvedSuccessEvent");
        // Both ids are passed back, in the same shape as the accept success event, so a subscriber
        // can tell which doubt was resolved.
        eventBus.post(new IMarkDoubtResolvedSuccess() {
            @Override
            public String getDoubtId() {
                return event.getDoubtId();
            }

            @Override
            public String getBroadcastId() {
                return event.getBroadcastId();
            }
        });
    }

    @Subscribe
    public void onReceiveMarkDoubtResolvedFailureEvent(final IMarkDoubtResolveFailureEvent event) {
        Log.d(TAG, "onReceiveMarkDoubtResolvedFailureEvent");
        // Unlike the success event, this failure carries no ids, so a subscriber cannot tell from
        // it which doubt failed to resolve.
        eventBus.post(new IMarkDoubtResolvedFailure() {
        });
    }

}
