/*
 * Reports user actions during a session (web calls, chat, whiteboard tools, camera capture,
 * joining sessions and palm rest) to a Google Analytics Tracker as event hits. Most methods write
 * a verbose log line and then do one of two things: call the inherited sendEvent helper, or build
 * a single hit from createEventBuilder with the current category, an action and a label and send
 * it at once. Four flows take two steps. A start method stores a half-built EventBuilder that
 * carries only its action, and a later success or failure method adds the label and sends it, so
 * the start call must come first or the outcome is dropped. The last reported zoom level and the
 * palm-rest start time kept in BaseApp are the other state carried between calls.
 */
package com.norsanix.android.reporting;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;

import java.util.Date;
import java.util.Locale;

/**
 * Each ISessionAnalyticsTracker callback maps to fixed action and label strings, so changing any
 * of these strings changes how hits group in reports.
 */
public class GoogleSessionsAnalyticsTracker extends BaseGoogleAnalyticsTracker
		implements ISessionAnalyticsTracker {
	private static final String logTag = GoogleSessionsAnalyticsTracker.class
			.getSimpleName();
	/**
	 * Pending web-call hit, set by webCallInitiated or webCallForceInitiated and null until one of
	 * them runs; webCallSucceeded and webCallFailed send nothing while it is null. It is not
	 * cleared after sending, so a repeated outcome call sends it again with the new label.
	 */
	HitBuilders.EventBuilder webCallEvent;
	/**
	 * Pending hit for an incoming call request, set by webCallRequestRecieved and completed by
	 * webCallAccepted or webCallRejected; while it is null those two send nothing.
	 */
	HitBuilders.EventBuilder webCallRequestEvent;
	/**
	 * Pending end-session hit, set by endSessionRequested and sent with a label by
	 * endSessionCompleted or endSessionCancelled.
	 */
	HitBuilders.EventBuilder endSessionEvent;
	/**
	 * Pending feedback hit, set by feedbackSubmitInitiated and sent with a label by
	 * feedbackSubmitSuccess or feedbackSubmitFailure.
	 */
	HitBuilders.EventBuilder feedbackEvent;

	/**
	 * Category placed on every hit this class builds through getCategory; setCategory changes it
	 * for all later hits but not for ones already sent.
	 */
	private String category = "SESSION";
	/**
	 * Last zoom reported by pinchZoomInitiated; because it starts at 1, a first call with zoom 1
	 * sends nothing.
	 */
	private int zoomLevel = 1;
	private Tracker tracker;

	/**
	 * Every hit goes through this tracker, so a null tracker makes the first send throw
	 * NullPointerException.
	 */
	public GoogleSessionsAnalyticsTracker(Tracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void webCallInitiated() {
		Log.vf(logTag, "::webCallInitiated::");
		// Only stores the builder; nothing is sent until an outcome method adds a label.
		webCallEvent = createEventBuilder().setAction(
				"WEB_CALL_INITIATED");
	}

	@Override
	public void webCallForceInitiated() {
		Log.vf(logTag, "::webCallInitiated::");
		// Writes the same webCallEvent field as webCallInitiated, so whichever of the two ran last
		// decides the action sent with the outcome.
		webCallEvent = createEventBuilder().setAction(
				"WEB_CALL_INITIATED_FORCE");
	}

	@Override
	public void webCallSucceeded() {
		Log.vf(logTag, "::webCallSucceeded::");
		if (webCallEvent != null) {
			// setLabel changes the stored builder itself, so this label stays on it until a later
			// outcome call replaces it.
			tracker.send(webCallEvent
					.setLabel("WEB_CALL_SUCCESS")
					.build());
		}
	}

	@Override
	public void webCallFailed() {
		Log.vf(logTag, "::webCallFailed::");
		if (webCallEvent != null) {
			tracker.send(webCallEvent
					.setLabel("WEB_CALL_FAILURE")
					.build());
		}
	}

	@Override
	public void webCallRequestRecieved() {
		Log.vf(logTag, "::webCallRequestRecieved::");
		// Starts the request flow; a new request replaces any earlier pending request hit.
		webCallRequestEvent = createEventBuilder().setAction(
				"WEB_CALL_REQUEST_RECEIVED");
	}

	@Override
	public void webCallAccepted() {
		Log.vf(logTag, "::webCallAccepted::");
		if (webCallRequestEvent != null) {
			tracker.send(webCallRequestEvent
					.setLabel("WEB_CALL_ACCEPTED")
					.build());
		}
	}

	@Override
	public void webCallRejected() {
		Log.vf(logTag, "::webCallRejected::");
		if (webCallRequestEvent != null) {
			tracker.send(webCallRequestEvent
					.setLabel("WEB_CALL_REJECTED")
					.build());
		}
	}

	@Override
	public void webCallMicrophoneMuted() {
		Log.vf(logTag, "::webCallMicrophoneMuted::");
		// Delegates to the inherited sendEvent with an action string only; how that helper
		// completes the hit is decided there.
		sendEvent("MICROPHONE_MUTE_ON");
	}

	@Override
	public void webCallMicrophoneUnMuted() {
		Log.vf(logTag, "::webCallMicrophoneUnMuted::");
		sendEvent("MICROPHONE_MUTE_OFF");
	}

	@Override
	public void sessionChatWindowOpened() {
		Log.vf(logTag, "::sessionChatWindowOpened::");
		sendEvent("CHAT_WINDOW_OPENED");
	}

	@Override
	public void sessionChatMessageSent() {
		Log.vf(logTag, "::sessionChatMessageSent::");
		sendEvent("CHAT_MESSAGE_SENT");
	}

	@Override
	public void exotellCallInitiated() {
		Log.vf(logTag, "::exotellCallInitiated::");
		sendEvent("EXOTELL_CALL_INITIATED");
	}

	@Override
	public void endSessionRequested() {
		Log.vf(logTag, "::endSessionRequested::");
		// Only stores the builder; completion or cancellation decides which label is sent.
		endSessionEvent = createEventBuilder().setAction(
				"END_SESSION_INITIATED");

	}

	@Override
	public void endSessionCompleted() {
		Log.vf(logTag, "::endSessionCompleted::");
		if (endSessionEvent != null) {
			tracker.send(endSessionEvent
					.setLabel("END_SESSION_SUCCESS")
					.build());
		}
	}

	@Override
	public void endSessionCancelled() {
		Log.vf(logTag, "::endSessionCancelled::");
		if (endSessionEvent != null) {
			tracker.send(endSessionEvent
					.setLabel("END_SESSION_FAILURE")
					.build());
		}
	}

	@Override
	public void sessionProfileBackClicked() {
		Log.vf(logTag, "::sessionProfileBackClicked::");
		sendEvent("PROFILE_UI_BACK_CLICKED");
	}

	@Override
	public void webCallDetailsButtonClick(String callState) {
		Log.vf(logTag, "::webCallDetailsButtonClick:: called "
				+ "withcallState = [" + callState + "]");
		// The call state from the caller is passed as the second argument next to the fixed
		// action, so hits with different states share one action.
		sendEvent(
				"WEB_CALL_DETAILS_BUTTON_CLICKED",
				callState);
	}

	@Override
	public void sessionProfileDrawerMoreOptionsClicked() {
		Log.vf(logTag, "::sessionProfileDrawerMoreOptionsClicked::");
		sendEvent("PROFILE_MORE_OPTIONS_CLICKED");
	}

	@Override
	public void sessionProfileDrawerMoreOptionsTollFreeCallClicked() {
		Log.vf(
				logTag,
				"::sessionProfileDrawerMoreOptionsTollFreeCallClicked::");
		sendEvent("PROFILE_TOLL_FREE_CLICKED");
	}

	@Override
	public void sessionProfileDrawerMoreOptionsContactNorsanixClicked() {
		Log.vf(logTag,
				"::sessionProfileDrawerMoreOptionsContactExamplecoClicked::");
		sendEvent("PROFILE_CONTACT_EXAMPLECO");
	}

	@Override
	public void callDetailsBackToChat() {
		Log.vf(logTag, "::callDetailsBackToChat::");
		sendEvent("CALL_DETAILS_BACK_TO_CHAT");

	}

	@Override
	public void callDetailsMuteClicked(String state) {
		Log.vf(logTag, "::callDetailsMuteClicked:: called with"
				+ "state = [" + state + "]");
		// The mute state passed in travels with the action, so on and off clicks are told apart by
		// that value, not by the action.
		sendEvent("CALL_DETAILS_MUTE_CLICKED", state);
	}

	@Override
	public void callDetailsEndCall(String state) {
		Log.vf(logTag, "::callDetailsEndCall:: state: %s", state);
		sendEvent("CALL_DETAILS_END_CALL", state);
	}


	@Override
	public void pinchZoomInitiated(int zoom) {
		// Sends only when the zoom differs from the last one reported: calls with 2, 2, 3 send "2"
		// and then "3", and the repeated 2 is skipped. The stored level is updated only after a
		// send.
		if (zoomLevel != zoom) {
			Log.vf(logTag, "::pinchZoomInitiated:: called with"
					+ "zoomvalue = [" + zoom + "]");
			sendEvent("ZOOM_INITIATED",
					String.valueOf(zoom));
			zoomLevel = zoom;
		}
	}

	@Override
	public void userWroteOnZoomedWhiteboard(float zoom) {
		Log.vf(logTag, "::userWroteOnZoomedWhiteboard:: called "
				+ "withzoom = [" + zoom + "]");
		// Locale.US keeps the decimal separator a dot whatever the device locale, and %.2f always
		// prints two decimals, so 1.25f becomes "1.25" and 3f becomes "3.00".
		sendEvent("WRITING_ON_ZOOMED_CANVAS",
				String.format(Locale.US, "%.2f", zoom));
	}

	@Override
	public void feedbackSubmitInitiated() {
		Log.vf(logTag, "::feedbackSubmitInitiated::");
		// Only stores the builder; the submit result later supplies the label.
		feedbackEvent = createEventBuilder().setAction(
				"FEEDBACK_SUBMIT_INITIATED");

	}

	@Override
	public void feedbackSubmitSuccess() {
		Log.vf(logTag, "::feedbackSubmitSuccess::");
		if (feedbackEvent != null) {
			tracker.send(feedbackEvent
					.setLabel("FEEDBACK_SUBMIT_SUCCESS")
					.build());
		}
	}

	@Override
	public void feedbackSubmitFailure() {
		Log.vf(logTag, "::feedbackSubmitFailure::");
		if (feedbackEvent != null) {
			tracker.send(feedbackEvent
					.setLabel("FEEDBACK_SUBMIT_FAILURE")
					.build());
		}
	}

	@Override
	public void undoSent() {
		Log.vf(logTag, "::undoSent::");
		// Both arguments are fixed strings, so every undo produces an identical hit.
		sendEvent("UNDO_BUTTON_CLICKED",
				"UNDO_BUTTON_SELECTED");
	}

	@Override
	public void redoSent() {
		Log.vf(logTag, "::redoSent::");
		sendEvent("REDO_BUTTON_CLICKED",
				"REDO_BUTTON_SELECTED");
	}

	@Override
	public void brushSizeSmallSelected() {
		Log.vf(logTag, "::brushSizeSmallSelected::");
		// Builds and sends in one step and sets the category explicitly instead of going through
		// sendEvent.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("BRUSH_SIZE_SMALL_CLICKED")
				.setLabel("BRUSH_SIZE_SMALL_SELECTED")
				.build());
	}

	@Override
	public void brushSizeMediumSelected() {
		Log.vf(logTag, "::brushSizeMediumSelected::");
		tracker.send(
				createEventBuilder()
						.setCategory(getCategory())
						.setAction(
								"BRUSH_SIZE_MEDIUM_CLICKED")
						.setLabel(
								"BRUSH_SIZE_MEDIUM_SELECTED")
						.build());
	}

	@Override
	public void blackColorSelected() {
		Log.vf(logTag, "::blackColorSelected::");
		// Each brush colour has its own action and its own label; adding a colour means adding a
		// method with a new pair.
		tracker.send(
				createEventBuilder()
						.setCategory(getCategory())
						.setAction(
								"BRUSH_BLACK_COLOR_CLICKED")
						.setLabel(
								"BRUSH_BLACK_COLOR_SELECTED")
						.build());
	}

	@Override
	public void redColorSelected() {
		Log.vf(logTag, "::redColorSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("BRUSH_RED_COLOR_CLICKED")
				.setLabel("BRUSH_RED_COLOR_SELECTED")
				.build());
	}

	@Override
	public void blueColorSelected() {
		Log.vf(logTag, "::blueColorSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("BRUSH_BLUE_COLOR_CLICKED")
				.setLabel("BRUSH_BLUE_COLOR_SELECTED")
				.build());
	}

	@Override
	public void greenColorSelected() {
		Log.vf(logTag, "::greenColorSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("BRUSH_GREEN_COLOR_CLICKED")
				.setLabel("BRUSH_GREEN_COLOR_SELECTED")
				.build());
	}

	@Override
	public void gallerySelected() {
		Log.vf(logTag, "::gallerySelected::");
		// Gallery and camera picks each get their own action rather than a shared one.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("GALLERY_CLICKED")
				.setLabel("GALLERY_SELECTED").build());
	}

	@Override
	public void cameraSelected() {
		Log.vf(logTag, "::cameraSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("CAMERA_CLICKED")
				.setLabel("CAMERA_SELECTED").build());
	}

	@Override
	public void rectangleSelected() {
		Log.vf(logTag, "::rectangleSelected::");
		// All six shape tools share the action SHAPES_CLICKED, and only the label tells them
		// apart.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("SHAPES_CLICKED")
				.setLabel("RECTANGLE_SELECTED")
				.build());
	}

	@Override
	public void isoscelesTriangleSelected() {
		Log.vf(logTag, "::isoscelesTriangleSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("SHAPES_CLICKED")
				.setLabel("ISOSCELES_TRIANGLE_SELECTED")
				.build());
	}

	@Override
	public void rightTriangleSelected() {
		Log.vf(logTag, "::rightTriangleSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("SHAPES_CLICKED")
				.setLabel("RIGHT_TRIANGLE_SELECTED")
				.build());
	}

	@Override
	public void ellipseSelected() {
		Log.vf(logTag, "::ellipseSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("SHAPES_CLICKED")
				.setLabel("ELLIPSE_SELECTED").build());
	}

	@Override
	public void lineSelected() {
		Log.vf(logTag, "::lineSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("SHAPES_CLICKED")
				.setLabel("LINE_SELECTED").build());
	}

	@Override
	public void arcSelected() {
		Log.vf(logTag, "::arcSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("SHAPES_CLICKED")
				.setLabel("ARC_SELECTED").build());
	}

	@Override
	public void eraserSelected() {
		Log.vf(logTag, "::eraserSelected::");
		// Eraser and resize follow the same one-step pattern, each with its own action and label.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("ERASER_CLICKED")
				.setLabel("ERASER_SELECTED").build());
	}

	@Override
	public void resizeSelected() {
		Log.vf(logTag, "::resizeSelected::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("RESIZE_CLICKED")
				.setLabel("RESIZE_SELECTED").build());
	}

	@Override
	public void pageChanged(int page) {
		Log.vf(logTag, "::pageChanged:: called with"
				+ "pageValue = [" + page + "]");
		// The page number becomes the label as decimal text, so page 3 is sent as "3"; negative
		// numbers keep their minus sign.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("CHANGE_PAGE_CLICKED")
				.setLabel(String.valueOf(page)).build());
	}

	@Override
	public void pageCreated(int page) {
		Log.vf(logTag, "::pageCreated:: called with"
				+ "pageValue = [" + page + "]");
		// Uses the same number-as-label form as pageChanged, but under a different action.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("CREATE_PAGE_CLICKED")
				.setLabel(String.valueOf(page)).build());
	}

	// ////////
	// Analytics : Session : camera activity
	// ///////
	@Override
	public void captureImage() {
        Log.vf(logTag, "::captureImage::");
		// Camera-screen hits use the same category as the rest of the session, so they are told
		// apart only by action and label.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("CAPTURE_IMAGE_BUTTON_CLICKED")
				.setLabel(
						"IMAGE_CAPTURED").build());
	}

	@Override
	public void flashTurnedOn() {
		Log.vf(logTag, "::flashTurnedOn::");
		// Flash on and flash off share one action and differ only by label.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("FLASH_BUTTON_CLICKED")
				.setLabel(
						"FLASH_TURNED_ON").build());
	}

	@Override
	public void flashTurnedOff() {
        Log.vf(logTag, "::flashTurnedOff::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("FLASH_BUTTON_CLICKED")
				.setLabel(
						"FLASH_TURNED_OFF").build());
	}

	@Override
	public void acceptedImageClicked() {
        Log.vf(logTag, "::acceptedImageClicked::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("IMAGE_ACCEPTED_BUTTON_CLICKED")
				.setLabel("CAPTURED_IMAGE_ACCEPTED")
				.build());
	}

	@Override
	public void rejectedImageClicked() {
        Log.vf(logTag, "::rejectedImageClicked::");
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("IMAGE_REJECTED_BUTTON_CLICKED")
				.setLabel("CAPTURED_IMAGE_REJECTED")
				.build());
	}

	@Override
	public void imageSaveFailed() {
        Log.vf(logTag, "::imageSaveFailed::");
		// Uses the accept button's action with a failure label, so save failures group under the
		// accept action in reports.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("IMAGE_ACCEPTED_BUTTON_CLICKED")
				.setLabel(
						"IMAGE_SAVE_FAILED").build());
	}

	@Override
	public void imageAnnotateClicked() {
		// Sends without a log line first, unlike the other methods here.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction("IMAGE_ANNOTATE_BUTTON_CLICKED")
				.setLabel(
						"CAPTURED_IMAGE_ACCEPTED")
				.build());
	}

    @Override
    public void dialogJoinSessionClicked() {
        Log.vf(logTag, "::dialogJoinSessionClicked::");
        tracker.send(createEventBuilder()
                .setCategory(getCategory())
                .setAction("DIALOG_JOIN_SESSION_CLICKED")
                .setLabel(
                        "DIALOG_JOIN_SESSION_CLICKED")
                .build());
    }

    @Override
    public void joinSessionSuccess(boolean fromDialog) {
        Log.vf(logTag, "::joinSessionSuccess:: called with"
                + "fromDialog = [" + fromDialog + "]");
        // The flag picks the action while the label stays the same, so reports split dialog joins
        // from list joins by action alone.
        if(fromDialog) {
            tracker.send(createEventBuilder()
                    .setCategory(getCategory())
                    .setAction("JOIN_SESSION_DIALOG_SUCCESS")
                    .setLabel(
                            "JOIN_SESSION_SUCCESS")
                    .build());
        } else {
            // from Session List
            tracker.send(createEventBuilder()
                    .setCategory(getCategory())
                    .setAction("JOIN_SESSION_LIST_SUCCESS")
                    .setLabel(
                            "JOIN_SESSION_SUCCESS")
                    .build());
        }
    }

    @Override
    public void listJoinSessionClicked() {
        Log.vf(logTag, "::listJoinSessionClicked::");
        tracker.send(createEventBuilder()
                .setCategory(getCategory())
                .setAction("LIST_JOIN_SESSION_CLICKED")
                .setLabel(
                        "LIST_JOIN_SESSION_CLICKED")
                .build());
    }

    @Override
    public void joinSessionFailure(boolean fromDialog) {
        Log.vf(logTag, "::joinSessionFailure:: called with"
                + "fromDialog = [" + fromDialog + "]");
        // Mirrors joinSessionSuccess: the action records where the join came from and the label
        // records the failure.
        if(fromDialog) {
            tracker.send(createEventBuilder()
                    .setCategory(getCategory())
                    .setAction("JOIN_SESSION_DIALOG_FAILURE")
                    .setLabel(
                            "JOIN_SESSION_FAILURE")
                    .build());
        } else {
            // from Session List
            tracker.send(createEventBuilder()
                    .setCategory(getCategory())
                    .setAction("JOIN_SESSION_LIST_FAILURE")
                    .setLabel(
                            "JOIN_SESSION_FAILURE")
                    .build());
        }
    }

    @Override
    public void palmRejectEnabled() {
        Log.vf(logTag, "::palmRejectEnabled::");
        // The hit is sent before the start time is stored, so a failing send leaves the stored
        // start time unchanged.
        tracker.send(createEventBuilder()
                .setCategory(getCategory())
                .setAction("PALM_REST")
                .setLabel(
                        "PALM_REST_ENABLED")
                .build());
        // Stores the enable moment in BaseApp so that palmRejectDisabled can measure how long palm
        // rest stayed on.
        BaseApp.setPalmRestEnabledTime(System.currentTimeMillis());
    }

    @Override
    public void palmRejectDisabled() {
        Log.vf(logTag, "::palmRejectDisabled::");
        // The hit's value is how long palm rest was on, in milliseconds: enabled at 10,000 and
        // disabled at 13,500 gives 3,500.
        tracker.send(createEventBuilder()
                .setCategory(getCategory())
                .setAction("PALM_REST")
                .setLabel(
                        "PALM_REST_DISABLED")
                .setValue(System.currentTimeMillis() - BaseApp.getPalmRestEnabledTime())
                .build());
        // Runs after the hit is built, so the duration above is computed from the old start time
        // before it is reset.
        BaseApp.resetPalmRestEnabledTime();
    }

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public Tracker getTracker() {
		// Returns the same tracker the constructor received.
		return tracker;
	}

	@Override
	public void totalSessionChatMessageSentReceived(int value, String action, String label) {
		// Action, label and value all come from the caller, and custom dimension 2 holds the send
		// time as Date.toString text in the device's default time zone, so that dimension is a
		// string and not a number.
		tracker.send(createEventBuilder()
				.setCategory(getCategory())
				.setAction(action)
				.setLabel(label)
                .setValue(value)
				.setCustomDimension(2, new Date().toString()) //Add timestamp
				.build());
	}

	@Override
	public void onAttachmentClickInChat(String label) {
		// Chat attachment hits carry the caller's label and the same timestamp dimension as the
		// chat count hit.
		tracker.send(createEventBuilder()
						.setCategory(getCategory())
						.setAction("ATTACHMENT_CLICKED")
						.setLabel(label)
						.setCustomDimension(2, new Date().toString()) //Add timestamp
						.build());
	}

	@Override
	public void onCameraClickInChat(String label) {
		// Shares the action CAMERA_CLICKED with cameraSelected, so the chat variant is told apart
		// only by its label and the timestamp dimension.
		tracker.send(createEventBuilder()
						.setCategory(getCategory())
						.setAction("CAMERA_CLICKED")
						.setLabel(label)
						.setCustomDimension(2, new Date().toString()) //Add timestamp
						.build());
	}

	@Override
	public void onCameraClickInChatSuccess(String label) {
		// Prefixes the label, so "photo" is sent as "SUCCESS_photo"; by Java string concatenation,
		// a null label is sent as "SUCCESS_null".
		tracker.send(createEventBuilder()
						.setCategory(getCategory())
						.setAction("CAMERA_CLICKED")
						.setLabel("SUCCESS_" + label)
						.setCustomDimension(2, new Date().toString()) //Add timestamp
						.build());
	}

	@Override
	public void onAttachmentClickInChatSuccess(String label) {
		// Same prefixing as the camera success hit, under the attachment action.
		tracker.send(createEventBuilder()
						.setCategory(getCategory())
						.setAction("ATTACHMENT_CLICKED")
						.setLabel("SUCCESS_" + label)
						.setCustomDimension(2, new Date().toString()) //Add timestamp
						.build());
	}

	@Override
	public void onAttachmentClickInChatFailure(String label) {
		// Failure hits keep the same action as the click and differ only by the "FAILURE_" prefix
		// on the label.
		tracker.send(createEventBuilder()
						.setCategory(getCategory())
						.setAction("ATTACHMENT_CLICKED")
						.setLabel("FAILURE_" + label)
						.setCustomDimension(2, new Date().toString()) //Add timestamp
						.build());
	}
}
