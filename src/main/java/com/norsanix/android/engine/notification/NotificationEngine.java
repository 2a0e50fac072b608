/*
 * Turns notification JSON from a socket listener, chat-channel bus events, push payloads and REST
 * fetches into Notifications objects through parseNotification, and publishes the results as
 * events on the shared bus rather than returning them. onStart must run before any other method,
 * because it fills the executor, bus, socket and filter-factory fields. setUserDetails records the
 * user and registers the socket listener, and invalidateUser undoes both. Parsing has side
 * effects: a blocked notification posts a logout request, and some types start background
 * MarkSeenTask runs using the stored user id.
 */
package com.norsanix.android.engine.notification;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.InstaLearnConstants.InstantSessionRequestStatus;
import com.norsanix.Utilities.NotificationConstants.NotificationEntityType;
import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.Utilities.engineUtils.EngineUtility;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.rest.BaseJsonHttpCallBack;
import com.norsanix.android.engine.rest.HttpCall;
import com.norsanix.android.engine.rest.IFilterFactory;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.filters.FilterFactory;
import com.norsanix.android.engine.rest.notification.NotificationRestInterface;
import com.norsanix.android.parcels.content.ContentNotificationData;
import com.norsanix.interfaces.business.chat.events.IChatChannelNotificationEvent;
import com.norsanix.interfaces.business.notification.AskDoubtNotificationPayload;
import com.norsanix.interfaces.business.notification.NotificationPayload;
import com.norsanix.interfaces.business.notification.Notifications;
import com.norsanix.interfaces.engine.notification.IGetNotificationListFailureEvent;
import com.norsanix.interfaces.engine.notification.ILogoutRequestEngine;
import com.norsanix.interfaces.engine.notification.INotificationEngine;
import com.norsanix.interfaces.engine.notification.INotificationFromServer;
import com.norsanix.interfaces.engine.notification.INotificationListFromServer;
import com.norsanix.interfaces.engine.notification.IUnreadNotificationCountEvent;
import com.norsanix.managers.common.socket.ISocketListener;
import com.norsanix.managers.common.socket.ISocketSender;
import com.norsanix.managers.common.socket.SocketListener;
import com.norsanix.managers.common.socket.SocketSender;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationEngine implements INotificationEngine {

	private static final String logTag = NotificationEngine.class
			.getSimpleName();

    /**
     * Sentinel meaning no user is set; userId starts here and invalidateUser resets it to this
     * value.
     */
    private static final Long noUserId = Long.valueOf(-1);

    private String userName = null;

	/**
	 * This is the user id given to mark-seen tasks started during parsing, so until setUserDetails
	 * runs those tasks send -1.
	 */
	private Long userId = noUserId;

	private IBusinessExecutor businessExecutor;

    private IEventBus eventBus;

    private ISocketSender socketSender;

    private ISocketListener socketListener;

    private EngineUtility engineUtility;

    private IFilterFactory filterFactory;
	
	public NotificationEngine() {
	}
		
	@Override
	public void onStart() {
		Log.d(logTag, "onStart");
		this.businessExecutor = BusinessExecutor.getInstance();
        this.eventBus=EventBusImpl.getInstance();
        // Registering here lets the @Subscribe handler below receive chat-channel events; onStop
        // undoes only this registration and leaves the socket listener to invalidateUser.
        this.eventBus.register(this);
        this.socketListener = SocketListener.getInstance();
        this.socketSender = SocketSender.getInstance();
        this.engineUtility = EngineUtility.getInstance();
        this.filterFactory = FilterFactory.getInstance();
	}
	
	@Override
	public void onStop() {
		Log.d(logTag, "onStop");
        this.eventBus.unregister(this);
	}
	
	@Override
	public void setUserDetails(String userName, Long userId) {
		Log.d(logTag, "setUserDetails userName: " + userName
                + " userId: " + userId );
        this.userName = userName;
        this.userId = userId;
        // The same listener object is passed to removeListener in invalidateUser, which is what
        // lets it be detached there.
        this.socketListener.addListener("NOTIFICATION", this.notificationListener);
	}

	@Override
	public void invalidateUser() {
        this.userName = null;
        this.userId = noUserId;
        this.socketListener.removeListener("NOTIFICATION", this.notificationListener);
	}

    @Override
    public void getNotificationList(Long userId, int start, int size) {

        NotificationRestInterface getService = ServiceGenerator
                .createService(NotificationRestInterface.class,
                        ServerAddresses.PLATFORM_BASE_URL);

        // start and size are widened to long to match the REST call and select the page of
        // notifications to fetch.
        HttpCall<JSONObject> httpCall = getService
                .getNotificationsInRange(userId, (long) start,
                        (long) size);

        BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long txTime) {
                try {
                    Log.d(logTag, "getNotificationList success");

                    final JSONArray notificationArray = response.getJSONArray("notifications");

                    final List<Notifications> notificationsList = new ArrayList<>();

                    if (notificationArray != null) {
                        for (int i = 0; i < notificationArray.length(); i++) {
                            // Each entry has its own try, so one malformed entry is logged and
                            // skipped while the rest are still parsed.
                            try {
                                JSONObject notificationJson = notificationArray
                                        .getJSONObject(i);
                                Notifications notification = parseNotification(notificationJson);
                                // Entries that parseNotification rejects are left out, and so are
                                // teacher ask-doubt acceptances; parsing has already started a
                                // mark-seen task for those.
                                if (notification != null &&
                                        !NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_TEACHER.equals(notification.getNotificationEntityType()))
                                    notificationsList.add(notification);
                            } catch (JSONException e) {
                                Log.d(logTag, e.getMessage(), e);
                            }
                        }
                    }

                    // The list event is posted even when no entries survive, so listeners can
                    // receive an empty list.
                    eventBus.post(new INotificationListFromServer() {
                        @Override
                        public List<Notifications> getNotificationsList() {
                            return notificationsList;
                        }
                    });
                } catch (JSONException e) {
                    Log.d(logTag, e.getMessage(), e);
                    // A response without a notifications array posts the same failure event as an
                    // HTTP error.
                    eventBus.post(new IGetNotificationListFailureEvent(){
                    });
                }
            }

            @Override
            protected void handleError(String errorMessage) {
                Log.w(logTag, errorMessage);
                eventBus.post(new IGetNotificationListFailureEvent(){

                });
            }
        };

        httpCallBack
                .addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
	}

	@Override
	public void markSeenNotifiction(Long userId, String notificationId, Long entityId) {
		Log.d(logTag, "markSeenNotifiction");

		// Only the task is queued here; the task itself enqueues the HTTP call when the executor
		// runs it.
		MarkSeenTask markSeenTask = new MarkSeenTask(userId,notificationId,entityId);
        this.businessExecutor.executeInBusinessThread(markSeenTask);
	}

    @Subscribe
    public void onReceivePubnubNotification(IChatChannelNotificationEvent chatChannelNotificationEvent) {
        Log.d(logTag, "onReceivePubnubNotification");
        try{
            final Notifications notification = parseNotification(chatChannelNotificationEvent.getNotificationData());
            if(notification != null){
                this.eventBus.post(new INotificationFromServer() {
                    @Override
                    public Notifications getNotification() {
                        return notification;
                    }
                });
            }
        }catch(JSONException ex){
            Log.w(logTag,ex.getMessage());
        }

    }

	/**
	 * The socket callback moves onto the business thread before parsing, so parsing and the events
	 * it posts happen there rather than on the socket's calling thread; it expects the
	 * notification JSONObject as the first argument.
	 */
	private Emitter.Listener notificationListener = new Emitter.Listener() {
		@Override
		public void call(final Object... args) {
            businessExecutor.executeInBusinessThread(new Runnable(){
                @Override
                public void run() {
                    Log.d(logTag, "onNotificationReceive");
                    JSONObject notificationJson = (JSONObject) args[0];
                    try {
                        Notifications notification = parseNotification(notificationJson);
                        if(notification != null){
                            final Notifications finalNotification = notification;
                            eventBus.post(new INotificationFromServer() {
                                @Override
                                public Notifications getNotification() {
                                    return finalNotification;
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        Log.w(logTag, e1.getMessage(), e1);
                        // The raw JSON is logged alongside the exception to show which payload
                        // failed.
                        Log.w(logTag, "" + notificationJson);
                    }
                }
            });
		}
	};

    /**
     * Returns null for an unknown type, an unknown LMS subtype, BLOCKED, or an instant session
     * request that is not in progress. A JSONException propagates when a required field is
     * missing, such as type, creationTime, isSeen, id, or header and description.
     */
    private Notifications parseNotification(JSONObject notificationObject) throws JSONException{
        Notifications notificationData = new Notifications();
        String notificationTypeStr = notificationObject.getString("type");
        NotificationEntityType notificationType = null;
        try{
            // valueOf throws IllegalArgumentException for any name outside the enum, which the
            // catch turns into a null result.
            notificationType = NotificationEntityType
                    .valueOf(notificationTypeStr);
            if(notificationType == null){
                return null;
            }
        }catch(IllegalArgumentException ex) {
            Log.d(logTag, "unsupported notification type: "+notificationTypeStr);
            return null;
        }
        notificationData
                .setNotificationEntityType(notificationType);

        Log.d(logTag,
                " notification type: " + notificationType);

        // A blocked notification triggers a logout request and reads no further fields, so the
        // method falls through to return null.
        if (NotificationEntityType.BLOCKED.equals(notificationType)) {
            eventBus.post(new ILogoutRequestEngine(){
            });
        } else {
            // A missing or non-numeric entityId defaults to 0 instead of rejecting the
            // notification.
            try{
                notificationData.setNotificationEntityId(notificationObject
                        .getLong("entityId"));
            }catch(JSONException ex){
                notificationData.setNotificationEntityId(0l);
            }
            // LMS_NOTIFICATION only wraps the real type: subType replaces the stored type, so the
            // payload and ask-doubt checks below see the subtype. For example, type
            // LMS_NOTIFICATION with subType LMS_TEST_REPORT is stored as LMS_TEST_REPORT and gets
            // a ContentNotificationData payload class.
            if (NotificationEntityType.LMS_NOTIFICATION
                    .equals(notificationType)) {
                String subNotificationTypeTag = notificationObject
                        .getString("subType");
                Log.d(logTag,
                        "parseNotificationFromJson: notification sub type: "
                                + subNotificationTypeTag);
                NotificationEntityType subNotificationType = null;
                try{
                    subNotificationType = NotificationEntityType
                            .valueOf(subNotificationTypeTag);
                    if(subNotificationType == null){
                        return null;
                    }
                }catch(IllegalArgumentException ex){
                    return null;
                }
                notificationData
                        .setNotificationEntityType(subNotificationType);
            }
            notificationData.setNotificationCreationTime(notificationObject
                    .getLong("creationTime"));
            notificationData.setSeen(notificationObject.getBoolean("isSeen"));
            notificationData.setNotificationId(notificationObject
                    .getString("id"));
            if (notificationObject.has("info")) {
                // For types other than the four listed, clazz stays null, but the payload is still
                // created from the raw info string.
                Class clazz = null;
                String info = notificationObject.getString("info");
                if(notificationData.getNotificationEntityType() == NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_STUDENT ||
                        NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_TEACHER.equals(notificationData.getNotificationEntityType())){
                    clazz = AskDoubtNotificationPayload.class;
                }
                if(NotificationEntityType.LMS_TEST_ATTEMPTED.equals(notificationData.getNotificationEntityType())
                || NotificationEntityType.LMS_TEST_REPORT.equals(notificationData.getNotificationEntityType())){
                    clazz = ContentNotificationData.class;
                }
                notificationData
                        .setPayload(new NotificationPayload(clazz,info));
            }
            // This check uses the top-level type, not an LMS subtype.
            if (NotificationEntityType.INSTANT_SESSION_REQUEST
                    .equals(notificationType)) {

                // The info string is parsed a second time here as a JSON object to read the
                // session request details.
                return parseInstantSessionRequest((JSONObject) new JSONTokener(notificationObject.getString("info")).nextValue(),notificationData);
            } else {
                notificationData.setTitle(notificationObject
                        .getString("header"));
                notificationData.setNotificationMessage(notificationObject
                        .getString("description"));

                // Teacher ask-doubt acceptances are marked seen as soon as they are parsed, so
                // each fetch or push that includes one starts another mark-seen task.
                if(NotificationEntityType.ASK_A_DOUBT_ACCEPTANCE_TEACHER.equals(notificationData.getNotificationEntityType())){
                    MarkSeenTask markSeenTask = new MarkSeenTask(this.userId,notificationData.getNotificationId(),notificationData.getNotificationEntityId());
                    this.businessExecutor.executeInBusinessThread(markSeenTask);
                }
            }
            return notificationData;
        }
        return null;
    }

    /**
     * Builds the title and message from fromUser.fullName, subjectName and data.grade. For
     * example, grade "8" and subject "Physics" give the suffix "Class 8, Physics" in the message.
     */
    private Notifications parseInstantSessionRequest(JSONObject notificationObject, Notifications notificationData) throws JSONException{

        JSONObject fromUserData = notificationObject.getJSONObject("fromUser");
        String fromUserName = fromUserData.getString("fullName");
        String subectName = notificationObject.getString("subjectName");
        String messageSuffix;
        JSONObject otherData = notificationObject.getJSONObject("data");
        String studentGrade = otherData.getString("grade");
        String classOrBoard = "Class "+studentGrade;
        messageSuffix = classOrBoard + ", "+ subectName;
        notificationData.setNotificationMessage(String.format("Knock-Knock! You have an InstaLearn session request for %s from %s.",messageSuffix,fromUserName));
        notificationData.setTitle("INSTANT SESSION REQUEST");

        String state = otherData.getString("state");
        // Only requests whose state equals INPROGRESS are kept and marked seen; any other state
        // returns null, so the callers drop the notification.
        if(InstantSessionRequestStatus.INPROGRESS.toString().equals(state)){
            // if in progres mark seen the notification
            MarkSeenTask markSeenTask = new MarkSeenTask(this.userId, notificationData.getNotificationId(),notificationData.getNotificationEntityId());
            this.businessExecutor.executeInBusinessThread(markSeenTask);
        }else{
            return null;
        }
        return notificationData;
    }

    @Override
    public void parseGcmNotification(JSONObject notificationObject){
        Log.d(logTag, "parseGcmNotification");
        try{
            final Notifications notification = parseNotification(notificationObject);
            if(notification != null){
                this.eventBus.post(new INotificationFromServer() {
                    @Override
                    public Notifications getNotification() {
                        return notification;
                    }
                });
            }
        }catch(JSONException ex){
            Log.w(logTag,ex.getMessage());
        }
    }

	@Override
	public void getUnreadnotificationCount(Long userId) {
        NotificationRestInterface getService = ServiceGenerator
                .createService(NotificationRestInterface.class,
                        ServerAddresses.PLATFORM_BASE_URL);

        // The count is not read from the server. It is the number of entries from this fetch that
        // parseNotification accepts.
        HttpCall<JSONObject> httpCall = getService
                .getNotifications(userId);

        BaseJsonHttpCallBack httpCallBack = new BaseJsonHttpCallBack() {
            @Override
            protected void handleResponse(JSONObject response, long tsTime) {
                try {
                    Log.d(logTag, "getUnreadnotificationCount success");

                    // For example, five entries of which one has an unknown type and one lacks
                    // creationTime give a count of 3.
                    final JSONArray notificationArray = response.getJSONArray("notifications");

                    final List<Notifications> notificationsList = new ArrayList<>();

                    if (notificationArray != null) {
                        for (int i = 0; i < notificationArray.length(); i++) {
                            // Unlike the list fetch, this getJSONObject sits outside the inner
                            // try, so an entry that is not an object aborts the whole count and no
                            // event is posted.
                            JSONObject notificationJson = notificationArray
                                    .getJSONObject(i);
                            try {
                                // Parsing here repeats its side effects, so counting can start
                                // mark-seen tasks and post a logout request just as a list fetch
                                // does.
                                Notifications notification = parseNotification(notificationJson);
                                if (notification != null)
                                    notificationsList.add(notification);
                            } catch (JSONException e) {
                                Log.w(logTag, e.getMessage(), e);
                                Log.w(logTag, "" + notificationJson);
                            }
                        }
                    }                    

                    eventBus.post(new IUnreadNotificationCountEvent(){
                        @Override
                        public int getCount() {
                            return notificationsList.size();
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure or HTTP error is only logged; unlike getNotificationList, no
                    // failure event is posted.
                    Log.d(logTag, e.getMessage(), e);
                }
            }

            @Override
            protected void handleError(String errorMessage) {
                Log.d(logTag, errorMessage);
            }
        };

        httpCallBack
                .addFilter(filterFactory.createAuthStatusFilter());

        httpCall.enqueue(httpCallBack);
	}
}
