/*
 * Implements the authentication engine: email and social login, loading the remote app
 * configuration, and registering this device for push messages. Each network operation builds a
 * REST service against the platform base URL, sends a JSON body or query parameters, and enqueues
 * an asynchronous callback. Results are not returned; they are posted as event objects on the
 * shared event bus: user details, unauthorized-login error, network error, app config or config
 * error. onStart must run before any other method, because it fetches the executor, event bus,
 * push handler and filter factory singletons and registers this instance on the bus; onStop
 * unregisters it. The GCM registration id is obtained on a resource thread and handed back on the
 * business thread, while the server-side registration calls report success through callback
 * interfaces.
 */
package com.norsanix.android.engine.authentication;

import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.BaseApp;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.authentication.LoginRestInterface;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.android.engine.rest.gcm.GcmRestInterface;
import com.norsanix.android.parcels.authentication.AppUpdateParcel;
import com.norsanix.android.parcels.authentication.FeatureConfigParcel;
import com.norsanix.android.platform.PlatformFactory;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.interfaces.business.authentication.events.RtcConfig;
import com.norsanix.interfaces.engine.authentication.IAuthenticationEngine;
import com.norsanix.interfaces.engine.authentication.events.AppEngineConfig;
import com.norsanix.interfaces.engine.authentication.events.IAppConfigError;
import com.norsanix.interfaces.engine.authentication.events.IAuthenticationLost;
import com.norsanix.interfaces.engine.authentication.events.NetworkError;
import com.norsanix.interfaces.engine.authentication.events.UnAuthorizedLoginError;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;
import com.norsanix.managers.common.pubnub.IPubnubHandler;
import com.norsanix.managers.common.pubnub.PubnubHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationEngineHandler implements IAuthenticationEngine {
    private static final String logTag = AuthenticationEngineHandler.class.getSimpleName();
    /**
     * Created lazily on the first registerOnGcm run and reused by every later registration; only
     * the resource-thread runnable touches it.
     */
    private GoogleCloudMessaging gcm = null;

    /**
     * These collaborators stay null until onStart assigns them, so calling any engine method
     * earlier fails with a NullPointerException.
     */
    private IBusinessExecutor businessExecutor;
    private IEventBus eventBus;
    private EngineUtility engineUtility;
    private IPubnubHandler pubnubHandler;
    private IFilterFactory filterFactory;

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        businessExecutor = BusinessExecutor.getInstance();
        eventBus = EventBusImpl.getInstance();
        eventBus.register(this);
        engineUtility = EngineUtility.getInstance();
        pubnubHandler = PubnubHandler.getInstance();
        filterFactory = FilterFactory.getInstance();
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop");
        // Only the bus registration is undone; the other fields keep their references, and a later
        // onStart reassigns them.
        eventBus.unregister(this);
    }

    /**
     * IAuthenticationEngine overrides
     */

    @Override
    public void login(String email, String password, final String role) {
        // The outcome arrives later as exactly one event tagged with the EMAIL login type:
        // UserDetails when the role matches, UnAuthorizedLoginError when it differs, or
        // NetworkError when parsing or transport fails.
        Log.d(logTag, "login request for user: " + email);
        LoginRestInterface lri = ServiceGenerator.createService(
                LoginRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("password", password);
        object.addProperty("role", role);
        lri.login(object).enqueue(new BaseJsonHttpCallBack() {

            @Override
            protected void handleResponse(JSONObject response, long requestTime) {
                try {
                    final UserDetails details = DataTranslator.parseUserDetailsFromJson(response);
                    details.setLoginType(AppConstants.SocialSource.EMAIL.toString());
                    // A null requested role accepts any account; otherwise the role returned by
                    // the server must be equal, case-sensitively. For example, requesting
                    // "teacher" when the server returns "student" posts UnAuthorizedLoginError
                    // instead of the details.
                    if (role == null || role.equals(details.getRole())) {
                        eventBus.post(details);
                    } else {
                        eventBus.post(new UnAuthorizedLoginError() {

                            @Override
                            public String getLoginType() {
                                return AppConstants.SocialSource.EMAIL.toString();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure is reported with the fixed reason "NETWORK_ERROR" rather
                    // than the exception text, so subscribers see it as the same event type as a
                    // transport failure.
                    Log.d(logTag, e.getMessage(), e);
                    eventBus.post(new NetworkError() {

                        @Override
                        public String getReason() {
                            return "NETWORK_ERROR";
                        }

                        @Override
                        public String getLoginType() {
                            return AppConstants.SocialSource.EMAIL.toString();
                        }
                    });
                }
            }

            @Override
            protected void handleError(final String errorMessage) {
                // The message is captured as a final variable so the anonymous event can return it
                // when a subscriber reads it later.
                eventBus.post(new NetworkError() {

                    @Override
                    public String getReason() {
                        return errorMessage;
                    }

                    @Override
                    public String getLoginType() {
                        return AppConstants.SocialSource.EMAIL.toString();
                    }
                });
            }

        });
    }

    @Override
    public void socialLogin(String code, final String source, final String role) {
        // The requested role is not sent to the server here; it is only compared locally against
        // the parsed details. The login type is the source string itself rather than EMAIL.
        Log.d(logTag, "socialLogin");
        LoginRestInterface lri = ServiceGenerator.createService(
                LoginRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("source", source);

        lri.socialLogin(object).enqueue(new BaseJsonHttpCallBack() {

            @Override
            public void handleResponse(JSONObject response, long requestTime) {
                try {
                    UserDetails details = DataTranslator.parseUserDetailsFromJson(response);
                    details.setLoginType(source);
                    // Same rule as email login: a null role accepts any account, and otherwise an
                    // exact match is needed before the details are posted.
                    if (role == null || role.equals(details.getRole())) {
                        eventBus.post(details);
                    } else {
                        eventBus.post(new UnAuthorizedLoginError() {

                            @Override
                            public String getLoginType() {
                                return source;
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Unlike the email path, a parse failure is not logged here before the
                    // NetworkError is posted.
                    eventBus.post(new NetworkError() {

                        @Override
                        public String getReason() {
                            return "NETWORK_ERROR";
                        }

                        @Override
                        public String getLoginType() {
                            return source;
                        }
                    });
                }
            }

            @Override
            public void handleError(final String errorMessage) {
                eventBus.post(new NetworkError() {

                    @Override
                    public String getReason() {
                        return errorMessage;
                    }

                    @Override
                    public String getLoginType() {
                        return source;
                    }
                });
            }

        });
    }

    @Override
    public void registerOnGcm(final IGcmRegisterCallBack callBack) {
        Log.d(logTag, "registerOnGcm");
        // gcm.register blocks on the network, so it runs on the resource thread; the callback is
        // then moved to the business thread, so callers always receive the id there.
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(BaseApp.getAppContext());
                }
                try {
                    String SENDER_ID = "YOUR_GCM_SENDER_ID";
                    // Blocks until an id is returned or an IOException is thrown.
                    final String registrationId = gcm.register(SENDER_ID);
                    Log.d(logTag, "Registered on Gcm: " + registrationId);
                    businessExecutor.executeInBusinessThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onCompleted(registrationId);
                        }
                    });
                } catch (IOException io) {
                    // On failure the callback is never invoked, so a caller waiting for
                    // onCompleted receives no signal at all.
                    Log.d(logTag, "registerOnGcm exception: " + io.getMessage());
                }
            }
        });
    }

    @Override
    public void logout() {
        // No network call is made and no state is cleared here; logout consists only of this
        // event, which subscribers act on.
        eventBus.post(new IAuthenticationLost());
    }

    @Override
    public void fetchConfig(Long userId, int versionCode) {
        // Query values sent: the user id, the device UUID, the version code as a string, the
        // literal "mobile", the current user role, the ANDROID device type and the SDK level as a
        // string.
        LoginRestInterface lri = ServiceGenerator.createService(
                LoginRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        lri.getMobileConfig(
                userId,
                PlatformFactory.getDeviceUuidFactory().getDeviceUuid(),
                String.valueOf(versionCode),
                "mobile",
                UserRole.getRole(),
                AppConstants.DeviceType.ANDROID.toString(),
                String.valueOf(Build.VERSION.SDK_INT)).enqueue(new BaseJsonHttpCallBack() {

            @Override
            protected void handleResponse(JSONObject object, long requestTime) {
                try {
                    Gson gson = new Gson();
                    // app_update is stored as a JSON string and decoded by Gson. If the key is
                    // missing, getString throws JSONException and an IAppConfigError is posted
                    // instead.
                    AppUpdateParcel parcel = gson.fromJson(object.getString("app_update"), AppUpdateParcel.class);

                    // feature_config is also a string, parsed here into an array. Each element
                    // sets at most one feature, taken from the first key found in the order
                    // session, verify_contact, ask_doubt, cmds. For example,
                    // {"session":true,"cmds":false} sets only the session flag. Elements with none
                    // of these keys are skipped, and features that never appear keep the parcel's
                    // defaults.
                    JSONArray array = new JSONArray(object.getString("feature_config"));
                    FeatureConfigParcel featureParcel = new FeatureConfigParcel();

                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject jsonObject = array.getJSONObject(i);
                        if (jsonObject.has("session")) {
                            featureParcel.setSession(jsonObject.getBoolean("session"));
                        } else if (jsonObject.has("verify_contact")) {
                            featureParcel.verifyContact = jsonObject.getBoolean("verify_contact");
                        } else if (jsonObject.has("ask_doubt")) {
                            featureParcel.setEnableAskDoubt(jsonObject.getBoolean("ask_doubt"));
                        } else if (jsonObject.has("cmds")) {
                            featureParcel.setCmds(jsonObject.getBoolean("cmds"));
                            // A cmds element must also carry both help-video strings; if either is
                            // missing, getString throws and the whole config fails with
                            // IAppConfigError.
                            featureParcel.setTeacherCmdsHelpVideo(jsonObject.getString("teacherCmdsHelpVideo"));
                            featureParcel.setStudentCmdsHelpVideo(jsonObject.getString("studentCmdsHelpVideo"));
                        }
                    }

                    // Required key: if it is absent, the whole response is treated as a config
                    // error.
                    boolean feedBackPending = object.getBoolean("feedback_pending");

                    Log.vf(logTag, "Parsed data update : %s feature config: %s feedback: %s",
                            parcel, featureParcel, feedBackPending);

                    // The event is filled only after every required field has been parsed, so
                    // subscribers never receive a partly built config.
                    final AppEngineConfig config = new AppEngineConfig();
                    config.setFeedBackPending(feedBackPending);
                    config.setForceUpgrade(parcel.getShouldForceUpdate());
                    config.setMessage(parcel.getMessage());
                    config.setUpdateAvailable(parcel.getUpdateAvailable());
                    config.setSessionEnabled(featureParcel.isSessionEnabled());
                    config.setVerifyContactEnabled(featureParcel.verifyContact);
                    config.setEnableAskDoubt(featureParcel.getEnableAskDoubt());
                    config.setEnableCmds(featureParcel.getCmds());
                    config.setCmdsStudentHelpVideo(featureParcel.getStudentCmdsHelpVideo());
                    config.setCmdsTeacherHelpVideo(featureParcel.getTeacherCmdsHelpVideo());

                    // Optional key; when it is absent, the config keeps its default support email.
                    if (object.has("support_email"))
                        config.setSupportEmail(object.getString("support_email"));

                    // A fresh RtcConfig is used when rtc_data is absent, so a response without RTC
                    // data still produces a config.
                    RtcConfig rtcConfig = new RtcConfig();

                    if(object.has("rtc_data"))
                        rtcConfig  = gson.fromJson(object.getString("rtc_data"), RtcConfig.class);

                    Log.d(logTag, rtcConfig.toString());

                    config.setRtcConfig(rtcConfig);

                    eventBus.post(config);

                } catch (JSONException je) {
                    Log.w(logTag, je.getMessage());
                    // Parse failures and transport failures both post an empty anonymous
                    // IAppConfigError that carries no reason.
                    eventBus.post(new IAppConfigError() {});
                }
            }

            @Override
            protected void handleError(String errorMessage) {
                eventBus.post(new IAppConfigError() {});
            }
        });
    }

    @Override
    public void setGcmRegId(String gcmRegId) {
        // The registration id is only handed to the push handler; no server call is made here.
        pubnubHandler.setPushToken(gcmRegId);
    }

    @Override
    public void removeGcmRegId(String gcmRegId) {
        // Removal goes through the push handler without using the id passed in.
        pubnubHandler.removePushNotification();
    }

    @Override
    public void addUserIdToGcmServer(String regId, Long userId, String deviceId, final IGcmUserRegisterCallBack callBack) {
        Log.d(logTag, "addUserIdToGcmServer for user: " + userId);
        GcmRestInterface gri = ServiceGenerator.createService(
                GcmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject object = new JsonObject();
        object.addProperty("userId", userId);
        object.addProperty("regId", regId);
        object.addProperty("deviceId", deviceId);
        // The call is created first and the callback is configured before enqueueing, so that the
        // auth-status filter is attached before any response can arrive.
        HttpCall<JSONObject> call = gri.addRegistrationId(object);
        BaseJsonHttpCallBack back = new BaseJsonHttpCallBack() {

            @Override
            protected void handleResponse(JSONObject response, long requestTime) {
                Log.d(logTag, "addUserIdToGcmServer success");
                // Success is reported only through the callback; this method posts no event.
                callBack.onCompleted();
            }

            @Override
            protected void handleError(String errorMessage) {
                // Failure is only logged; the callback is not invoked.
                Log.d(logTag, "addUserIdToGcmServer failure: " + errorMessage);
            }

        };
        back.addFilter(filterFactory.createAuthStatusFilter());
        call.enqueue(back);
    }

    @Override
    public void removeUserIdFromGcmServer(String regId, Long userId, String deviceId, final IGcmUserRegisterCallBack callBack) {
        Log.d(logTag, "removeUserIdFromGcmServer for user: " + userId);
        GcmRestInterface gri = ServiceGenerator.createService(
                GcmRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);
        JsonObject object = new JsonObject();
        object.addProperty("userId", userId);
        object.addProperty("regId", regId);
        object.addProperty("deviceId", deviceId);
        // Same request body as addUserIdToGcmServer, but no auth-status filter is attached to this
        // callback.
        gri.removeRegistrationId(object).enqueue(new BaseJsonHttpCallBack() {

            @Override
            protected void handleResponse(JSONObject response, long requestTime) {
                Log.d(logTag, "removeUserIdFromGcmServer success");
                callBack.onCompleted();
            }

            @Override
            protected void handleError(String errorMessage) {
                // As with registration, failure is only logged and the callback is not invoked.
                Log.d(logTag, "removeUserIdFromGcmServer errorMessage" + errorMessage);
            }
        });
    }
}
