/*
 * Supplies a default shouldPropagate of true, which subclasses such as AuthStatusFilter override.
 */
package com.norsanix.android.engine.rest.filters;

import com.norsanix.android.engine.rest.IHttpFilter;

public abstract class BaseHttpFilter implements IHttpFilter, IFilter {
    
    @Override
    public boolean shouldPropagate() {
        return true;
    }
}
