package com.norsanix.managers.session;

import com.norsanix.Utilities.WhiteboardConstants;

/**
 * Gives the holder read access to the current call state and session token.
 */
public interface ISessionManagerCallBack {

    WhiteboardConstants.SessionCallState getSessionState();

    String getSessionToken();

}
