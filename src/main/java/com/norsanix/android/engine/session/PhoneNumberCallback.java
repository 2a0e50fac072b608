/*
 * Turns the server's reply to an add-contact-number request into one bus event. A reply that
 * carries "number" becomes a success event holding the number and four flags. A reply without
 * "number", or a transport or server error, becomes a failure event. SessionEngine creates a new
 * instance for each addInSessionContactNumber call, and the instance posts through that engine's
 * eventBus field. The engine must therefore have run onStart, which sets that field, before the
 * reply arrives.
 */
package com.norsanix.android.engine.session;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.interfaces.engine.session.events.IAddInSessionContactNumberFailureEvent;
import com.norsanix.interfaces.engine.session.events.IAddInSessionContactNumberSuccessEvent;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneNumberCallback extends BaseJsonHttpCallBack {

    /**
     * Engine whose eventBus receives every event this callback posts; the bus is the only part of
     * the engine used here.
     */
    final SessionEngine engine;

    PhoneNumberCallback(SessionEngine engine) {
        this.engine = engine;
    }

    @Override
    protected void handleResponse(JSONObject response, long serverTime) {
        // Any JSONException thrown while reading the reply is handled once in the catch below, so
        // a single bad value fails the whole reply instead of producing a partial success.
        try {
            final String number;
            // has() is checked first so that an absent key maps to null instead of making
            // getString throw.
            if (response.has("number")) {
                number = response.getString("number");
            } else {
                number = null;
            }
            // A reply without a number counts as failure; the event carries no message because the
            // reply has no server error text to pass on.
            if (number == null) {
                engine.eventBus.post(new IAddInSessionContactNumberFailureEvent(){
                    @Override
                    public String getErrorMessage() {
                        return null;
                    }
                });
            } else {
                // Each flag defaults to false when its key is absent. A key that is present but
                // cannot be read as a boolean makes getBoolean throw, which turns the whole reply
                // into a failure.
                final boolean isDnd;
                if (response.has("isDND")) {
                    isDnd = response.getBoolean("isDND");
                } else {
                    isDnd = false;
                }
                final boolean isWhitelisted;
                if (response.has("isWhitelisted")) {
                    isWhitelisted = response.getBoolean("isWhitelisted");
                } else {
                    isWhitelisted = false;
                }
                final boolean isVerified;
                if (response.has("isVerified")) {
                    isVerified = response.getBoolean("isVerified");
                } else {
                    isVerified = false;
                }
                final boolean isActiveForCall;
                if (response.has("isActiveForCall")) {
                    isActiveForCall = response.getBoolean("isActiveForCall");
                } else {
                    isActiveForCall = false;
                }
                // All five values are captured as final locals first, so the event returns the
                // same snapshot no matter when a subscriber reads it.
                engine.eventBus.post(new IAddInSessionContactNumberSuccessEvent() {

                    @Override
                    public String getNumber() {
                        return number;
                    }

                    @Override
                    public boolean isDND() {
                        return isDnd;
                    }

                    @Override
                    public boolean isWhitelisted() {
                        return isWhitelisted;
                    }

                    @Override
                    public boolean isVerified() {
                        return isVerified;
                    }

                    @Override
                    public boolean isActiveForCall() {
                        return isActiveForCall;
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed value is logged and posted as failure, with a null error message.
            Log.ef(SessionEngine.logTag, "", e);
            engine.eventBus.post(new IAddInSessionContactNumberFailureEvent(){
                @Override
                public String getErrorMessage() {
                    return null;
                }
            });
        }
    }

    @Override
    protected void handleError(final String errMessage) {
        // Transport or server errors pass their error text on; the parse failures above report
        // null instead.
        engine.eventBus.post(new IAddInSessionContactNumberFailureEvent() {
            @Override
            public String getErrorMessage() {
                return errMessage;
            }
        });
    }
}
