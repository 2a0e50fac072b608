/*
 * Identifies a resolved doubt by its broadcast id and doubt id pair.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IMarkDoubtResolvedSuccess {

    String getBroadcastId();

    String getDoubtId();
}
