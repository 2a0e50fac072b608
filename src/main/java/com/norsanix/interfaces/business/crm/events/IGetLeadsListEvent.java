/*
 * Carries the list of CrmLead records that a lead fetch returned.
 */
package com.norsanix.interfaces.business.crm.events;

import java.util.List;

public interface IGetLeadsListEvent {

    List<CrmLead> getLeads();

}
