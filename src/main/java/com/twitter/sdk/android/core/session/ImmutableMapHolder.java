package com.twitter.sdk.android.core.session;

import java.util.Collections;
import java.util.Map;

/**
 * Represents a class that has a map that cannot be modified outside of this object.
 */
public class ImmutableMapHolder {

    private final Map<String, Object> values;

    public ImmutableMapHolder() {
        this(Collections.<String, Object>emptyMap());
    }

    public ImmutableMapHolder(Map<String, Object> map) {
        // Read-only view: later changes to the caller's map still show through it.
        values = Collections.unmodifiableMap(map);
    }

}
