/*
 * Returns the leads as a List of CrmLead objects.
 */
package com.norsanix.interfaces.engine.crm.event;

import com.norsanix.interfaces.business.crm.events.CrmLead;

import java.util.List;

public interface IGetLeadListEngineEvent {

	List<CrmLead> getLeads();

}
