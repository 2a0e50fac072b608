/*
 * Carries no data, so callers learn nothing beyond the failure type.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IWhiteBoardHistoryDataFailureEvent {
    
}
