/*
 * Envelope for one whiteboard update: a context string, session and user ids, an action type, a
 * timestamp, and one WbComponentEngineData payload. ISessionEngine.sendWhiteBoardData takes it,
 * and the history success event returns a list of them.
 */
package com.norsanix.interfaces.engine.session;

import com.norsanix.Utilities.WhiteboardConstants;

public class WbEngineData {

    private String context;

    private Long sessionId;

    private Long userId;

    /**
     * The explicit null matches the default; code reading actionType must still handle it being
     * unset.
     */
    private WhiteboardConstants.ActionType actionType = null;
    
    private  Long timeStamp;

    /**
     * Held by reference, so changing the component after setting it also changes this envelope.
     */
    private WbComponentEngineData componentData;

    
    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public WhiteboardConstants.ActionType getActionType() {
        return actionType;
    }

    public void setActionType(WhiteboardConstants.ActionType actionType) {
        this.actionType = actionType;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public WbComponentEngineData getComponentData() {
        return componentData;
    }

    public void setComponentData(WbComponentEngineData componentData) {
        this.componentData = componentData;
    }

    
    
}
