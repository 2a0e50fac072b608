/*
 * Returns the status and type string lists, but no content list.
 */
package com.norsanix.interfaces.engine.content.events;

import java.util.List;

public interface IGetContentListFailureEngineEvent {
    List<String> getContentStatus();

    List<String> getContentType();
}
