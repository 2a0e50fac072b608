/*
 * Reads info.extensionNumber from a user-profile reply and posts it as a success event on the
 * engine's bus. A missing key or a failed request posts a failure event instead. SessionEngine
 * creates one instance per getTeacherExtensionNumber call.
 */
package com.norsanix.android.engine.session;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.interfaces.engine.session.events.IGetTeacherExtensionNumberFailureEvent;
import com.norsanix.interfaces.engine.session.events.IGetTeacherExtensionNumberSuccessEvent;

import org.json.JSONException;
import org.json.JSONObject;

class TeacherExtensionNumberCallback extends BaseJsonHttpCallBack {

    final SessionEngine engine;

    TeacherExtensionNumberCallback(SessionEngine engine) {
        this.engine = engine;
    }

    @Override
    protected void handleResponse(JSONObject response, long serverTime) {
        try {
            JSONObject userInfoResponse = response.getJSONObject("info");
            // getString throws when the key is absent, so success is posted only when both "info"
            // and "extensionNumber" exist.
            final String extensionNumber = userInfoResponse.getString("extensionNumber");
            engine.eventBus.post(new IGetTeacherExtensionNumberSuccessEvent() {
                @Override
                public String getExtensionNumber() {
                    return extensionNumber;
                }
            });
        } catch (JSONException e) {
            // A missing "info" or "extensionNumber" is logged and a failure event is posted.
            Log.ef(SessionEngine.logTag, e.getMessage(), e);
            engine.eventBus.post(new IGetTeacherExtensionNumberFailureEvent() {
            });
        }
    }

    @Override
    protected void handleError(String errMessage) {
        // The error message is not passed on; subscribers see the same failure event as for a
        // parse error.
        engine.eventBus.post(new IGetTeacherExtensionNumberFailureEvent() {
        });
    }
}
