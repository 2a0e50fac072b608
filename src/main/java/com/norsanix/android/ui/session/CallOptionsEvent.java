/*
 * Event posted on the app's event bus by CallOptionsView, wrapping a single Action that asks to
 * start or end a call or to turn mute or video on or off.
 */
package com.norsanix.android.ui.session;

public class CallOptionsEvent {

    public enum Action {
        INITIATE_CALL, END_CALL, ENABLE_MUTE, DISABLE_MUTE, ENABLE_VIDEO, DISABLE_VIDEO
    }

    Action action;

    public CallOptionsEvent(Action action) {
        this.action = action;
    }


    @Override
    public String toString() {
        return "CallOptionsEvent{" +
                "action=" + action +
                '}';
    }
}
