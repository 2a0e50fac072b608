package com.norsanix.managers.session;

import com.norsanix.Utilities.WhiteboardConstants;

/**
 * Gives the holder read access to the current call state and call key.
 */
public interface ISessionManagerCallBack {

    WhiteboardConstants.SessionCallState getSessionState();

    String getCallKey();

}
