/*
 * Keeps one shared authenticated flag and reports it through shouldPropagate. RestFilterController
 * sets the flag by forwarding authentication gained and lost.
 */
package com.norsanix.android.engine.rest.filters;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;

public class AuthStatusFilter extends BaseHttpFilter {

	private static final String TAG = AuthStatusFilter.class.getSimpleName();

	/**
	 * Created eagerly. FilterFactory hands out this same instance from both of its methods.
	 */
	private static AuthStatusFilter INSTANCE = new AuthStatusFilter();
	
	/**
	 * Starts false, so shouldPropagate returns false until onAuthenticated runs.
	 */
	private boolean authenticated = false;

	public static AuthStatusFilter getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean shouldPropagate() {
		return authenticated;
	}

	/**
	 * Config updates do not change the flag.
	 */
	@Override
	public void onConfigUpdated(AppConfig appConfig) {

	}

	@Override
	public void onAuthenticationLost() {
	    Log.d(TAG, "onAuthenticationLost");
	    authenticated = false;
	}

	@Override
	public void onAuthenticated(UserProfile userProfile) {
		Log.d(TAG, "onAuthenticated");
		authenticated = true;
	}

}
