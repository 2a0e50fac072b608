/*
 * Fans out app lifecycle events to the filters. onStart fills the list from FilterFactory.
 * Afterwards, each profile, config or authentication-lost event is passed to every filter in
 * order. The controller is a shared singleton, so all callers drive the same filter list.
 */
package com.norsanix.android.engine.rest.filters;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.IRestFilterController;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.usersettings.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter list is empty until onStart runs, so the apply calls before that reach no filter.
 */
public class RestFilterController implements IRestFilterController {

	private static final String TAG = RestFilterController.class
            .getSimpleName();
	
	private static RestFilterController INSTANCE = new RestFilterController();

	public static RestFilterController getInstance() {
		return INSTANCE;
	}

	private IFilterFactory filterFactory;
	
	private List<IFilter> filters = new ArrayList<>();
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		// The factory is looked up here and not at construction, so onStart must run before the
		// list holds anything.
		filterFactory = FilterFactory.getInstance();
		
		// Clearing first stops a second onStart from adding the same singletons twice, which would
		// make each filter receive every event twice.
		filters.clear();
		filters.addAll(filterFactory.createFilters());
	}

	@Override
	public void applyUserProfile(UserProfile userProfile) {
	    // A profile counts as authentication, so each filter gets onAuthenticated.
	    for(IFilter filter: filters) {
	        filter.onAuthenticated(userProfile);
	    }
	}

	/**
	 * User settings are accepted but not forwarded to any filter.
	 */
	@Override
	public void applyUserSettings(UserSettings userSettings) {
	}

	@Override
	public void onAuthenticationLost() {
	    for(IFilter filter: filters) {
            filter.onAuthenticationLost();
        }
	}
	
	/**
	 * Stopping leaves the filter list and the filters' state as they are.
	 */
	@Override
	public void onStop() {
	}

	@Override
	public void applyAppConfig(AppConfig config) {
	    for(IFilter filter: filters) {
            filter.onConfigUpdated(config);
        }
	}
	
}
