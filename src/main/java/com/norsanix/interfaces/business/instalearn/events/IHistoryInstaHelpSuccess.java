/*
 * Delivers a list of InstaHelpDoubt objects together with a doubt state string.
 */
package com.norsanix.interfaces.business.instalearn.events;

import com.norsanix.interfaces.business.instalearn.InstaHelpDoubt;

import java.util.List;

public interface IHistoryInstaHelpSuccess {

    List<InstaHelpDoubt> getInstaDoubts();

    String getDoubtState();
}
