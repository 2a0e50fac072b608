/*
 * Collects the phone entries from a user-profile reply into UserPhone objects and posts them as
 * one success event on the engine's bus. A missing "phones" array or a failed request posts a
 * failure event instead. SessionEngine creates one instance per getStudentActiveNumber call.
 */
package com.norsanix.android.engine.session;

import com.google.gson.Gson;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.interfaces.business.session.events.UserPhone;
import com.norsanix.interfaces.engine.session.events.IGetStudentActiveNumberFailureEvent;
import com.norsanix.interfaces.engine.session.events.IGetStudentActiveNumberSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StudentActiveNumberCallback extends BaseJsonHttpCallBack {

    final SessionEngine engine;

    StudentActiveNumberCallback(SessionEngine engine) {
        this.engine = engine;
    }

    @Override
    protected void handleResponse(JSONObject response, long serverTime) {
        try {
            List<UserPhone> studentActiveNumberList = new ArrayList<>();

            JSONArray phoneArray = response.getJSONArray("phones");
            for (int index = 0; index < phoneArray.length(); index++) {
                // Each element is cast to JSONObject and serialized back to text so that Gson can
                // map its fields onto UserPhone.
                JSONObject phoneJsonObject = (JSONObject) phoneArray.get(index);
                UserPhone curUserPhone = new Gson()
                        .fromJson(phoneJsonObject.toString(),
                                UserPhone.class);

                Log.d(SessionEngine.logTag, "callbackStudentActiveNumber: " + curUserPhone);

                // Entries that come out as null or have no number are skipped. The list can
                // therefore be shorter than the array, or empty, and an empty list still posts
                // success.
                if (curUserPhone != null) {
                    if (curUserPhone.getNumber() != null) {
                        studentActiveNumberList.add(curUserPhone);
                    }
                }
            }
            engine.eventBus.post(new IGetStudentActiveNumberSuccessEvent() {
                @Override
                public List getNumber() {
                    return studentActiveNumberList;
                }
            });
        } catch (JSONException e) {
            // A missing "phones" array is logged and posted as failure.
            Log.ef(SessionEngine.logTag, e.getMessage(), e);
            engine.eventBus.post(new IGetStudentActiveNumberFailureEvent() {
            });
        }
    }

    @Override
    protected void handleError(String errMessage) {
        // Request failures post the same empty failure event as a missing array; the error text is
        // not passed on.
        engine.eventBus.post(new IGetStudentActiveNumberFailureEvent() {
        });
    }
}
