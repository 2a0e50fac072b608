/*
 * Reports a failed help-list fetch, carrying only a doubt state string.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IHistoryInstaHelpFailure {

    String getDoubtState();
}
