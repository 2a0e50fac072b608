package com.norsanix.android.translation.authentication;

import android.content.Context;
import android.content.Intent;

/**
 * Entry points driven by Android Intents whose extras carry the inputs. In
 * AuthenticationTranslation each call runs on the business thread and answers, if at all, through
 * broadcast intents, never a return value.
 */
public interface IAuthenticationTranslation {

  /**
   * Initialize the translation layer.
   */
  void init(Context context);

  /**
   * Check if the user is logged in or not.
   */
  void checkLogin(Intent intent) throws IllegalArgumentException;

  /**
   * Invoked when a user credentials are provided to sign in.
   * 
   * @param intent
   *          The Android Intent object that has user name, password and role
   *          as the extras.
   */
  void login(Intent intent) throws IllegalArgumentException;

  /**
   * Invoked when a user authcode is provided to sign in with a particular
   * source.
   * 
   * @param intent
   *          The Android Intent object that has authcode, source and role as
   *          the extras.
   */
  void socialLogin(Intent intent) throws IllegalArgumentException;

  /**
   * Fetch the user profile.
   */
  void getUserProfile(Intent intent) throws IllegalArgumentException;

  /**
   * Register on GCM with the app version passed in the extras.
   */
  void registerOnGcm(Intent intent) throws IllegalArgumentException;

  /**
   * Logout.
   */
  void logout(Intent intent);

  /**
   * Fetch user settings.
   */
  void getUserSettings(Intent intent);

  /**
   * Store user settings.
   * 
   * @param intent
   *          The Android Intent object that has the settings as the extras.
   */
  void storeUserSettings(final Intent intent);

  /**
   * Fetches the app configuration.
   */
  void fetchConfig(Intent intent);

  /**
   * Fetch the what's new entries.
   */
  void getWhatsNewText(Intent intent);
}
