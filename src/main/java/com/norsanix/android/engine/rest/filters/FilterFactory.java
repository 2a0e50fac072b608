/*
 * Builds the filter list for RestFilterController from singletons, so the controller's callbacks
 * reach the same AuthStatusFilter that createAuthStatusFilter returns.
 */
package com.norsanix.android.engine.rest.filters;

import com.norsanix.android.engine.rest.IFilterFactory;

import java.util.ArrayList;
import java.util.List;

public class FilterFactory implements IFilterFactory {

	private static FilterFactory INSTANCE = new FilterFactory();

	public static FilterFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public AuthStatusFilter createAuthStatusFilter() {
	    return AuthStatusFilter.getInstance();
	}

    @Override
    public List<IFilter> createFilters() {
        // Each call builds a new list, but it holds the same singleton filters every time.
        List<IFilter> filters = new ArrayList<>();
        
        // declare all your filters here
        filters.add(AuthStatusFilter.getInstance());
        
        return filters;
    }

}
