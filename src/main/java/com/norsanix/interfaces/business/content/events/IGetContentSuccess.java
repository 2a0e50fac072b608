/*
 * Carries the Content entries found, alongside the status and type lists.
 */
package com.norsanix.interfaces.business.content.events;

import java.util.List;

public interface IGetContentSuccess {

    List<Content> getTests();
    List<String> getContentStatus();
    List<String> getContentType();

}
