/*
 * Hosts a session side panel made of a header, a call-details view and an embedded chat window
 * whose logic lives in a ChatWindowViewController. onCreate reads a user parcel, a session parcel
 * and a mocked flag from the arguments. That flag picks each listener, intent sender and event-bus
 * subscriber: a real variant that sends local broadcasts and records analytics, or a mocked one
 * that shows toasts or fakes replies after a delay. Each onCreateView builds a CallOptionsManager
 * around the bound views and a CallOptionsBroadcastHandler, and registers a local receiver that
 * feeds session action broadcasts to both until onDestroyView unregisters it. Lifecycle callbacks
 * are passed on to the chat controller and the call manager, and the host supplies the analytics
 * tracker and its own EventListener through setters.
 */
package com.norsanix.android.ui.whiteboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.ui.chat.ChatWindowView;
import com.norsanix.android.ui.chat.ChatWindowViewController;
import com.norsanix.android.ui.chat.IChatAnalyticsEventCallBack;
import com.norsanix.android.ui.chat.IChatIntentSender;
import com.norsanix.android.ui.chat.IChatViewControllerCallback;
import com.norsanix.android.ui.chat.IChatWindowViewControllerLifecycle;
import com.norsanix.android.ui.chat.Message;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.session.ConnectHeaderPanelViewModel;
import com.norsanix.android.ui.session.DataTranslator;
import com.norsanix.android.ui.session.SessionChatMessageSendEvent;
import com.norsanix.android.ui.session.SessionNotifyHistoryFetch;
import com.norsanix.android.ui.session.SessionNotifyNewMessage;
import com.norsanix.android.ui.whiteboard.shc.SHCActivity;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;

public class ConnectProfileFragment extends Fragment implements IChatAnalyticsEventCallBack, IChatViewControllerCallback
{
    private static final String logTag = ConnectProfileFragment.class.getSimpleName();
    /**
     * One shared bus instance. onStart registers one of the two subscriber objects below on it and
     * onStop unregisters the same one, so bus events reach this fragment only while it is started.
     */
    private IEventBus eventBus = EventBusImpl.getInstance();


    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the
     * same constants.
     */
    private static final String ARG_USER_PARCEL = "USER_PARCEL";
    private static final String ARG_SESSION_PARCEL = "SESSION_PARCEL";
    private static final String ARG_IS_MOCKED_WHITEBOARD = "IS_MOCKED_WHITEBOARD";

    /**
     * Filled by the generated view binder in onCreateView; both views are handed to
     * CallOptionsManager and read by the header and call-details listeners.
     */
    @Bind(R.id.view_header)
    ConnectHeaderPanelView viewHeader;
    @Bind(R.id.view_call_details)
    ConnectCallDetailsView viewCallDetails;

    /**
     * Created anew by registerActionReceiver in each onCreateView and unregistered in
     * onDestroyView, so one receiver is registered per view.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * Read from the arguments in onCreate; when either is null, onViewCreated skips initView.
     */
    private SessionParcel sessionParcel;
    private UserParcel userParcel;
    /**
     * Both are rebuilt in each onCreateView around that view's header and call-details views; the
     * manager is destroyed in onDestroyView.
     */
    private CallOptionsBroadcastHandler callOptionsBroadcastHandler;
    private CallOptionsManager callOptionsManager;

    /**
     * The two inputs to updateOnlineState, stored by the chat controller callbacks; the starting
     * pair, chat ONLINE with status type OFFLINE, maps to offline.
     */
    private ChatConstants.ChatOnlineStatus chatOnlineStatus = ChatConstants.ChatOnlineStatus.ONLINE;
    private ChatConstants.OnlineStatusType onlineStatusType = ChatConstants.OnlineStatusType.OFFLINE;


    /**
     * Set by onVisibilityChanged; only while it is false are new incoming session messages
     * reported to the event listener.
     */
    private boolean isShown;
    /**
     * Default listener whose methods each only log, so callbacks fired before setEventListener
     * have no effect beyond a log line.
     */
    private EventListener eventListener = new EventListener()
    {
        @Override
        public void onCloseConnectDrawer()
        {
            Log.vf(logTag, "::onCloseConnectDrawer::");
        }

        @Override
        public void onNewSessionChatMessage()
        {
            Log.vf(logTag, "::onNewSessionChatMessage::");
        }

        @Override
        public void onReadAllSessionMessages()
        {
            Log.vf(logTag, "::onReadAllSessionMessages::");
        }

        @Override
        public void onCallEnabled(boolean enabled)
        {
            Log.vf(logTag, "::onCallEnabled::");
        }

        @Override
        public void onMuteEnabled(boolean enabled)
        {
            Log.vf(logTag, "::onMuteEnabled::");
        }

        @Override
        public void onSessionEnded()
        {
            Log.vf(logTag, "::onSessionEnded::");

        }

        @Override
        public void showShcDialog()
        {
            Log.vf(logTag, "::showShcDialog::");
        }

        @Override
        public void onOpenCameraForChat()
        {
            Log.vf(logTag, "::onOpenCameraForChat::");

        }

        @Override
        public void onUserOffline()
        {
            Log.vf(logTag, "::onUserOffline::");

        }

        @Override
        public void onUserOnline()
        {
            Log.vf(logTag, "::onUserOnline::");
        }
    };
    /**
     * Bus subscriber used when the whiteboard is not mocked; it turns chat bus events into
     * analytics and event-listener calls.
     */
    Object sessionEventSubscriber = new Object()
    {
        @Subscribe
        public void onSessionChatMessageSendEvent(SessionChatMessageSendEvent event)
        {
            Log.vf(logTag, "onSessionChatMessageSendEvent : ", event);
            // Each sent chat message is counted in analytics.
            analyticsTracker.sessionChatMessageSent();
        }

        @Subscribe
        public void onSessionNewIncomingMessage(SessionNotifyNewMessage message)
        {
            // Reported only while the panel is hidden; a visible panel raises no new-message
            // callback.
            if (!isShown && eventListener != null)
                eventListener.onNewSessionChatMessage();
        }

        @Subscribe
        public void onSessionHistoryFetchMessage(SessionNotifyHistoryFetch fetch)
        {
            // A history fetch is reported as all session messages read, whatever the panel's
            // visibility.
            if (eventListener != null)
                eventListener.onReadAllSessionMessages();
        }
    };
    /**
     * Bus subscriber used in mocked mode: instead of recording analytics it fakes a reply by
     * echoing each sent message back into the chat window.
     */
    Object mockedEventSubscriber = new Object()
    {
        @Subscribe
        public void onSessionChatMessageSendEvent(SessionChatMessageSendEvent event)
        {
            Log.vf(logTag, "onSessionChatMessageSendEvent : ", event);
            // Sender and recipient are swapped and the side is flipped. The time created (the
            // message id) is kept from the original.
            final Message message = event.getMessage();
            // echo the sent message back as a received one
            final Message chatMessage = new Message.Builder()
                    .withReceiverId(message.getSenderId())
                    .withTimeCreated(message.getTimeCreated())
                    .withChatMessageType(message.getChatMessageType())
                    .withSenderId(message.getReceiverId())
                    .withMessage(message.getMessage())
                    .withExtra(message.getExtra())
                    .withMimeType(message.getMimeType())
                    .withServerTime(message.getServerTime())
                    .withIsRight(!message.isRight())
                    .withChatMessageStatus(ChatConstants.ChatMessageStatus.RECIEVED)
                    .build();
            // Handler() binds to the looper of the thread delivering the event; the echoed message
            // reaches chatWindowController 2000 ms later, so the fake reply appears two seconds
            // after sending.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        chatWindowController.onMessageReceived(chatMessage);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, 2000);

        }
    };

    /**
     * Call-details actions for a real session: each one broadcasts a session action carrying the
     * session id, updates CallOptionsManager and records analytics.
     */
    ConnectCallDetailsView.EventListener callDetailsListener = new ConnectCallDetailsView.EventListener()
    {
        @Override
        public void onMuteToggled(boolean isChecked)
        {
            // Mute goes only to CallOptionsManager with no broadcast; the analytics label is the
            // checked state as text, "true" or "false".
            callOptionsManager.setMuted(isChecked);
            analyticsTracker.callDetailsMuteClicked(String.valueOf(isChecked));
        }

        @Override
        public void onHangUp()
        {
            Log.vf(logTag, "::onEndCall::");
            // END_CALL for this session goes to other local receivers, then CallOptionsManager is
            // told the call ended and analytics record it under the END_CALL label.
            Intent intent = new Intent("com.norsanix.session.action.END_CALL");
            intent.putExtra("session_id", sessionParcel.getSessionId());
            localBroadcastManager.sendBroadcast(intent);
            callOptionsManager.onCallEnded();
            analyticsTracker.callDetailsEndCall("END_CALL");
        }

        @Override
        public void onRedial()
        {
            Log.vf(logTag, "::onInitiateCall::");
            // Redial reuses START_CALL without the call_state extra that redialCall adds, and logs
            // through callDetailsEndCall with a REDIAL label.
            Intent intent = new Intent("com.norsanix.session.action.START_CALL");
            intent.putExtra("session_id", sessionParcel.getSessionId());
            localBroadcastManager.sendBroadcast(intent);
            callOptionsManager.onCallInitiate();
            analyticsTracker.callDetailsEndCall("REDIAL");
        }

        @Override
        public void onBackToChatRequested()
        {
            Log.vf(logTag, "::onBackToChat::");
            // Only hides the details view; unlike showing it, hiding does not touch the chat
            // controller.
            setCallDetailsVisible(false);
            analyticsTracker.callDetailsBackToChat();
        }
    };
    /**
     * In mocked mode all four call-details actions are empty, so the buttons do nothing and record
     * no analytics.
     */
    ConnectCallDetailsView.EventListener mockCallDetailsListener = new ConnectCallDetailsView.EventListener()
    {
        @Override
        public void onMuteToggled(boolean isChecked)
        {

        }

        @Override
        public void onHangUp()
        {
        }

        @Override
        public void onRedial()
        {

        }

        @Override
        public void onBackToChatRequested()
        {

        }
    };
    ConnectHeaderPanelView.EventListener headerListener = new ConnectHeaderPanelView.EventListener()
    {
        @Override
        public void onBackRequested()
        {
            Log.vf(logTag, "::onBackButtonClicked::");

            if (eventListener != null)
                eventListener.onCloseConnectDrawer();
            analyticsTracker.sessionProfileBackClicked();
        }

        @Override
        public void onCallStateClicked()
        {
            Log.vf(logTag, "::onShowCallDetails::");
            // A null call state is reported to analytics as "unknown".
            ConnectCallDetailsView.CallState callState = viewCallDetails.getCallState();
            analyticsTracker.webCallDetailsButtonClick(callState != null ? callState.toString() : "unknown");

            // Tapping the call state starts a call only when none is active, but the details view
            // opens in both cases; during a live call the tap just opens the details.
            if (!viewCallDetails.isCallActive())
            {
                Log.vf(logTag, "::onInitiateCall::");
                Intent intent = new Intent("com.norsanix.session.action.START_CALL");
                intent.putExtra("session_id", sessionParcel.getSessionId());
                localBroadcastManager.sendBroadcast(intent);
                callOptionsManager.onCallInitiate();
            }
            setCallDetailsVisible(true);
        }

        @Override
        public void onEndSessionRequested()
        {
            Log.vf(logTag, "::onEndSession::");
            analyticsTracker.endSessionRequested();
            // Yes records completion, broadcasts END_SESSION and tells the listener the session
            // ended, and No does nothing. Only a cancel, by the back key or a touch outside,
            // records a cancelled session, because a button press dismisses the dialog rather than
            // cancelling it.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle("End session").setMessage("Do you want to end the session?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            analyticsTracker.endSessionCompleted();
                            Intent intent = new Intent("com.norsanix.session.action.END_SESSION");
                            intent.putExtra("session_id", sessionParcel.getSessionId());
                            localBroadcastManager.sendBroadcast(intent);
                            eventListener.onSessionEnded();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // ignore
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    analyticsTracker.endSessionCancelled();
                }
            });
            dialogBuilder.create().show();
        }

        @Override
        public void onContactSupport()
        {
            Log.vf(logTag, "::onContactSupport::");
            // For session id 42 the subject reads "[42] Help needed with session". The body starts
            // with a marker line so the user types above it, followed by session, device, platform
            // and app version details.
            String subject = String.format("[%s] Help needed with session", sessionParcel.getSessionId());
            String recipients[] = new String[]{"mobile-support@company.example"};
            StringBuilder text = new StringBuilder();
            text.append("\n[Type above this line]")
                    .append("\n")
                    .append("Session id: ").append(sessionParcel.getSessionId()).append("\n")
                    .append("Device: ").append(AppConstants.DeviceType.ANDROID).append("\n")
                    .append("Platform version: ").append(Build.VERSION.SDK_INT).append("\n")
                    .append("App version: ").append(23).append("\n")
                    .append("App version name: ").append("2.3.9").append("com.example.student".contains("student") ? "s" : "t");
            // AppUtils.sendEmail receives the recipients, subject and built body.
            new AppUtils(getActivity()).sendEmail(recipients, subject, text.toString());
            analyticsTracker.sessionProfileDrawerMoreOptionsContactNorsanixClicked();
        }

        @Override
        public void onTollFreeCall()
        {
            Log.vf(logTag, "::onMakeCSCall::");
            // Blocked with a toast while a call is active. Otherwise the SHC call screen opens
            // with request code 13, and its result closes the drawer in onActivityResult.
            if (viewCallDetails.isCallActive())
                Toast.makeText(getActivity(), R.string.cannot_make_cs_call, Toast.LENGTH_SHORT).show();
            else
            {
                analyticsTracker.exotellCallInitiated();

                startActivityForResult(SHCActivity.createCallIntent(getContext(), sessionParcel), 13);
                // Replaces the default transition with a fade for the screen just started.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        @Override
        public void onMoreOptionsOpened()
        {
            analyticsTracker.sessionProfileDrawerMoreOptionsClicked();
        }
    };

    /**
     * Header actions in mocked mode: back behaves as in the real listener, and the other actions
     * show a mocked-feature toast instead of broadcasting or opening screens. All of them except
     * end session still record analytics.
     */
    ConnectHeaderPanelView.EventListener mockHeaderListener = new ConnectHeaderPanelView.EventListener()
    {
        @Override
        public void onBackRequested()
        {
            Log.vf(logTag, "::onBackButtonClicked::");

            if (eventListener != null)
                eventListener.onCloseConnectDrawer();
            analyticsTracker.sessionProfileBackClicked();
        }

        @Override
        public void onCallStateClicked()
        {
            // Records the same call-state analytic as the real header, but no call starts and the
            // details view is left as it is.
            Toast.makeText(getContext(), R.string.mocked_text_call_details, Toast.LENGTH_SHORT).show();
            ConnectCallDetailsView.CallState callState = viewCallDetails.getCallState();
            analyticsTracker.webCallDetailsButtonClick(callState != null ? callState.toString() : "unknown");

        }

        @Override
        public void onEndSessionRequested()
        {
            Toast.makeText(getContext(), R.string.mocked_text_end_session, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onContactSupport()
        {
            Toast.makeText(getContext(), R.string.mocked_text_contact_norsanix, Toast.LENGTH_SHORT).show();
            analyticsTracker.sessionProfileDrawerMoreOptionsContactNorsanixClicked();
        }

        @Override
        public void onTollFreeCall()
        {
            Toast.makeText(getContext(), R.string.mocked_text_toll_free_call, Toast.LENGTH_SHORT).show();
            // The mocked toll-free tap logs an analytic that the real flow logs only when the SHC
            // screen returns in onActivityResult.
            analyticsTracker.sessionProfileDrawerMoreOptionsTollFreeCallClicked();
        }

        @Override
        public void onMoreOptionsOpened()
        {
            analyticsTracker.sessionProfileDrawerMoreOptionsClicked();
        }
    };


    /**
     * Entry point for a captured camera image, which pairs with onCameraClicked asking the
     * listener to open the camera. The path gets the same null, local and size checks as picked
     * files.
     */
    public void onCameraImageReady(String filePath)
    {
        analyticsTracker.onCameraClickInChatSuccess(String.valueOf(sessionParcel.getParticipantId()));

        sendFileIfValid(filePath);
    }

    /**
     * Passes the chat controller's message counts straight to the session analytics.
     */
    @Override
    public void trackEvent(int numberOfMessages, String action, String eventCategory)
    {
        analyticsTracker.totalSessionChatMessageSentReceived(numberOfMessages, action, eventCategory);
    }


    /**
     * Same START_CALL broadcast as onRedial plus a call_state extra set to true; the manager is
     * then told a call is starting and analytics log a REDIAL.
     */
    public void redialCall()
    {
        Intent intent = new Intent("com.norsanix.session.action.START_CALL");
        intent.putExtra("session_id", sessionParcel.getSessionId());
        intent.putExtra("call_state", true);
        localBroadcastManager.sendBroadcast(intent);

        callOptionsManager.onCallInitiate();

        analyticsTracker.callDetailsEndCall("REDIAL");
    }




    /**
     * The parcels and the mocked flag travel in the arguments bundle, so the framework can
     * recreate the fragment with them; onCreate reads them back.
     */
    public static ConnectProfileFragment newInstance(UserParcel userParcel, SessionParcel sessionParcel, boolean isMocked)
    {
        Log.d(logTag, "newInstance() called with: userParcel = [" + userParcel + "], sessioParcel = [" + sessionParcel + "]");
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_PARCEL, userParcel);
        args.putParcelable(ARG_SESSION_PARCEL, sessionParcel);
        args.putBoolean(ARG_IS_MOCKED_WHITEBOARD, isMocked);
        ConnectProfileFragment connectProfileFragment = new ConnectProfileFragment();
        connectProfileFragment.setArguments(args);
        return connectProfileFragment;
    }

    /**
     * Obtained in onCreate from the attached activity; every broadcast this fragment sends or
     * receives goes through it.
     */
    private LocalBroadcastManager localBroadcastManager;
    private ISessionAnalyticsTracker analyticsTracker;

    /**
     * Passes the tracker to an existing broadcast handler, and onCreateView passes it to each new
     * handler and manager. Setting it before the view is created reaches both, while setting it
     * later does not reach the current CallOptionsManager.
     */
    public void setAnalyticsTracker(ISessionAnalyticsTracker analyticsTracker)
    {
        this.analyticsTracker = analyticsTracker;
        if (callOptionsBroadcastHandler != null)
            callOptionsBroadcastHandler.setAnalyticsTracker(analyticsTracker);
    }

    /**
     * Opens the album picker, limited to one image, under request code 1; onActivityResult checks
     * what comes back.
     */
    @Override
    public void onAttachClicked()
    {
        Log.d(logTag, "pickFile");
        analyticsTracker.onAttachmentClickInChat(String.valueOf(sessionParcel.getParticipantId()));

        Intent intent = new Intent(context, AlbumSelectActivity.class);
        // limit the number of images that can be selected
        intent.putExtra("limit", 1);
        startActivityForResult(intent, 1);

    }

    @Override
    public void onTypingStarted()
    {

    }

    @Override
    public void onTypingStopped()
    {

    }

    /**
     * Chat online status and status type arrive separately; each change stores its value and then
     * derives the single online or offline callback again.
     */
    @Override
    public void onChatOnlineStatusChanged(ChatConstants.ChatOnlineStatus chatOnlineStatus)
    {
        this.chatOnlineStatus = chatOnlineStatus;
        updateOnlineState();
    }

    @Override
    public void onOnlineStatusTypeChanged(ChatConstants.OnlineStatusType onlineStatusType)
    {
        this.onlineStatusType = onlineStatusType;
        updateOnlineState();
    }

    /**
     * Chat OFFLINE wins over any status type. Otherwise NONE and READY_TO_TEACH report online,
     * OFFLINE reports offline, and any other type calls nothing. For example, chat ONLINE with
     * type OFFLINE gives onUserOffline, and chat OFFLINE with READY_TO_TEACH also gives
     * onUserOffline.
     */
    private void updateOnlineState()
    {
        if (ChatConstants.ChatOnlineStatus.OFFLINE.equals(chatOnlineStatus))
        {
            eventListener.onUserOffline();
        }
        else if (ChatConstants.OnlineStatusType.NONE.equals(onlineStatusType))
        {
            eventListener.onUserOnline();
        }
        else if (ChatConstants.OnlineStatusType.OFFLINE.equals(onlineStatusType))
        {
            eventListener.onUserOffline();
        }
        else if (ChatConstants.OnlineStatusType.READY_TO_TEACH
                .equals(onlineStatusType))
        {
            eventListener.onUserOnline();
        }
    }

    /**
     * The camera itself is opened by the event listener; the image path comes back through
     * onCameraImageReady.
     */
    @Override
    public void onCameraClicked()
    {
        analyticsTracker.onCameraClickInChat(String.valueOf(sessionParcel.getParticipantId()));

        eventListener.onOpenCameraForChat();
    }

    @Override
    public void onMessagesRead()
    {

    }

    /**
     * Gate for every attachment. A null path is only logged, and a non-local path shows an alert
     * whose two buttons just close it. A local file goes on to the size check before
     * chatWindowController.onFileAttached.
     */
    private void sendFileIfValid(String filePath)
    {
        if (filePath == null)
        {
            Log.d(logTag, "path is null");
            return;
        }
        if (!FileUtils.isLocal(filePath))
        {
            // Show error to select file from local storage
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage("Please select a file from local storage of device.").
                    setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else
        {
            // For example, a 6 MB PDF (6291456 bytes) exceeds the limit and gets the size alert,
            // while a 6 MB file whose MIME type starts with image is attached.
            File file = new File(filePath);
            String mime = FileUtils.getMimeType(file);
            long fileLength = file.length();
            // MAX_FILE_SIZE is 5242880 bytes, 5 × 1024 × 1024. A file of exactly that size passes,
            // and images pass at any size.
            if (fileLength > AppConstants.MAX_FILE_SIZE && !mime.startsWith("image"))
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle("File size exceeded").setMessage("Please select a file less than 5MB").
                        setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            else
            {
                // File is valid local file
                chatWindowController.onFileAttached(file);
            }
        }
    }

    /**
     * Keeps the context for building the chat controller in onCreate and for dialogs; with a
     * retained instance this runs again on each re-attach and replaces it.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Log.d(logTag, "onAttach");
        this.context = context;
    }

    /**
     * Built once in onCreate and kept while views are rebuilt; onCreateView attaches the current
     * context and the new chat window view to it.
     */
    private IChatWindowViewControllerLifecycle chatWindowController;
    private Context context;
    /**
     * Fixed from the arguments in onCreate; it decides every real-or-mocked choice for the
     * fragment's life.
     */
    private boolean isMockedWhiteboard;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so the parcels stay null and the
        // mocked flag stays false.
        Bundle args = getArguments();
        if (args != null)
        {
            userParcel = args.getParcelable(ARG_USER_PARCEL);
            sessionParcel = args.getParcelable(ARG_SESSION_PARCEL);
            isMockedWhiteboard = args.getBoolean(ARG_IS_MOCKED_WHITEBOARD);
        }
        Log.vf(logTag, "::onCreate:: User parcel : %s Session: %s", userParcel, sessionParcel);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // A retained instance is kept across configuration changes, so onCreate and the chat
        // controller survive while views are rebuilt. That is why onCreateView attaches the
        // context and window view again each time.
        setRetainInstance(true);
        // Both branches build the same controller and differ only in the intent sender: the mocked
        // one fakes replies, the real one broadcasts.
        if (isMockedWhiteboard)
        {
            chatWindowController = new ChatWindowViewController(
                    context, userParcel.getUserId(),
                    sessionParcel.getParticipantId(), ChatConstants.ChatOnlineStatus.ONLINE,
                    0,
                    this, mockIntentSender, this);
        }
        else
        {
            chatWindowController = new ChatWindowViewController(
                    context, userParcel.getUserId(),
                    sessionParcel.getParticipantId(), ChatConstants.ChatOnlineStatus.ONLINE,
                    0,
                    this, intentSender, this);
        }
        // Receives the same saved state as the fragment, which is null on a first creation.
        chatWindowController.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.vf(logTag, "::onCreateView::");
        View v = inflater.inflate(R.layout.fragment_connect_profile, container, false);
        // Must come before any use of viewHeader or viewCallDetails below, which are null until
        // bound.
        ButterKnife.bind(this, v);
        // The chat window view is not a bound field, so it is looked up here and handed to the
        // controller along with the current context.
        ChatWindowView chatController = (ChatWindowView) v.findViewById(R.id.view_chat_window);
        chatWindowController.attachContext(context);
        chatWindowController.attachWindowView(chatController);


        // Created with each view because it holds the header and call details views. Released in
        // onDestroyView. onCreate may receive a null bundle.
        callOptionsManager = new CallOptionsManager(getActivity(), sessionParcel, viewCallDetails, viewHeader);
        callOptionsManager.setEventListener(eventListener);
        callOptionsManager.setAnalyticsTracker(analyticsTracker);
        callOptionsManager.onCreate(savedInstanceState);
        // The handler wraps the new manager; the tracker is passed only when already set, and
        // setAnalyticsTracker covers one supplied later.
        callOptionsBroadcastHandler = new CallOptionsBroadcastHandler(getActivity(), callOptionsManager);
        if (analyticsTracker != null)
            callOptionsBroadcastHandler.setAnalyticsTracker(analyticsTracker);


        // The mocked flag picks the listener set, so header and details taps either act on the
        // real session or show mocked behaviour.
        viewHeader.setListener(isMockedWhiteboard ? mockHeaderListener : headerListener);
        viewCallDetails.setListener(isMockedWhiteboard ? mockCallDetailsListener : callDetailsListener);
        // Details start hidden; setCallDetailsVisible shows them when a call is active or the call
        // state is tapped.
        viewCallDetails.setVisibility(View.GONE);
        // Registered here because the receiver uses the manager and handler built above;
        // onDestroyView unregisters it.
        registerActionReceiver();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.vf(logTag, "::onViewCreated::");
        super.onViewCreated(view, savedInstanceState);
        // Header and call details are filled only when both parcels arrived; the chat controller
        // is notified either way.
        if (userParcel != null && sessionParcel != null)
        {
            initView();
        }
        chatWindowController.onViewCreated();
    }



    @Override
    public void onDestroyView()
    {
        Log.vf(logTag, "::onDestroyView::");
        super.onDestroyView();
        // Undoes the registration from onCreateView and releases the manager tied to the destroyed
        // views.
        localBroadcastManager.unregisterReceiver(actionReceiver);
        callOptionsManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Read back by callOptionsManager.onCreate in onCreateView.
        callOptionsManager.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onDestroy()
    {
        Log.vf(logTag, "::onDestroy::");
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        callOptionsManager.onResume();
        chatWindowController.onResume();
    }

    @Override
    public void onStart()
    {
        Log.vf(logTag, "::onStart::");
        super.onStart();
        callOptionsManager.onStart();
        // The same flag chooses the subscriber in onStop, so the object unregistered there is the
        // one registered here.
        eventBus.register(isMockedWhiteboard ? mockedEventSubscriber : sessionEventSubscriber);
        chatWindowController.onStart();
    }


    @Override
    public void onStop()
    {
        Log.vf(logTag, "::onStop::");
        super.onStop();
        callOptionsManager.onStop();
        eventBus.unregister(isMockedWhiteboard ? mockedEventSubscriber : sessionEventSubscriber);
        chatWindowController.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        chatWindowController.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(logTag, "onActivityResult");
        // Dispatches on the request codes this fragment started: 1 for the image picker and 13 for
        // the SHC call screen. Other codes only reach super.
        switch (requestCode)
        {
            // Request code 1 comes from the picker opened in onAttachClicked; each returned image is
            // checked separately.
            case 1:
                if (resultCode == Activity.RESULT_OK)
                {
                    analyticsTracker.onAttachmentClickInChatSuccess(String.valueOf(sessionParcel.getParticipantId()));
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                    for (Image i : images)
                        sendFileIfValid(i.path);
                }
                else
                {
                    // Any result other than OK, including a cancelled picker, is recorded as a
                    // failure.
                    analyticsTracker.onAttachmentClickInChatFailure(String.valueOf(sessionParcel.getParticipantId()));

                }
                break;
            // Runs for any result code: returning from the SHC screen closes the drawer and
            // records the toll-free call analytic.
            case 13:
                eventListener.onCloseConnectDrawer();
                analyticsTracker.sessionProfileDrawerMoreOptionsTollFreeCallClicked();

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void initView()
    {
        Log.vf(logTag, "::initView::");
        // The header model is built from both parcels, and the call-details view reuses its member
        // name and picture so both views show the same person.
        ConnectHeaderPanelViewModel connectHeaderPanelViewModel = DataTranslator.createConnectHeaderPanelViewModel(sessionParcel, userParcel);
        viewHeader.setModel(connectHeaderPanelViewModel);

        viewCallDetails.setName(connectHeaderPanelViewModel.getSessionMemberViewModel().getName());
        viewCallDetails.setProfilePicUrl(connectHeaderPanelViewModel.getSessionMemberViewModel().getProfilePicUrl());
    }

    private void registerActionReceiver()
    {
        // Twelve session actions are listened for. Each one goes first to
        // CallOptionsBroadcastHandler, and only a few then drive CallOptionsManager directly
        // below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norsanix.session.action.NOTIFY_WHITEBOARD_DISCONNECTED");
        filter.addAction("com.norsanix.session.action.NOTIFY_WHITEBOARD_CONNECTED");
        filter.addAction("com.norsanix.session.action.NOTIFY_CALL_REQUEST");
        filter.addAction("com.norsanix.session.action.NOTIFY_END_CALL");
        filter.addAction("com.norsanix.session.action.NOTIFY_CALL_ACCEPTED_BY_ME");
        filter.addAction("com.norsanix.session.action.NOTIFY_UDP_CALL_INITIATED");
        filter.addAction("com.norsanix.session.action.NOTIFY_CALL_CONNECTED");
        filter.addAction("com.norsanix.session.action.NOTIFY_CALL_ERROR");
        filter.addAction("com.norsanix.session.action.NOTIFY_CALL_RECONNECTING");
        filter.addAction("com.norsanix.session.action.NOTIFY_OTHER_USER_DISCONNECTED");
        filter.addAction("com.norsanix.session.action.NOTIFY_OTHER_USER_JOINED");
        filter.addAction("com.norsanix.session.action.NOTIFY_END_SESSION");
        actionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                Log.vf(logTag, "broadcastReceiver : action: %s", action);
                // An intent with no action is ignored entirely.
                if (action != null)
                {
                    callOptionsBroadcastHandler.handleIntent(intent);

                    // UDP_CALL_INITIATED marks the channel up, and both OTHER_USER_DISCONNECTED
                    // and WHITEBOARD_DISCONNECTED map to the same whiteboard-disconnected step.
                    // WHITEBOARD_CONNECTED needs nothing beyond the handler.
                    switch (action)
                    {
                        case "com.norsanix.session.action.NOTIFY_UDP_CALL_INITIATED":
                            callOptionsManager.setUdpChannelUp(true);
                            break;
                        case "com.norsanix.session.action.NOTIFY_OTHER_USER_DISCONNECTED":
                            callOptionsManager.onWhiteboardDisconnected();
                            break;
                        case "com.norsanix.session.action.NOTIFY_WHITEBOARD_DISCONNECTED":
                            callOptionsManager.onWhiteboardDisconnected();
                            break;
                        case "com.norsanix.session.action.NOTIFY_CALL_ACCEPTED_BY_ME":
                            callOptionsManager.onCallAcceptedOnOtherDevice();
                            break;
                        case "com.norsanix.session.action.NOTIFY_WHITEBOARD_CONNECTED":
                            break;
                        default:
                            // do nothing
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(actionReceiver, filter);
    }

    /**
     * Called by the host as the panel is shown or hidden; showing also brings back the details
     * view for an active call.
     */
    public void onVisibilityChanged(boolean isVisible)
    {
        Log.vf(logTag, "::onVisibilityChanged:: shown : %s", isVisible);
        if (!isVisible)
            markHidden();
        else
            markShown();
    }

    private void markHidden()
    {
        isShown = false;
    }

    private void markShown()
    {
        isShown = true;
        // Shows details only when a call is active and hides them otherwise, so reopening the
        // panel mid-call lands on the call details.
        setCallDetailsVisible(viewCallDetails.isCallActive());
    }

    /**
     * Showing the details also forwards a back press to the chat controller; hiding only changes
     * visibility.
     */
    private void setCallDetailsVisible(boolean isVisible)
    {
        if (isVisible)
        {
            viewCallDetails.setVisibility(View.VISIBLE);
            chatWindowController.onBackPressed();
        }
        else
            viewCallDetails.setVisibility(View.GONE);
    }

    /**
     * Replaces the logging default. CallOptionsManager receives the listener only in onCreateView,
     * so a listener set later does not reach the current manager.
     */
    public void setEventListener(EventListener eventListener)
    {
        Log.vf(logTag, "::setListener::");
        this.eventListener = eventListener;
    }


    /**
     * Intent sender for mocked mode: nothing is sent anywhere. File, text and history requests are
     * answered by local success broadcasts posted 500 ms later, and plain intents are dropped.
     */
    private IChatIntentSender mockIntentSender = new IChatIntentSender()
    {
        @Override
        public void sendIntent(Intent intent)
        {
            // do nothing
        }

        @Override
        public void sendFileIntent(Intent intent)
        {
            // Bundle.getLong returns 0 for a missing key, so absent ids become 0 rather than
            // failing.
            Bundle bundle = intent.getExtras();
            Long userIdRecipient = bundle.getLong("user_id");
            String file = bundle.getString("file");
            Long messageId = bundle.getLong("messageId");
            // The fake success names the current user as sender and echoes the recipient, message
            // id and file path, typed as FILE.
            final Intent successIntent = new Intent("com.norsanix.chat.action.SEND_MESSAGE_SUCCESS");
            Bundle successBundle = new Bundle();
            successBundle.putLong("sender_id", userParcel.getUserId());
            successBundle.putLong("user_id", userIdRecipient);
            successBundle.putLong("messageId", messageId);
            successBundle.putString("message", file);
            successBundle.putString("message_type", ChatConstants.ChatMessageType.FILE.toString());
            successIntent.putExtras(successBundle);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        localBroadcastManager.sendBroadcast(successIntent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, 500);
        }

        @Override
        public void sendTextIntent(Intent intent)
        {
            // The back press comes first here, while the real sender broadcasts first; the success
            // broadcast carries the text typed as MESSAGE.
            chatWindowController.onBackPressed();
            Bundle bundle = intent.getExtras();
            Long userIdRecipient = bundle.getLong("user_id");
            String message = bundle.getString("message");
            Long messageId = bundle.getLong("messageId");
            final Intent successIntent = new Intent("com.norsanix.chat.action.SEND_MESSAGE_SUCCESS");
            Bundle successBundle = new Bundle();
            successBundle.putLong("sender_id", userParcel.getUserId());
            successBundle.putLong("user_id", userIdRecipient);
            successBundle.putLong("messageId", messageId);
            successBundle.putString("message", message);
            successBundle.putString("message_type", ChatConstants.ChatMessageType.MESSAGE.toString());
            successIntent.putExtras(successBundle);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        localBroadcastManager.sendBroadcast(successIntent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, 500);
        }

        @Override
        public void sendHistoryIntent(Intent intent)
        {
            // replies with an empty chat history
            Bundle bundle = intent.getExtras();
            Long userId = bundle.getLong("user_id");
            final ArrayList<Parcelable> chatUserDetailEntryList = new ArrayList<>();

            final Intent successIntent = new Intent("com.norsanix.chat.action.NOTIFY_HISTORY_MESSAGES");
            Bundle successBundle = new Bundle();
            // Only the requested user id and the empty list are sent, under the
            // chat_history_user_detail key.
            successBundle.putLong("user_id", userId);
            successBundle.putParcelableArrayList("chat_history_user_detail", chatUserDetailEntryList);
            successIntent.putExtras(successBundle);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        localBroadcastManager.sendBroadcast(successIntent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, 500);
        }
    };

    /**
     * Real intent sender: every request is broadcast unchanged through the local broadcast
     * manager.
     */
    private IChatIntentSender intentSender = new IChatIntentSender()
    {
        @Override
        public void sendIntent(Intent intent)
        {
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void sendFileIntent(Intent intent)
        {
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void sendTextIntent(Intent intent)
        {
            localBroadcastManager.sendBroadcast(intent);
            // After a text is sent, a back press is forwarded to the chat controller.
            chatWindowController.onBackPressed();
        }

        @Override
        public void sendHistoryIntent(Intent intent)
        {
            // this is to notify chat history
            localBroadcastManager.sendBroadcast(intent);
        }
    };

    /**
     * Callbacks to the host. The fragment calls the online and offline pair from
     * updateOnlineState, the drawer, camera and message callbacks from its listeners and
     * subscribers, and onSessionEnded after the end-session confirmation. onCallEnabled,
     * onMuteEnabled and showShcDialog are not called directly here, but the listener is handed to
     * CallOptionsManager.
     */
    public interface EventListener
    {
        void onCallEnabled(boolean enabled);

        void onMuteEnabled(boolean enabled);

        void onSessionEnded();

        void showShcDialog();

        void onOpenCameraForChat();

        void onUserOffline();

        void onCloseConnectDrawer();

        void onNewSessionChatMessage();

        void onReadAllSessionMessages();

        void onUserOnline();
    }
}
