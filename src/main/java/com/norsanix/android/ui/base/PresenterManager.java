/*
 * Keeps presenters alive across recreation by parking them in a size- and time-bounded Guava cache
 * under a generated id. savePresenter stores the presenter and writes its id into a Bundle or an
 * MvpSavedState. restorePresenter reads that id, returns the cached presenter and evicts it, so
 * each save can be restored once. Restoring after eviction yields null.
 */
package com.norsanix.android.ui.base;

import android.os.Bundle;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PresenterManager {
    private static PresenterManager instance;
    private final AtomicLong idGenerator = new AtomicLong();
    private final Cache<Long, BasePresenter<?>> presenterCache;

    PresenterManager(long size, long ttl, TimeUnit timeUnit) {
        presenterCache = CacheBuilder.newBuilder()
                .maximumSize(size)
                .expireAfterWrite(ttl, timeUnit)
                .build();

    }

    public static PresenterManager getInstance() {
        if (instance == null) {
            // Keeps at most 10 presenters, each dropped 30 seconds after being put; a restore 31
            // seconds after saving returns null.
            instance = new PresenterManager(10, 30, TimeUnit.SECONDS);
        }
        return instance;
    }

    public <P extends BasePresenter<?>> P restorePresenter(Bundle bundle) {
        BasePresenter<?> basePresenter = null;
        // A null bundle, or one without the key, leads to a null result.
        if (bundle != null && bundle.containsKey("presenter_id")) {
            Long presenterId = bundle.getLong("presenter_id");
            basePresenter = presenterCache.getIfPresent(presenterId);
            // Invalidating after the read makes a second restore with the same id return null and
            // frees the entry before expiry.
            presenterCache.invalidate(presenterId);
        }
        // Unchecked cast; a mismatched P fails with ClassCastException where the caller uses the
        // result.
        return (P) basePresenter;
    }

    public void savePresenter(BasePresenter<?> basePresenter, Bundle bundle) {
        // Ids start at 1, so a state still holding the default 0 never matches an entry.
        long presenterId = idGenerator.incrementAndGet();
        presenterCache.put(presenterId, basePresenter);
        bundle.putLong("presenter_id", presenterId);
    }

    public <P extends BasePresenter<?>> P restorePresenter(MvpSavedState fragment) {
        long presenterId = fragment.getPresenterId();
        BasePresenter<?> basePresenter = presenterCache.getIfPresent(presenterId);
        presenterCache.invalidate(presenterId);
        return (P) basePresenter;
    }

    public void savePresenter(BasePresenter<?> basePresenter, MvpSavedState fragment) {
        // A null state or presenter is ignored, so nothing is cached and the state's id stays
        // unchanged.
        if (fragment == null || basePresenter == null) {
            return;
        }
        long presenterId = idGenerator.incrementAndGet();
        presenterCache.put(presenterId, basePresenter);
        fragment.setPresenterId(presenterId);
    }
}
