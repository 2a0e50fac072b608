/*
 * Identifies an accepted doubt by its broadcast id and doubt id pair.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IAcceptInstaDoubtSuccess {

    String getBroadcastId();

    String getDoubtId();
}
