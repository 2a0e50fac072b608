package com.norsanix.android.translation.crm;

import android.content.Context;
import android.content.Intent;

/**
 * CRM actions fed in from local broadcasts; start must run before any other method.
 */
public interface ICrmTranslation {
    void start(Context context);

    void getLeads(Intent intent);

    void getLeadsStatuses(Intent intent);

    void setLeadStatus(Intent intent);

    void setLeadActionTimestamp(Intent intent);

    void callViaNorsanix(Intent intent);
}
