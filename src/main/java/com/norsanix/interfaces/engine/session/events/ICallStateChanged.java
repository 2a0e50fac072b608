/*
 * Reports the current WhiteboardConstants.MediaCallState through one getter.
 */
package com.norsanix.interfaces.engine.session.events;

import com.norsanix.Utilities.WhiteboardConstants;

public interface ICallStateChanged {
    
    WhiteboardConstants.MediaCallState getCallState();
}
