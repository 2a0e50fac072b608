package com.norsanix.android.ui;

import rx.c_2;
import rx.f.b_2;

/**
 * Single shared instance. Each value given to publish is emitted through getObservable.
 */
public class LostInternetEvent {
    static LostInternetEvent instance = new LostInternetEvent();
    b_2<Boolean> subject = b_2.g();

    public static LostInternetEvent getInstance() {
        return instance;
    }

    private LostInternetEvent() {
    }

    public void publish(Boolean t) {
        this.subject.onNext(t);
    }

    public c_2<Boolean> getObservable() {
        return this.subject;
    }
}
