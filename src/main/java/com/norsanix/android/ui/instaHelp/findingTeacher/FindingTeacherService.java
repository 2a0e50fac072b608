/*
 * Supplies the teacher-search screen's data. Acceptance events come from local broadcasts of push
 * notifications, a timeout fires once thirty seconds after the first subscription, and the
 * carousel comes from a REST call for active tutors reduced to their profile picture URLs. The
 * student must be non-null and stays fixed, while the teacher may start null and is replaced
 * through setTeacher.
 */
package com.norsanix.android.ui.instaHelp.findingTeacher;

import android.content.Intent;
import android.content.IntentFilter;

import com.norsanix.Utilities.NotificationConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.rxBroadcast.RxBroadcast;
import com.norsanix.android.App;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.authentication.user.User;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.notification.NotificationParcel;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.engine.rest.instaHelp.ActiveTutorsResponse;
import com.norsanix.engine.rest.instaHelp.AskDoubtRestInterface;
import com.norsanix.interfaces.business.notification.AskDoubtNotificationPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import rx.Observable;

public class FindingTeacherService implements FindingTeacherMVP.Model {
    private static final String TAG = FindingTeacherService.class.getSimpleName();
    private UserParcel student;
    private UserParcel teacher;
    private Observable<Boolean> timeoutObservable;
    private AskDoubtRestInterface askDoubtApi;

    public FindingTeacherService(UserParcel student, UserParcel teacher){
        askDoubtApi = ServiceGenerator.createRxService(AskDoubtRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        // cache() starts the 30 second delay on the first subscription and replays the single true
        // to later ones; for example, a subscriber arriving forty seconds after the first receives
        // true immediately.
        timeoutObservable = Observable.just(true)
                .delay(30, TimeUnit.SECONDS).cache();

        // The check runs after the API and timer are built, so a null student throws
        // AssertionFailedError before any field is assigned.
        Assert.assertNotNull(student);
        this.student = student;
        this.teacher = teacher;
    }

    @Override
    public Observable<UserParcel> observeTeacherFound() {
        // The stream listens for local broadcasts of the push-notification action and casts the
        // "notifications" extra to NotificationParcel, so an extra of another type ends the stream
        // with ClassCastException; only student-acceptance entity types pass the filter before the
        // payload becomes a UserParcel.
        return RxBroadcast.fromLocalBroadcast(App.getAppContext(), new IntentFilter("com.norsanix.notification.action.NOTIFY_GCM_NOTIFICATION"))
                .map(intent -> getNotificationsExtra(intent)).cast(NotificationParcel.class)
                .filter(parcel -> isAcceptanceNotification(parcel))
                .doOnNext(parcel -> logNotification(parcel))
                .map(parcel -> toTeacherParcel(parcel));
    }

    private static Object getNotificationsExtra(Intent intent) {
        return intent.getExtras().getParcelable("notifications");
    }

    static Boolean isAcceptanceNotification(final NotificationParcel parcel) {
        return parcel.getNotificationEntityType()== NotificationConstants.NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_STUDENT;
    }

    static void logNotification(final NotificationParcel parcel) {
        Log.vf(TAG,"::teacherFoundObservable:: received notification parcel, payload: %s", parcel.getPayload());
    }

    static UserParcel toTeacherParcel(final NotificationParcel parcel) {
        return DataTranslator.toUserParcelFromPayload((AskDoubtNotificationPayload)parcel.getPayload());
    }

    @Override
    public Observable<Boolean> observeTimeout() {
        return timeoutObservable;
    }

    @Override
    public Observable<List<String>> observeCarousel() {
        return askDoubtApi.getActiveTutorsList(2, 0, 10).map(response -> toTutorNames(response));
    }

    /**
     * Despite the name, this collects each user's profile picture URL in the response's order; an
     * empty user list gives an empty list.
     */
    private static List toTutorNames(ActiveTutorsResponse response) {
        List<User> users = response.users;
        List pictures = new ArrayList();
        for(User user : users) {
            pictures.add(user.getProfilePicUrl());
        }
        return pictures;
    }

    @Override
    public UserParcel getTeacher() {
        return teacher;
    }

    @Override
    public UserParcel getStudent() {
        return student;
    }

    @Override
    public void setTeacher(UserParcel teacherParcel) {
        this.teacher = teacherParcel;
    }
}
