/*
 * Declares lifecycle, user-session, lead-paging, status and calling operations. Every method
 * returns void, so results must reach callers by some route other than return values.
 */
package com.norsanix.interfaces.engine.crm;

import java.util.ArrayList;

public interface ICrmEngine {

	void onStart();

	void onStop();

	void setUserDetails(String userName, Long userId);

	void invalidateUser();

	void getLeads(ArrayList<String> statuses, int page, int size);

	void setLeadStatus(String leadcode, String status);

	void getAllStatuses();

    void callViaNorsanix(String toNumber, Long callid);

    void setLeadActionTimeStamp(String leadcode);

}
