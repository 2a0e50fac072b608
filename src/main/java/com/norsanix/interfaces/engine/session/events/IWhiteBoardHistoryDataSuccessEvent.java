/*
 * Returns a list of WbEngineData, the type sendWhiteBoardData also takes.
 */
package com.norsanix.interfaces.engine.session.events;

import com.norsanix.interfaces.engine.session.WbEngineData;

import java.util.List;

public interface IWhiteBoardHistoryDataSuccessEvent {
    
    List<WbEngineData> getWhiteboardData();
}
