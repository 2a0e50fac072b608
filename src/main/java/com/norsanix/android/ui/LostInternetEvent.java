/*
 * Process-wide event channel: one static instance wraps a PublishSubject, and publish pushes a
 * value to every current subscriber. Subscribers that join later miss earlier values.
 */
package com.norsanix.android.ui;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LostInternetEvent {
    static LostInternetEvent instance = new LostInternetEvent();
    PublishSubject<Boolean> subject = PublishSubject.create();

    public static LostInternetEvent getInstance() {
        return instance;
    }

    private LostInternetEvent() {
    }

    public void publish(Boolean t) {
        this.subject.onNext(t);
    }

    public Observable<Boolean> getObservable() {
        return this.subject;
    }
}
