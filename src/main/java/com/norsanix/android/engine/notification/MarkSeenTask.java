/*
 * Sends a mark-seen request for one notification to the notification REST service and, when the
 * reply confirms it, posts a success event on the shared event bus. All the work happens in run,
 * which NotificationEngine hands to its business executor. The request is enqueued asynchronously,
 * so the outcome arrives later in the callback. A failed request or a malformed reply is only
 * logged, and no event is posted.
 */
package com.norsanix.android.engine.notification;

import com.google.gson.JsonObject;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.android.engine.rest.notification.NotificationRestInterface;
import com.norsanix.interfaces.engine.notification.NotificationMarkSeenSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkSeenTask implements Runnable {

	private static final String logTag = MarkSeenTask.class.getSimpleName();

	private IFilterFactory filterFactory;

	private final IEventBus eventBus;

    private final Long entityId;
    private final Long userId;
    private final String notificationId;

	public MarkSeenTask(Long userId,
			String notificationId, Long entityId) {
        this.entityId = entityId;
        this.userId=userId;
		this.notificationId = notificationId;
		// The bus and filter factory are taken from their singletons when the task is built, so a
		// task uses whatever instances exist at that moment.
		this.eventBus = EventBusImpl.getInstance();
		this.filterFactory = FilterFactory.getInstance();
	}

	@Override
	public void run() {
        Log.d(logTag, "markSeenNotifiction");


        NotificationRestInterface getService = ServiceGenerator
                .createService(NotificationRestInterface.class,
                        ServerAddresses.PLATFORM_BASE_URL);

        // The body carries all three ids exactly as passed to the constructor.
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("userId",userId);
        jsonObject.addProperty("notificationId",notificationId);
        jsonObject.addProperty("entityId",entityId);

        // Building the call does not send it; the callback is prepared first so the auth filter
        // can be attached before enqueue.
        HttpCall<JSONObject> httpCall = getService
                .markNotificationsSeen(jsonObject);

        BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long txTime) {
                try {
                    Log.d(logTag, "markSeenNotification: "
                            + response.toString());

                    boolean isMarked = response.getBoolean("isMarked");
                    // This local shadows the field of the same name, which is why the check below
                    // reaches the field through MarkSeenTask.this.
                    final String notificationId = response.getString("notificationId");


                    // An event is posted only when the server reports isMarked true and echoes
                    // back this task's own notification id; any other reply is ignored.
                    if(isMarked && MarkSeenTask.this.notificationId.equals(notificationId)) {

                        eventBus.post(new NotificationMarkSeenSuccess() {
                            @Override
                            public String getNotificationId() {
                                return notificationId;
                            }

                            @Override
                            public Long getNotificationEntityId() {
                                // The entity id comes from the task, not from the reply, which
                                // carries none that is read here.
                                return entityId;
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply missing isMarked or notificationId lands here, so no success event
                    // is posted.
                    Log.w(logTag, e.getMessage(), e);
                }
            }

            @Override
            protected void handleError(String errorMessage) {
                Log.w(logTag, "markSeenNotifiction failed");
            }
        };

        // The auth status filter is attached before enqueue so that it sees this call's response.
        httpCallBack
                .addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
	}
}
