/*
 * Declares lead operations: list statuses, page leads by status, set a status, stamp an action
 * time and place calls, all returning void.
 */
package com.norsanix.interfaces.business.crm;

import java.util.ArrayList;

public interface ICrmManager {


    void getAllStatuses();

    void getLeads(ArrayList<String> statuses, int start, int size);

    void setLeadStatus(String leadId, String leadStatus);

    void callViaNorsanix(String phoneNumber);

    void setLeadActionTimeStamp(String leadId);
}
