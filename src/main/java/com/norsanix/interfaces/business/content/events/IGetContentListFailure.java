/*
 * Carries the content status and type lists tied to a failed listing.
 */
package com.norsanix.interfaces.business.content.events;

import java.util.List;

public interface IGetContentListFailure {

    List<String> getContentStatus();
    List<String> getContentType();
}
