/*
 * Carries only the error text of a failed doubt acceptance.
 */
package com.norsanix.interfaces.business.instalearn.events;

public interface IAcceptInstaDoubtFailure {

    String getError();
}
