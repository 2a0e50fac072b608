/*
 * Drives the teacher-search screen from the model's streams once a view attaches. With no teacher
 * yet, it shows an accepting teacher as soon as one arrives, tracks the acceptance and opens the
 * chat three seconds later, switches to the busy state when the timeout fires and fills the
 * carousel from a background fetch. With a teacher already known, it shows that teacher and opens
 * the chat after the same delay. Every subscription goes into the inherited subscriptions
 * collection, and onTeacherFound only stores a teacher for a later attach or onDone.
 */
package com.norsanix.android.ui.instaHelp.findingTeacher;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.ui.base.BasePresenter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindingTeacherPresenter extends BasePresenter<FindingTeacherMVP.View> {
    private static final String TAG = FindingTeacherPresenter.class.getSimpleName();
    FindingTeacherMVP.Model model;
    private final IAskDoubtAnalyticsTracker tracker;

    public FindingTeacherPresenter(FindingTeacherMVP.Model model) {
        this.model = model;
        tracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
    }

    @Override
    public void attachView(FindingTeacherMVP.View view) {
        Log.vf(TAG, "::bindView::");
        super.attachView(view);

        UserParcel teacherParcel = model.getTeacher();
        // The branch is chosen once per attach: a teacher passed to the model's constructor or
        // stored by onTeacherFound skips the search streams entirely.
        if(teacherParcel == null) {
            subscriptions.add(observeTeacherFound()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(teacher -> showTeacherFound(teacher), throwable -> handleError(throwable)));
            // This is a second subscription to the same acceptance stream, so the teacher card
            // appears at once while navigation waits three seconds; delay emits off the main
            // thread, which is why observeOn comes after it.
            subscriptions.add(observeTeacherFound()
                    .delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(parcel -> trackTeacherAccepted(parcel))
                    .subscribe(parcel -> navigateToChat(parcel), throwable -> handleError(throwable)));
            subscriptions.add(model.observeTimeout().observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(parcel -> trackTimeout(parcel))
                    .subscribe(parcel -> showBusy(parcel), throwable -> handleError(throwable)));
            // Only the carousel request is moved to the io scheduler, which keeps the network call
            // off the main thread before results return to it for the view.
            subscriptions.add(model.observeCarousel()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profiles -> showCarousel(profiles), throwable -> handleError(throwable)));
        } else {
            getView().setTeacherFound(teacherParcel);
            // Observable.just(1) acts as a one-shot timer: its single value, delayed three
            // seconds, triggers the notification-opened tracking and then the chat.
            subscriptions.add(Observable.just(1)
                    .delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(tick -> trackSearchTick(tick))
                    .subscribe(tick -> navigateToChatAfterDelay(teacherParcel, tick), throwable -> handleError(throwable)));
        }

    }

    final void showTeacherFound(UserParcel teacherParcel) {
        getView().setTeacherFound(teacherParcel);
    }

    final void trackTeacherAccepted(UserParcel parcel) {
        tracker.chatOpenedProgramatically();
    }

    private void navigateToChat(UserParcel parcel) {
        getView().navigateToChatWithTeacher(model.getStudent(), parcel);
    }

    private void trackTimeout(Boolean timedOut) {
        tracker.findingTeacherDelayElapsed();
    }

    private void showBusy(Boolean timedOut) {
        getView().setTeachersBusy();

    }

    private void showCarousel(List profiles) {
        ((FindingTeacherMVP.View)getView()).setCarousalTeacherProfiles(profiles);
    }

    private void trackSearchTick(Integer tick) {
        tracker.chatOpenedThroughNotification();
    }

    private void navigateToChatAfterDelay(UserParcel teacherParcel, Integer tick) {
        getView().navigateToChatWithTeacher(model.getStudent(), teacherParcel);
    }

    private Observable<UserParcel> observeTeacherFound() {
        return model.observeTeacherFound();
    }

    public void onDone() {
        Log.vf(TAG, "::onDone::");
        tracker.findingTeacherScreenDismissed();
        // Navigation happens only when a teacher is known, but finish(true) runs either way.
        if(model.getTeacher()!=null) {
            getView().navigateToChatWithTeacher(model.getStudent(), model.getTeacher());
        }
        getView().finish(true);
    }

    public void onTeacherFound(UserParcel teacherParcel) {
        Log.vf(TAG, "::onTeacherFound::");
        model.setTeacher(teacherParcel);

    }
}
