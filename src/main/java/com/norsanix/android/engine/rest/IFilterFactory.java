/*
 * Supplies request filters: one dedicated AuthStatusFilter and a list of general IFilter
 * instances.
 */
package com.norsanix.android.engine.rest;

import com.norsanix.android.engine.rest.filters.AuthStatusFilter;
import com.norsanix.android.engine.rest.filters.IFilter;

import java.util.List;

public interface IFilterFactory {

    AuthStatusFilter createAuthStatusFilter();

    List<IFilter> createFilters();
}
