/*
 * Declares the authentication operations: password and social login, Gcm registration id handling,
 * config fetch, logout and the onStart/onStop lifecycle hooks.
 */
package com.norsanix.interfaces.engine.authentication;

public interface IAuthenticationEngine {

    void login(final String loginId, String password, final String versionInfoString);

    void socialLogin(String id, String authCode, String versionInfoString);

    void addUserIdToGcmServer(String regId, Long userId, String deviceInfo, IGcmUserRegisterCallBack iGcmUserRegisterCallBack);

    void removeUserIdFromGcmServer( final String regId,  Long userId, String deviceInfo, final IGcmUserRegisterCallBack iGcmUserRegisterCallBack);

    void removeGcmRegId(String regId);

    void registerOnGcm(IGcmRegisterCallBack igcmRegister);

    void setGcmRegId(String gcmRegId);

    void fetchConfig(Long userId, int versionNumber);

    void logout();

    void onStart();

    void onStop();

    /**
     * Receives the registration id once registerOnGcm completes.
     */
    interface IGcmRegisterCallBack {
        void onCompleted(String regId);

    }

    /**
     * Signals that adding or removing a user id on the Gcm server has completed; it carries no
     * result.
     */
    interface IGcmUserRegisterCallBack {
        void onCompleted();
    }

}
