/*
 * Implements the ask-doubt model on a Retrofit RxJava REST client, and its only mutable state is
 * the signed-in user. Login is judged only by whether that user is non-null, and setRegisteredUser
 * can supply one later. postDoubt turns a QuestionViewModel into a PostDoubtRequest and pairs each
 * result with the doubt that produced it. getRecentDoubts fetches the user's doubts. postDoubt,
 * getUploadFileName and setContactVerified read the user, so a user must be set before any of them
 * is called.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.RRPair;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.engine.rest.instaHelp.AskDoubtRestInterface;
import com.norsanix.engine.rest.instaHelp.PostDoubtRequest;
import com.norsanix.engine.rest.instaHelp.PostDoubtResponse;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.functions.Func1;

public class AskDoubtService implements AskDoubtMVP.Model {

    private static final String logTag = AskDoubtService.class.getSimpleName();

    private AskDoubtRestInterface askDoubtApi;

    private UserParcel registeredUser;

    public AskDoubtService(UserParcel registeredUser) {
        this.registeredUser = registeredUser;
        // The client is built once for each service, against the platform base URL, and every
        // request below uses it.
        this.askDoubtApi = ServiceGenerator.createRxService(AskDoubtRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
    }

    @Override
    public boolean isLoggedIn() {
        return registeredUser != null;
    }

    @Override
    public void setContactVerified(boolean contactVerified) {
        Log.vf(logTag, "::contactVerified:: verified = [" + contactVerified + "]");
        // Changes the held UserParcel in place, so it requires a registered user.
        registeredUser.setIsContactNumberVerified(contactVerified);
    }

    @Override
    public void setRegisteredUser(UserParcel userParcel) {
        Log.vf(logTag, "::setRegisteredUser:: userParcel = [" + userParcel + "]");
        this.registeredUser = userParcel;
    }

    @Override
    public Observable<RRPair<QuestionViewModel, Result<PostDoubtResponse>>> postDoubt(final QuestionViewModel model) {
        Log.vf(logTag, "::postDoubt::");
        // The question text and the grade info are both required; junit's Assert throws
        // AssertionFailedError if either is null.
        Assert.assertNotNull(model.getQuestion());
        Assert.assertNotNull(model.getGradeInfo());

        PostDoubtRequest request = new PostDoubtRequest();
        // The attachments list is always sent, empty when the doubt has no image, and it holds at
        // most one remote URL.
        List<String> attachments = new ArrayList<>(1);
        if (model.getAttachment() != null) {
            attachments.add(model.getAttachment().remoteUrl);
        }

        request.setBoardId(String.valueOf(model.getGradeInfo().getBoardId()));
        request.setAttachments(attachments);
        // The same user id fills both the calling-user field and the user field.
        request.setCallingUserId(registeredUser.getUserId());
        request.setUserId(registeredUser.getUserId());
        request.setDoubtText(model.getQuestion());
        // The grade is kept as a String and parsed here, so a non-numeric grade throws
        // NumberFormatException.
        request.setGrade(Integer.parseInt(model.getGradeInfo().getGrade()));
        request.setRequestSource("MOBILE");
        // Each Result, whether success or error, is mapped to a pair with the original model, so
        // failures reach the subscriber as values.
        return askDoubtApi.postDoubt(request).map(new Func1() {
            @Override
            public Object call(Object o) {
                return pairResult(model, (Result<PostDoubtResponse>) o);
            }
        });
    }

    static RRPair pairResult(QuestionViewModel model, Result<PostDoubtResponse> result) {
        return new RRPair<>(model, result);
    }

    @Override
    public Observable<List<QuestionViewModel>> getMyDoubts() {
        // Completes at once without emitting anything.
        return Observable.empty();
    }

    @Override
    public Observable<Result<List<PostDoubtResponse>>> getRecentDoubts() {
        // A logged-out user gets a successful empty list without any network call, so subscribers
        // handle one response shape.
        if (!isLoggedIn()) {
            return Observable.just(Result.response(Response.success(new ArrayList<PostDoubtResponse>())));
        }
        // The user id is the only filter set; the other arguments are null apart from the fixed 0
        // and 10.
        return askDoubtApi.getDoubts(null, registeredUser.getUserId(), null, null, 0, 10);
    }

    @Override
    public String getUploadFileName() {
        // Built from a fixed prefix, the user id and the current time in milliseconds, always
        // ending in .jpg; it needs a registered user.
        return AppUtils.generateUniqueFileName("instahelp", String.valueOf(registeredUser.getUserId()), System.currentTimeMillis()) + ".jpg";
    }

    @Override
    public UserParcel getUser() {
        return registeredUser;
    }

    @Override
    public void disconnectChat() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // for that action receive it.
        Intent intent = new Intent("com.norsanix.chat.action.DISCONNECT_CHAT_CHANNEL");
        LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);
    }
}
