/*
 * Builds JSON request bodies for the verification screen from the signed-up user's parcel and
 * passes them to a Retrofit Rx login interface pointed at the platform base URL. Each call returns
 * that interface's Observable of Result, so the caller picks the threads and receives transport
 * failures wrapped in the Result.
 */
package com.norsanix.android.ui.signup.verifyContact;

import com.google.gson.JsonObject;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.authentication.LoginRestInterface;
import com.norsanix.android.engine.rest.authentication.ResendVerificationResponse;
import com.norsanix.android.engine.rest.authentication.VerifyContactResponse;
import com.norsanix.android.parcels.authentication.UserParcel;

import junit.framework.Assert;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class VerifyContactService implements VerifyContact.Model
{
    private static final String tag = VerifyContactService.class.getSimpleName();

    private final LoginRestInterface loginService;
    private UserParcel userParcel;

    public VerifyContactService(final UserParcel userParcel)
    {
        // A null parcel fails the JUnit assertion here, during construction, before any request
        // can be built.
        Assert.assertNotNull(userParcel);
        this.userParcel = userParcel;
        this.loginService = ServiceGenerator.createRxService(LoginRestInterface.class,
                                                             ServerAddresses.PLATFORM_BASE_URL);
    }

    @Override
    public Observable<Result<VerifyContactResponse>> verifyContact(final String code)
    {
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("verificationCode", code);
        // otpOnly is sent as true on every verify request.
        requestObj.addProperty("otpOnly", true);
        // The same user id fills both the session and calling user fields, and the role comes from
        // the static UserRole.getRole().
        requestObj.addProperty("sessionUserId", userParcel.getUserId());
        requestObj.addProperty("callingUserId", userParcel.getUserId());
        requestObj.addProperty("role", UserRole.getRole());
        return loginService.verifyContactNumber(requestObj);
    }

    @Override
    public Observable<Result<ResendVerificationResponse>> resendVerification()
    {
        JsonObject requestObj = new JsonObject();
        // Resend sends the number and phone code as separate fields and includes only the session
        // user id, with no role.
        requestObj.addProperty("number", userParcel.getContactNumber());
        requestObj.addProperty("phoneCode", userParcel.getPhoneCode());
        requestObj.addProperty("sessionUserId", userParcel.getUserId());

        return loginService.resendContactNumberVerificationCode(requestObj);
    }
}
