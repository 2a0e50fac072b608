/*
 * Supplies an AttemptDetail together with a boolean isNeedToStore flag.
 */
package com.norsanix.interfaces.engine.content.events;

import com.norsanix.interfaces.engine.content.AttemptDetail;

public interface IGetContentDataSuccessEngineEvent {

    AttemptDetail getAttemptData();
    boolean isNeedToStore();
}
