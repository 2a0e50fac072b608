/*
 * Reuses ForgotPasswordResponse's errorCode and message for the resend-verification reply.
 */
package com.norsanix.android.engine.rest.authentication;

public class ResendVerificationResponse extends ForgotPasswordResponse {
}
