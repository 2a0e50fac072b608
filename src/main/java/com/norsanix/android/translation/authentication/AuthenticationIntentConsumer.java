/*
 * Listens on the in-process local broadcast bus for ten authentication actions and hands each
 * received intent to the AuthenticationTranslation singleton. register must run first: it stores
 * the context, initializes the translation with it, builds the filter and attaches the single
 * receiver. unregister detaches that receiver using the stored context. The receiver checks the
 * action against each string in turn and calls the matching translation method with the whole
 * intent, so the translation reads its own extras. Actions not listed fall through without effect.
 */
package com.norsanix.android.translation.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.translation.IIntentConsumers;

public class AuthenticationIntentConsumer implements IIntentConsumers {

    private static final String logTag = AuthenticationIntentConsumer.class.getSimpleName();

    /**
     * One shared instance with a private constructor, so every caller registers and unregisters
     * the same receiver.
     */
    private static AuthenticationIntentConsumer instance = new AuthenticationIntentConsumer();

    public static AuthenticationIntentConsumer getInstance() {
        return instance;
    }

    private AuthenticationIntentConsumer() {
    }

    /**
     * These three fields are set only by register, which the receiver and unregister rely on.
     */
    private Context context;
    private IntentFilter intentFilter;
    private IAuthenticationTranslation translation;

    @Override
    public void register(Context context) {
        Log.d(logTag, "start");
        this.context = context;
        translation = AuthenticationTranslation.getInstance();
        translation.init(context);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.norsanix.authentication.action.CHECK_LOGIN");
        intentFilter.addAction("com.norsanix.authentication.action.LOGIN");
        intentFilter.addAction("com.norsanix.authentication.action.GET_USER_PROFILE");
        intentFilter.addAction("com.norsanix.authentication.action.PLAY_SERVICE_REG");
        intentFilter.addAction("com.norsanix.authentication.action.LOGOUT");
        intentFilter.addAction("com.norsanix.authentication.action.GET_CONFIG");
        intentFilter.addAction("com.norsanix.authentication.action.GET_USER_SETTINGS");
        intentFilter.addAction("com.norsanix.authentication.action.STORE_USER_SETTINGS");
        intentFilter.addAction("com.norsanix.authentication.action.SOCIAL_LOGIN");
        intentFilter.addAction("com.norsanix.authentication.action.GET_WHATS_NEW_TEXT");
        // The explicit outer reference selects the field assigned above rather than the parameter;
        // both hold the same context at this point.
        LocalBroadcastManager.getInstance(AuthenticationIntentConsumer.this.context).registerReceiver(receiver,
                intentFilter);
    }

    @Override
    public void unregister() {
        // LocalBroadcastManager matches by receiver object, and this is the same receiver instance
        // attached in register.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Created with the instance and never replaced.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.d(logTag, "receive intent: " + intent.getAction());
            // TextUtils.equals accepts null, so an intent with no action matches no branch and is
            // dropped without an exception.
            if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.CHECK_LOGIN")) {
                translation.checkLogin(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.LOGIN")) {
                translation.login(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.SOCIAL_LOGIN")) {
                translation.socialLogin(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.GET_USER_PROFILE")) {
                translation.getUserProfile(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.PLAY_SERVICE_REG")) {
                // The translation method names differ from the action names for PLAY_SERVICE_REG
                // and GET_CONFIG.
                translation.registerOnGcm(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.LOGOUT")) {
                translation.logout(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.GET_CONFIG")) {
                translation.fetchConfig(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.GET_USER_SETTINGS")) {
                translation.getUserSettings(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.STORE_USER_SETTINGS")) {
                Log.d(logTag, "receive ACTION_STORE_USER_SETTINGS");
                translation.storeUserSettings(intent);
            } else if (TextUtils.equals(intent.getAction(), "com.norsanix.authentication.action.GET_WHATS_NEW_TEXT")) {
                Log.d(logTag, "receive ACTION_GET_WHATS_NEW_TEXT");
                translation.getWhatsNewText(intent);
            }
        }
    };
}
