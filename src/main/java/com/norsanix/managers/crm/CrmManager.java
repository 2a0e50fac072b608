/*
 * Bridges CRM requests from the app to a CRM engine and relays the engine's results back. Requests
 * go straight to the engine. Results arrive as engine events on the shared event bus and are
 * re-posted as business events on that same bus. Order matters: start registers on the bus and
 * starts the engine, onAuthenticated passes user details to the engine and keeps the profile,
 * clearUser drops both, and stop unregisters and stops the engine.
 */
package com.norsanix.managers.crm;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.crm.CrmEngine;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.crm.ICrmManager;
import com.norsanix.interfaces.business.crm.events.CrmLead;
import com.norsanix.interfaces.business.crm.events.ICallViaNorsanixFailureEvent;
import com.norsanix.interfaces.business.crm.events.ICallViaNorsanixSuccessEvent;
import com.norsanix.interfaces.business.crm.events.IGetAllStatusesEvent;
import com.norsanix.interfaces.business.crm.events.IGetLeadsListEvent;
import com.norsanix.interfaces.business.crm.events.IGetLeadsListFailureEvent;
import com.norsanix.interfaces.business.crm.events.ISetStatusFailureEvent;
import com.norsanix.interfaces.business.crm.events.ISetStatusSuccessEvent;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.crm.ICrmEngine;
import com.norsanix.interfaces.engine.crm.event.ICallViaNorsanixFailureEngineEvent;
import com.norsanix.interfaces.engine.crm.event.ICallViaNorsanixSuccessEngineEvent;
import com.norsanix.interfaces.engine.crm.event.IGetAllStatusesEngineEvent;
import com.norsanix.interfaces.engine.crm.event.IGetLeadListEngineEvent;
import com.norsanix.interfaces.engine.crm.event.IGetLeadListFailureEngineEvent;
import com.norsanix.interfaces.engine.crm.event.ISetStatusFailureEngineEvent;
import com.norsanix.interfaces.engine.crm.event.ISetStatusSuccessEngineEvent;
import com.norsanix.managers.IManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CrmManager implements ICrmManager, IManager {

    private static final String TAG = CrmManager.class.getSimpleName();
    /**
     * Created eagerly in the static block below, and getInstance returns this object, but the
     * public constructor still lets callers build separate instances, each with its own engine.
     */
    private static CrmManager instance;

    static {
        instance = new CrmManager();
    }

    private IEventBus eventBus;
    private UserProfile userProfile;

    private ICrmEngine engine;

    public CrmManager() {
        engine = new CrmEngine();
    }

    public static CrmManager getInstance() {
        return instance;
    }

    @Override
    public void start(int startId) {
        Log.d(TAG, "onStart");
        // eventBus is assigned only here, so stop called before start hits a null bus when it
        // unregisters.
        eventBus = EventBusImpl.getInstance();
        eventBus.register(this);

        // Registration comes before engine.onStart so that any result event the engine posts while
        // starting already has this subscriber to relay it.
        engine.onStart();
    }

    @Override
    public void onAuthenticated(UserProfile userProfile) {
        Log.d(TAG, "onAuthenticated");
        // Kept because callViaNorsanix reads the user id from it.
        this.userProfile = userProfile;
        // The engine receives only the first name and the user id; the rest of the profile stays
        // in this manager.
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
        // From here until the next onAuthenticated, callViaNorsanix throws NullPointerException.
        userProfile = null;
        engine.invalidateUser();
    }

    @Override
    public void stop() {
        Log.d(TAG, "onStop");
        // Unregistering before engine.onStop means result events posted while the engine shuts
        // down are no longer relayed.
        eventBus.unregister(this);
        engine.onStop();
    }


    @Override
    public void getLeads(ArrayList<String> statuses, int from, int count) {
        // Status filter and paging values go to the engine unchanged; no range or null check is
        // made here.
        engine.getLeads(statuses, from, count);
    }

    @Override
    public void getAllStatuses() {
        engine.getAllStatuses();
    }

    @Override
    public void setLeadActionTimeStamp(String leadId) {
        engine.setLeadActionTimeStamp(leadId);
    }

    @Override
    public void setLeadStatus(String leadId, String status) {
        engine.setLeadStatus(leadId, status);
    }

    @Override
    public void callViaNorsanix(String leadId) {
        engine.callViaNorsanix(leadId, userProfile.getUserId());
    }

    @Subscribe
    public void onGetAllStatuses(final IGetAllStatusesEngineEvent event) {
        // Each wrapper keeps a reference to the engine event and reads from it on every getter
        // call, so the map is whatever the engine event returns; nothing is copied here.
        eventBus.post(new IGetAllStatusesEvent() {
            @Override
            public HashMap<String, String> getAllStatuses() {
                return event.getAllStatuses();
            }
        });
    }

    @Subscribe
    public void onGetLeadListFailure(final IGetLeadListFailureEngineEvent event) {
        // The wrapper overrides nothing and reads nothing from the engine event, so subscribers
        // learn only that the lead list request failed.
        eventBus.post(new IGetLeadsListFailureEvent() {
        });
    }

    @Subscribe
    public void onSetStatusFailure(final ISetStatusFailureEngineEvent event) {
        eventBus.post(new ISetStatusFailureEvent() {
        });
    }

    @Subscribe
    public void onSetStatusSuccess(final ISetStatusSuccessEngineEvent event) {
        eventBus.post(new ISetStatusSuccessEvent() {
        });
    }

    @Subscribe
    public void onGetLeadListSuccess(final IGetLeadListEngineEvent event) {
        eventBus.post(new IGetLeadsListEvent() {
            @Override
            public List<CrmLead> getLeads() {
                return event.getLeads();
            }
        });
    }

    @Subscribe
    public void onCallViaNorsanixFailure(final ICallViaNorsanixFailureEngineEvent event) {
        eventBus.post(new ICallViaNorsanixFailureEvent() {
            @Override
            public String getErrorCode() {
                return event.getErrorCode();
            }
        });
    }

    @Subscribe
    public void onCallViaNorsanixSuccess(final ICallViaNorsanixSuccessEngineEvent event) {
        // As with the status outcomes, the call outcome is relayed as a bare signal with no
        // payload.
        eventBus.post(new ICallViaNorsanixSuccessEvent() {
        });
    }


}
