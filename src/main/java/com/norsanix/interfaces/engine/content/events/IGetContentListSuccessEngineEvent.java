/*
 * Returns the status and type string lists plus a list of ContentEvent objects.
 */
package com.norsanix.interfaces.engine.content.events;

import java.util.List;

public interface IGetContentListSuccessEngineEvent {

    List<String> getContentStatus();

    List<String> getContentType();

    List<ContentEvent> getTestList();
}
