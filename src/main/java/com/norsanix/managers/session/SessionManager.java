/*
 * Connects the session engine to the application event bus. UI requests are passed on to the
 * engine, the whiteboard session or the call session. Engine events arrive in the @Subscribe
 * handlers, which turn them into application-level events and post them again. Session and
 * whiteboard records are read and written on the business executor's session resource thread, and
 * the results come back as posted events rather than return values. start must run first because
 * it sets up the event bus, database, whiteboard session and call session that the other methods
 * use. After that, onAuthenticated supplies the user profile, updateAppConfig switches event
 * delivery on or off, and a shared queue buffers incoming whiteboard components between
 * onReceiveWhiteBoardData and getNextComponent.
 */
package com.norsanix.managers.session;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.fileupload.BucketUploadObject;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.android.engine.session.SessionEngine;
import com.norsanix.android.ormlite.session.SessionDatabaseManager;
import com.norsanix.android.platform.PhoneStateHandler;
import com.norsanix.android.sharedpreferences.session.SessionDataPersister;
import com.norsanix.interfaces.business.authentication.events.AppConfig;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.session.ISessionManager;
import com.norsanix.interfaces.business.session.events.IAddInSessionContactNumberFailure;
import com.norsanix.interfaces.business.session.events.IAddInSessionContactNumberSuccess;
import com.norsanix.interfaces.business.session.events.IEndCallEvent;
import com.norsanix.interfaces.business.session.events.IGetAllWhiteboardDataBySession;
import com.norsanix.interfaces.business.session.events.IGetCoordinates;
import com.norsanix.interfaces.business.session.events.IGetLatestWhiteboardData;
import com.norsanix.interfaces.business.session.events.IGetStudentActiveNumberFailure;
import com.norsanix.interfaces.business.session.events.IGetStudentActiveNumberSuccess;
import com.norsanix.interfaces.business.session.events.IGetTeacherExtensionNumberFailure;
import com.norsanix.interfaces.business.session.events.IGetTeacherExtensionNumberSuccess;
import com.norsanix.interfaces.business.session.events.IGetUpcomingSessionFailure;
import com.norsanix.interfaces.business.session.events.IGetUpcomingSessionSuccess;
import com.norsanix.interfaces.business.session.events.IGetWhiteBoardDataByIndex;
import com.norsanix.interfaces.business.session.events.IGotNewConnectionEvent;
import com.norsanix.interfaces.business.session.events.IImageUploadInitFailed;
import com.norsanix.interfaces.business.session.events.IImageUploadInitSuccess;
import com.norsanix.interfaces.business.session.events.IImageUploadInitialized;
import com.norsanix.interfaces.business.session.events.IImageUploadStateIndFailure;
import com.norsanix.interfaces.business.session.events.IImageUploadUrlFetchFailure;
import com.norsanix.interfaces.business.session.events.IImageUploadUrlFetchSuccess;
import com.norsanix.interfaces.business.session.events.IJoinSessionFailureEvent;
import com.norsanix.interfaces.business.session.events.IJoinSessionSuccessEvent;
import com.norsanix.interfaces.business.session.events.ILatestSessionEvent;
import com.norsanix.interfaces.business.session.events.IOtherUserDisconnected;
import com.norsanix.interfaces.business.session.events.IOtherUserJoined;
import com.norsanix.interfaces.business.session.events.ISessionCSCallFailure;
import com.norsanix.interfaces.business.session.events.ISessionCSCallSuccess;
import com.norsanix.interfaces.business.session.events.ISessionEndNotification;
import com.norsanix.interfaces.business.session.events.ISessionEndWarningNotification;
import com.norsanix.interfaces.business.session.events.ISessionExpireEvent;
import com.norsanix.interfaces.business.session.events.ISessionFeedbackFromStudentFailure;
import com.norsanix.interfaces.business.session.events.ISessionFeedbackFromStudentSuccess;
import com.norsanix.interfaces.business.session.events.ISessionRatingAndStudentReportSubmitFailure;
import com.norsanix.interfaces.business.session.events.ISessionRatingAndStudentReportSubmitSuccess;
import com.norsanix.interfaces.business.session.events.ITeacherFeedbackSuccess;
import com.norsanix.interfaces.business.session.events.IUserFocusJoin;
import com.norsanix.interfaces.business.session.events.IUserFocusLeft;
import com.norsanix.interfaces.business.session.events.IWhiteboardConnected;
import com.norsanix.interfaces.business.session.events.IWhiteboardDisconnected;
import com.norsanix.interfaces.business.session.events.IWhiteboardImageUploadFailure;
import com.norsanix.interfaces.business.session.events.IWhiteboardImageUploadProgress;
import com.norsanix.interfaces.business.session.events.IWhiteboardImageUploadSuccess;
import com.norsanix.interfaces.business.session.events.UserPhone;
import com.norsanix.interfaces.business.usersettings.UserSettings;
import com.norsanix.interfaces.engine.session.ISessionEngine;
import com.norsanix.interfaces.engine.session.SessionData;
import com.norsanix.interfaces.engine.session.WbComponentEngineData;
import com.norsanix.interfaces.engine.session.WbEngineData;
import com.norsanix.interfaces.engine.session.events.IAddInSessionContactNumberFailureEvent;
import com.norsanix.interfaces.engine.session.events.IAddInSessionContactNumberSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ICallAcceptedByMeEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallAcceptedEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallConflictError;
import com.norsanix.interfaces.engine.session.events.ICallConnectedEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallConnectionErrorEvent;
import com.norsanix.interfaces.engine.session.events.ICallInitEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallOtherUserError;
import com.norsanix.interfaces.engine.session.events.ICallRequestDeclinedEvent;
import com.norsanix.interfaces.engine.session.events.ICallRequestEngineEvent;
import com.norsanix.interfaces.engine.session.events.ICallStateChanged;
import com.norsanix.interfaces.engine.session.events.IEndCallEngineEvent;
import com.norsanix.interfaces.engine.session.events.IGetLatestSessionFailureEvent;
import com.norsanix.interfaces.engine.session.events.IGetLatestSessionSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IGetStudentActiveNumberFailureEvent;
import com.norsanix.interfaces.engine.session.events.IGetStudentActiveNumberSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IGetTeacherExtensionNumberFailureEvent;
import com.norsanix.interfaces.engine.session.events.IGetTeacherExtensionNumberSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IGetUpcomingSessionFailedEngineEvent;
import com.norsanix.interfaces.engine.session.events.IGetUpcomingSessionSuccessEngineEvent;
import com.norsanix.interfaces.engine.session.events.IGotNewConnectionEngineEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadInitFailedEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadInitSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadInitializedEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadStateIndFailureEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadUrlFetchFailureEvent;
import com.norsanix.interfaces.engine.session.events.IImageUploadUrlFetchSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IIndicationInformOthersWhiteBoard;
import com.norsanix.interfaces.engine.session.events.IIndicationUserJoinedWhiteBoard;
import com.norsanix.interfaces.engine.session.events.IJoinSessionFailureEngineEvent;
import com.norsanix.interfaces.engine.session.events.IJoinSessionSuccessEngineEvent;
import com.norsanix.interfaces.engine.session.events.IMediaDataEvent;
import com.norsanix.interfaces.engine.session.events.IMediaDataForSendEvent;
import com.norsanix.interfaces.engine.session.events.IOtherUserAudioDisconnectEvent;
import com.norsanix.interfaces.engine.session.events.IRtcServerDetailSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ISessionCSCallFailureEvent;
import com.norsanix.interfaces.engine.session.events.ISessionCSCallSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ISessionCallModeEvent;
import com.norsanix.interfaces.engine.session.events.ISessionEndEngineEvent;
import com.norsanix.interfaces.engine.session.events.ISessionExpiredEngineEvent;
import com.norsanix.interfaces.engine.session.events.ISessionFeedbackFailureEvent;
import com.norsanix.interfaces.engine.session.events.ISessionFeedbackSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ISessionForceDataUpdateEngineEvent;
import com.norsanix.interfaces.engine.session.events.ISessionRatingAndStudentReportSubmitFailureEvent;
import com.norsanix.interfaces.engine.session.events.ISessionRatingAndStudentReportSubmitSuccessEvent;
import com.norsanix.interfaces.engine.session.events.ITeacherFeedbackSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IUserDisconnectedFromWhiteBoard;
import com.norsanix.interfaces.engine.session.events.IUserFocusJoinEvent;
import com.norsanix.interfaces.engine.session.events.IUserFocusLeftEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardConnectedEngineEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardDisconnectedEngineEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardHistoryDataSuccessEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardTempDisconnected;
import com.norsanix.interfaces.engine.session.events.IWhiteboardImageUploadFailureEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteboardImageUploadProgressEvent;
import com.norsanix.interfaces.engine.session.events.IWhiteboardImageUploadSuccessEvent;
import com.norsanix.interfaces.engine.session.events.MyAnotherDeviceDisconnectedEvent;
import com.norsanix.interfaces.engine.session.events.PageLeaveEvent;
import com.norsanix.interfaces.platform.IPhoneState;
import com.norsanix.interfaces.platform.ISessionAlarmEvent;
import com.norsanix.interfaces.platform.ISessionDataPersister;
import com.norsanix.interfaces.platform.ISessionEndAlarm;
import com.norsanix.interfaces.platform.ISessionEndWarningEvent;
import com.norsanix.managers.IManager;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays three roles. It is the session manager, it is the whiteboard session's callback (start
 * passes this object to WhiteboardSession), and it is an event-bus subscriber while sessions are
 * enabled by app config.
 */
public class SessionManager implements ISessionManager, IManager, ISessionManagerCallBack {

    private static final String logTag = SessionManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads. getInstance returns this object, so every caller
     * shares the same queue, profile and collaborators.
     */
    private static SessionManager instance = new SessionManager();
    /**
     * Assigned in start and null before it. Calling register, unregister or post before start
     * throws NullPointerException.
     */
    private IEventBus eventBus;

    /**
     * Built together with the field. The engine's onStart runs only from start and its onStop only
     * from stop.
     */
    private ISessionEngine sessionEngine = new SessionEngine();
    private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();
    /**
     * Null until onAuthenticated and null again after clearUser. addInSessionContactNumber,
     * getTeacherExtensionNumber and getStudentActiveNumber read the user id from it, so they need
     * a non-null profile.
     */
    private UserProfile userProfile;
    /**
     * Holds whiteboard components received from the engine. While it is non-empty its head is kept
     * in place, and new arrivals are queued instead of posted; getNextComponent and
     * disconnectWhiteBoard are the only code that shrinks it.
     */
    private LinkedList<WhiteboardData> pendingWhiteboardData = new LinkedList<>();
    /**
     * This field and the next four are assigned in start, which makes start a precondition for
     * nearly every other method.
     */
    private ISessionDatabaseOperation sessionDatabase;
    private IWhiteboardSession whiteboardSession;
    private ICallSession callSession;
    private ISessionDataPersister sessionDataPersister;
    private IPhoneState phoneStateHandler;
    /**
     * Records whether this object is currently registered on the event bus. It starts false, so
     * the first config that enables sessions performs the registration.
     */
    private boolean sessionEnabled = false;

    public static SessionManager getInstance() {
        return instance;
    }

    @Override
    public void start(int flags) {
        Log.d(logTag, "onStart");
        this.eventBus = EventBusImpl.getInstance();
        sessionEngine.onStart();
        this.sessionDatabase = SessionDatabaseManager.getInstance();
        // Clears stored sessions through the database manager on the calling thread, not on the
        // executor. It runs before the whiteboard session is built, so the whiteboard session
        // starts against an already cleared store.
        sessionDatabase.clearAllSessions();
        // The whiteboard session shares this database and engine and receives this manager as its
        // callback. It registers its own subscriptions immediately, independent of the
        // sessionEnabled switch.
        this.whiteboardSession = new WhiteboardSession(sessionDatabase, sessionEngine, this);
        this.whiteboardSession.registerForEvents();
        this.callSession = new CallSession();
        // The call session gets the same engine instance, so calls and whiteboard traffic go
        // through one engine.
        callSession.setSessionEngine(this.sessionEngine);
        sessionDataPersister = SessionDataPersister.getInstance();
        this.phoneStateHandler = PhoneStateHandler.getInstance();
    }

    @Override
    public void onAuthenticated(UserProfile userProfile) {
        this.userProfile = userProfile;
        sessionEngine.setUserDetails(userProfile.getUserId(), userProfile.getFirstName(), userProfile.getRole());

        sessionEngine.getLatestSession();
    }

    @Override
    public void updateUserSettings(UserSettings userSettings) {

    }

    @Override
    public void updateAppConfig(AppConfig appConfig) {
        boolean sessionEnabled = appConfig.isSessionEnabled();
        if (this.sessionEnabled != sessionEnabled) {
            this.sessionEnabled = sessionEnabled;
            if (this.sessionEnabled) {
                this.eventBus.register(this);
            } else {
                this.eventBus.unregister(this);
            }
        }
    }

    @Override
    public void clearUser() {
        whiteboardSession.disconnect();
        this.callSession.endCall();
        clearCache();
        deleteAllSessions();
        // Persisted session data, including the time stored by onReceiveLatestSession, is cleared
        // through executeInResourceThread rather than the session resource thread used for the
        // database tasks above.
        businessExecutor.executeInResourceThread(new Runnable() {
            @Override
            public void run() {
                sessionDataPersister.clearData();
            }
        });
        // Cleared last. After this, the contact-number and extension lookups need a fresh
        // onAuthenticated before they can run.
        userProfile = null;
    }

    /**
     * Removes all stored whiteboard data on the session resource thread. A PersistenceException is
     * logged as a warning and not reported to any caller.
     */
    private void deleteAllSessions() {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.deleteAllWhiteboardData();
                } catch (PersistenceException e) {
                    Log.w(logTag, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void stop() {
        sessionEngine.onStop();
        whiteboardSession.disconnect();
    }

    @Override
    public void connectWhiteBoard(Long sessionId) {
        Log.d(logTag, "connectWhiteBoard");
        whiteboardSession.connect();
    }

    @Override
    public void disconnectWhiteBoard() {
        Log.d(logTag, "disconnectWhiteBoard");
        // Empties the pending queue before disconnecting. After that, the first component received
        // on a later connection is posted at once by onReceiveWhiteBoardData.
        pendingWhiteboardData.clear();
        whiteboardSession.disconnect();
    }

    @Override
    public void sendActiveNumber(Long mobileNo, String number) {
        whiteboardSession.sendActiveNumber(mobileNo, number);
    }

    @Override
    public void sendWhiteBoardData(WhiteboardData whiteBoardData) {
        Log.d(logTag, "sendWhiteBoardData: "+whiteBoardData.getTransactionId());
        whiteboardSession.addWhiteboardData( whiteBoardData);
    }

    @Override
    public WhiteboardData getNextComponent() {
        Log.d(logTag, "getNextComponent");
        WhiteboardData whiteBoardData=null;
        if (pendingWhiteboardData.size() > 1) {
            WhiteboardData whiteboardDataSeeked = this.pendingWhiteboardData.removeFirst();
            whiteBoardData = this.pendingWhiteboardData.removeFirst();
            pendingWhiteboardData.addFirst(whiteboardDataSeeked);
        } else if (pendingWhiteboardData.size() == 1) {
            pendingWhiteboardData.clear();
        }
        return whiteBoardData;
    }

    @Override
    public void getUpcomingSessions(int page, int pageSize) {
        this.sessionEngine.getUpcomingSessions(page, pageSize);
    }

    @Override
    public void joinSession(Long sessionId) {
        this.sessionEngine.joinSession(sessionId);
    }

    @Override
    public void endSession(Long sessionId) {
        sessionEngine.endSession(sessionId);
        whiteboardSession.endSession(sessionId);
        whiteboardSession.disconnect();
        this.callSession.endCall();
        clearCache();
        deleteSession(sessionId);
    }

    /**
     * Deletes whiteboard data for one session on the session resource thread. A failure is logged
     * as a warning only.
     */
    private void deleteSession(final Long sessionId) {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.deleteWhiteboardDataForSession(sessionId);
                } catch (PersistenceException e) {
                    Log.w(logTag, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Deletes expired sessions on the session resource thread; it does not touch whiteboard data.
     * Failures are logged at debug level and are not reported.
     */
    private void clearCache() {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.deleteExpiredSessions();
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public boolean isInSession() {
        return this.whiteboardSession.isSessionActive();
    }

    @Override
    public void getAllWhiteBoardDataForSession(final Long sessionId) {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                   final  HashMap<Integer, List<WhiteboardData>> hMap = sessionDatabase.getWhiteboardsGroupedByBoard(sessionId);
                    eventBus.post(new IGetAllWhiteboardDataBySession() {
                        @Override
                        public HashMap<Integer, List<WhiteboardData>> getAllWhiteBoardData() {
                            return hMap;
                        }
                    });
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void getHistoryWhiteBoardDataByIndex(final Long sessionId, final int startIndex) {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<WhiteboardData> whiteBoardList = sessionDatabase.getWhiteboardsForBoard(sessionId, startIndex);
                    eventBus.post(new IGetWhiteBoardDataByIndex() {
                        @Override
                        public List<WhiteboardData> getWhiteBoardDataByIndex() {
                            return whiteBoardList;
                        }
                    });
                } catch (PersistenceException e) {
                    Log.e(logTag,"" + e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void getLatestWhiteboardData(final Long sessionId, final int startIndex) {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                   final  List<WhiteboardData> whiteboardDataList = sessionDatabase.getWhiteboardDataPage(sessionId, startIndex);
                    Log.d(logTag,"getLatestWhiteboardData: "+whiteboardDataList.size());
                    eventBus.post(new IGetLatestWhiteboardData() {
                        @Override
                        public List<WhiteboardData> getLatestWhiteBoardData() {
                            return whiteboardDataList;
                        }
                    });
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void getTotalNumOfBoards(Long sessionId) {
        whiteboardSession.getTotalBoards(sessionId);
    }

    @Override
    public void endCall(Long sessionId) {
        this.callSession.endCall();
    }

    @Override
    public void startCall(Long sessionId, boolean b) {
        this.callSession.startCall(b);
    }

    @Override
    public void acceptCall(Long sessionId) {
        this.callSession.acceptCall();
    }

    @Override
    public WhiteboardConstants.SessionCallState getSessionState() {

        return this.callSession.getSessionCallState();
    }

    @Override
    public String getCallKey() {
        return this.callSession.getCallKey();
    }

    @Override
    public void rejectCall(Long sessionId) {
        callSession.rejectCall();

    }

    @Override
    public void getLatestSession() {
        sessionEngine.getLatestSession();
    }

    @Override
    public WhiteboardConstants.CallState getCallState() {
        return this.callSession.getCallState();
    }

    @Override
    public void getCoordinates(final Long sessionId, final String transactionId, final WhiteboardConstants.ShapeType shapeType, final Boolean undo) {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WhiteboardData data = sessionDatabase.insertWhiteboardShape( sessionId,  transactionId,  shapeType,  undo);
                    eventBus.post(new IGetCoordinates() {
                        @Override
                        public WhiteboardData getData() {
                            return data;
                        }

                        @Override
                        public boolean isUndo() {
                            return undo;
                        }
                    });
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                    eventBus.post(new IGetCoordinates() {
                        @Override
                        public WhiteboardData getData() {
                            return null;
                        }

                        @Override
                        public boolean isUndo() {
                            return undo;
                        }
                    });
                }
            }
        });
    }


    @Override
    public void cleanUpData() {
        clearStoredData();
    }

    @Override
    public void fetchWhiteboardHistoryData(Long sessionId) {
         whiteboardSession.fetchHistory(sessionId);
    }

    @Override
    public void uploadImage(String filePath, String fileName, BucketUploadObject imageUploadObject) {
        this.sessionEngine.uploadImage(filePath, fileName, imageUploadObject);
    }

    @Override
    public void sendUploadImageInit(String fileName, String url, Long sessionId) {
       this.sessionEngine.sendUploadImageInit(fileName, url, sessionId);
    }

    @Override
    public void sendUploadImageStateIndication(WhiteboardConstants.ImageUploadState uploadState, String fileName) {
        this.sessionEngine.sendUploadImageStateIndication(uploadState, fileName);
    }

    @Override
    public void fetchUploadedImageUrl(int userId, String fileName) {
        this.sessionEngine.fetchUploadedImageUrl( userId,  fileName);
    }

    /**
     * The call is ended and IEndCallEvent posted only when the phone reports an active call. The
     * same phone-call flag is then passed to the whiteboard's onFocusChanged in either case.
     */
    @Override
    public void sendUserNotOnScreen(Long sessionId) {
        boolean b = phoneStateHandler.isOnPhoneCall();
        if(b) {
            this.callSession.endCall();
            eventBus.post(new IEndCallEvent() {

            });
        }
        whiteboardSession.onFocusChanged(b);
    }

    @Override
    public void sendUserOnScreen(Long sessionId) {
        whiteboardSession.onUserOnScreen();

    }

    @Override
    public void connectCSCall(Long sessionId) {
        sessionEngine.connectCSCall(sessionId);
    }

    @Override
    public void rateUser(Long userToBeRated, Long sessionId, int rating, String comment, List<String> suggestions) {
        sessionEngine.rateUser( userToBeRated,  sessionId,  rating,  comment, suggestions);
    }

    @Override
    public void rateSession(String mobileNo, int rating, Long sessionId, Long teacherId, List<String> suggestions) {
        sessionEngine.rateSession( mobileNo,  rating,  sessionId,  teacherId,  suggestions);
    }

    @Override
    public void rateSessionAndSubmitStudentReport(String otherMobileNo, int rating, Long sessionId, Long teacherUserId, List<String> suggestions, String chat, String appFeedback, String report, String feedback, String improvements) {
        sessionEngine.rateSessionAndSubmitStudentReport( otherMobileNo,  rating,  sessionId,  teacherUserId,  suggestions,  chat,  appFeedback,  report,  feedback,  improvements);
    }


    @Override
    public void addInSessionContactNumber(String number) {
        sessionEngine.addInSessionContactNumber(number, this.userProfile.getUserId());
    }

    @Override
    public void getTeacherExtensionNumber() {
        // Passes the signed-in user's id for both id arguments. Like getStudentActiveNumber below,
        // it needs a non-null profile.
        sessionEngine.getTeacherExtensionNumber (this.userProfile.getUserId(), this.userProfile.getUserId());
    }

    @Override
    public void getStudentActiveNumber() {
        sessionEngine.getStudentActiveNumber (this.userProfile.getUserId(), this.userProfile.getUserId());
    }
    @Override
    public void unmuteAudio() {
       // Mute and unmute are handled entirely by the call session.
       callSession.unmuteAudio();
    }

    @Override
    public void muteAudio() {
        callSession.muteAudio();
    }

    /**
     * Closes the database on the session resource thread. A PersistenceException is logged as a
     * warning.
     */
    private void clearStoredData() {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.closeDatabase();
                } catch (PersistenceException e) {
                    Log.w(logTag, e.getMessage(), e);
                }
            }
        });
    }

    @Subscribe
    public void onReceiveWhiteBoardData(WbEngineData whiteBoardData) {
        Log.d(logTag, "onReceiveWhiteBoardData");
        final WhiteboardData data = toWhiteboardData(whiteBoardData);
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.insertWhiteboardData(data);
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                }
            }
        });
        // An empty queue means no component is waiting, so this one is posted immediately.
        // Otherwise it only joins the queue and is handed out later by getNextComponent.
        if (pendingWhiteboardData.size() == 0) {
            eventBus.post(data);
        }
        // Appended in both cases. A component posted here therefore becomes the head that
        // getNextComponent keeps in place.
        pendingWhiteboardData.addLast(data);
    }

    /**
     * Copies the envelope fields (context, session, time, user, action) from the engine data and
     * the drawing fields from its component data. getComponentData must not return null, because
     * its fields are read without a check.
     */
    private WhiteboardData toWhiteboardData(WbEngineData whiteBoardData) {
        WhiteboardData data = new WhiteboardData();
        WbComponentEngineData wbData = whiteBoardData.getComponentData();
        // A null component id leaves the transaction id at whatever default WhiteboardData has,
        // rather than copying a null.
        if(wbData.getId()!=null){
            data.setTransactionId(wbData.getId());
        }
        data.setContext(whiteBoardData.getContext());
        data.setSessionId(whiteBoardData.getSessionId());
        data.setTimeStamp(whiteBoardData.getTimeStamp());
        data.setUserId(whiteBoardData.getUserId());
        data.setActionType(whiteBoardData.getActionType());
        data.setShapeType(wbData.getShapeType());
        data.setColor(wbData.getColor());
        data.setSize(wbData.getSize());
        data.setBoardIndex(wbData.getBoardIndex());
        data.setBoardSequence(wbData.getBoardSequence());
        data.setBoardWidth(wbData.getBoardWidth());
        data.setBoardHeight(wbData.getBoardHeight());
        data.setStartPoint(wbData.getStartPoint());
        data.setEndPoint(wbData.getEndPoint());
        data.setCoordinates(wbData.getCoordinates());
        data.setServerId(wbData.getServerId());
        data.setText(wbData.getText());
        data.setImageUrl(wbData.getImageUrl());
        data.setTimeToDraw(wbData.getTimeToDraw());
        data.setRelativeTime(wbData.getRelativeTime());
        return data;
    }

    @Subscribe
    public void onSessionJoinFailedReceive(IJoinSessionFailureEngineEvent event) {
        Log.d(logTag, "onSessionJoinFailedReceive");
        eventBus.post(new IJoinSessionFailureEvent() {
        });
    }

    @Subscribe
    public void onGotNewConnection(IGotNewConnectionEngineEvent event) {
        Log.d(logTag, "onGotNewConnection");
        this.callSession.endCall();
        eventBus.post(new IEndCallEvent() {
        });
        whiteboardSession.disconnect();
        eventBus.post(new IGotNewConnectionEvent() {
        });
    }

    @Subscribe
    public void onSessionJoinSuccessReceive(final IJoinSessionSuccessEngineEvent event) {
        Log.d(logTag, "onSessionJoinSuccessReceive");
        whiteboardSession.loadSession(event.getSessionId());
        callSession.setCallSessionId(event.getSessionId());
        sessionEngine.getRtcServerAddresses(event.getSessionId());
    }

    @Subscribe
    public void onRtcServerFetchSuccessReceive(final IRtcServerDetailSuccessEvent event) {
        Log.d(logTag, "onRtcServerFetchSuccessReceive");
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Session session = sessionDatabase.getSession(event.getSessionId());
                    eventBus.post(new IJoinSessionSuccessEvent() {
                        @Override
                        public Session getSession() {
                            return session;
                        }

                        @Override
                        public Long getServerTime() {
                            return event.getServerTime();
                        }
                    });
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                    // A failed database read turns the whole join into IJoinSessionFailureEvent,
                    // even though the engine reported success.
                    eventBus.post(new IJoinSessionFailureEvent() {
                    });
                }
            }
        });
    }

    @Subscribe
    public void onOtherUserDisconnected(IUserDisconnectedFromWhiteBoard event) {
        Log.d(logTag, "onOtherUserDisconnected");
        whiteboardSession.onOtherUserLeft();
        callSession.notifyOtherUserDisconnected(event.getDeviceId());
        eventBus.post(new IOtherUserDisconnected() {
        });
    }

    @Subscribe
    public void onOtherMeDisconnected(MyAnotherDeviceDisconnectedEvent event) {
        Log.d(logTag, "onOtherMeDisconnected");
        callSession.notifyOtherMeDisconnected();
    }

    @Subscribe
    public void onReceiveJoinedIndication(IIndicationUserJoinedWhiteBoard event) {
        Log.d(logTag, "onReceiveJoinedIndication");
        whiteboardSession.onOtherUserJoined();
        callSession.setAutoCallMode(event.isAutoCall());
        callSession.notifyOtherUserJoined(event.getOtherDeviceId());
        eventBus.post(new IOtherUserJoined() {
        });
    }

    @Subscribe
    public void onReceiveInformOtherIndication(IIndicationInformOthersWhiteBoard event) {
        Log.d(logTag, "onReceiveInformOtherIndication");
        this.whiteboardSession.onInformOthers();
        callSession.notifyOtherUserCallDetail(event.getCallId(), event.getOtherCallStatus(), event.getDeviceId());
        eventBus.post(new IOtherUserJoined() {
        });
    }

    @Subscribe
    public void onReceiveSessionExpire(ISessionExpiredEngineEvent event) {
        Log.d(logTag, "onReceiveSessionExpire");
        whiteboardSession.disconnect();
        eventBus.post(new ISessionExpireEvent() {
        });
        clearCache();
        deleteSession(event.getSessionId());
    }

    @Subscribe
    public void onWhiteBoardConnected(IWhiteBoardConnectedEngineEvent event) {
        Log.d(logTag, "onWhiteBoardConnected");
        whiteboardSession.onWhiteboardConnected();
        eventBus.post(new IWhiteboardConnected() {
        });
    }

    @Subscribe
    public void onReceiveSessionEnd(ISessionEndEngineEvent event) {
        Log.d(logTag, "onReceiveSessionEnd");
        whiteboardSession.disconnect();
        this.callSession.endCall();
        eventBus.post(new ISessionEndNotification() {
        });
        clearCache();
        deleteSession(event.getSessionId());
    }

    @Subscribe
    public void onForceSessionDataRefresh(ISessionForceDataUpdateEngineEvent event) {
        Log.d(logTag, "onForceSessionDataRefresh");
        whiteboardSession.refreshSessionData(event.getUpdateTimeStamp());
    }

    @Subscribe
    public void onWhiteBoardDisconnected(IWhiteBoardDisconnectedEngineEvent event) {
        Log.d(logTag, "onWhiteBoardDisconnected");
        whiteboardSession.onWhiteboardDisconnected();
        callSession.notifyWhiteboardDisconnected();
        eventBus.post(new IWhiteboardDisconnected() {
        });
    }

    @Subscribe
    public void onReceiveUpcomingSessions(final IGetUpcomingSessionSuccessEngineEvent event) {
        Log.d(logTag, "onReceiveUpcomingSessions");
        final List<Session> sessions = toSessionList(event.getSessions());
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.insertSessions(sessions);
                } catch (PersistenceException e) {
                    Log.w(logTag, e.getMessage(), e);
                }
            }
        });
        eventBus.post(new IGetUpcomingSessionSuccess() {
            @Override
            public List<Session> getSessions() {
                return sessions;
            }

            @Override
            public Long getServerTime() {
                return event.getServerTime();
            }
        });
    }

    private List<Session> toSessionList(List<SessionData> sessionDataList) {
        // Keeps the input order. An empty input gives an empty list, and a null input throws
        // NullPointerException in the loop.
        List<Session> sessionList = new ArrayList<>();
        for (SessionData sessionData : sessionDataList) {
            sessionList.add(toSession(sessionData));
        }
        return sessionList;
    }

    private Session toSession(SessionData sessionData) {
        // A field-by-field copy from the engine's SessionData. The participant contact comes from
        // getParticipantContactNumber.
        Session session = new Session();
        session.setSessionId(sessionData.getSessionId());
        session.setSessionExpirationTime(sessionData.getSessionExpirationTime());
        session.setScheduledBy(sessionData.getScheduledBy());
        session.setParticipantProfilePicUrl(sessionData.getParticipantProfilePicUrl());
        session.setParticipantName(sessionData.getParticipantName());
        session.setParticipantRole(sessionData.getParticipantRole());
        session.setCreationTime(sessionData.getCreationTime());
        session.setEndTime(sessionData.getEndTime());
        session.setSessionState(sessionData.getSessionState());
        session.setStartedAt(sessionData.getStartedAt());
        session.setStartedBy(sessionData.getStartedBy());
        session.setStartTime(sessionData.getStartTime());
        session.setSubject(sessionData.getSubject());
        session.setParticipantId(sessionData.getParticipantId());
        session.setTitle(sessionData.getTitle());
        session.setTopic(sessionData.getTopic());
        session.setParticipantContact(sessionData.getParticipantContactNumber());
        return session;
    }

    @Subscribe
    public void onReceiveEndCall(IEndCallEngineEvent event) {
        Log.d(logTag, "onReceiveEndCall");
        callSession.onEndCallReceived(event.getCallId());
    }

    @Subscribe
    public void onReceiveCallState(ICallStateChanged event) {
        Log.d(logTag, "onReceiveCallState");
        callSession.setMediaCallState(event.getCallState());
    }

    @Subscribe
    public void onReceiveOtherUserAudioDisconnect(IOtherUserAudioDisconnectEvent event) {
        Log.d(logTag, "onReceiveOtherUserAudioDisconnect");
        callSession.notifyOtherUserAudioDisconnected();
    }

    @Subscribe
    public void onCallConnectionError(ICallConnectionErrorEvent event) {
        Log.d(logTag, "onCallConnectionError");
        callSession.notifyConnectionError(event.getReason(), event.isRetry());
    }

    @Subscribe
    public void onCallRequestDeclinedError(ICallRequestDeclinedEvent event) {
        Log.d(logTag, "onCallRequestDeclinedError");
        callSession.notifyCallRequestDeclined(event.getReason(), event.isRetry());
    }

    @Subscribe
    public void onCallAcceptedByMe(ICallAcceptedByMeEngineEvent event) {
        Log.d(logTag, "onCallAcceptedByMe");
        callSession.notifyCallAcceptedByMe();
    }

    @Subscribe
    public void onReceivePageLeave(final PageLeaveEvent event) {
        Log.d(logTag, "onReceivePageLeave");
        callSession.onPageLeave(event.getDeviceId());
    }

    @Subscribe
    public void onReceiveCallAccepted(ICallAcceptedEngineEvent event) {
        Log.d(logTag, "onReceiveCallAccepted");
        callSession.notifyCallAccepted(event.getCallId());
    }

    @Subscribe
    public void onOtherUserError(ICallOtherUserError event) {
        Log.d(logTag, "onOtherUserError");
        callSession.notifyOtherUserError(event.getCallId(), event.getReason(), event.isRetry());
    }

    @Subscribe
    public void onReceiveCallInit(ICallInitEngineEvent event) {
        Log.d(logTag, "onReceiveCallInit");
        callSession.notifyCallInit(event.getCallId());
    }

    @Subscribe
    public void onReceiveCallConnected(ICallConnectedEngineEvent event) {
        Log.d(logTag, "onReceiveCallConnected");
        callSession.notifyCallConnected(event.getCallId());
    }

    @Subscribe
    public void onReceiveCallRequest(ICallRequestEngineEvent event) {
        Log.d(logTag, "onReceiveCallRequest");
        callSession.notifyNewCallRequest(event.getDeviceId(), event.isAutoCallRequest(), event.isForceCallRequest());
    }

    @Subscribe
    public void onReceiveCallMode(ISessionCallModeEvent event) {
        Log.d(logTag, "onReceiveCallMode");
        callSession.setAutoCallMode(event.isAutoCall());
    }

    @Subscribe
    public void onReceiveLatestSession(final IGetLatestSessionSuccessEvent event) {
        Log.d(logTag, "IGetLatestSessionSuccessEvent");
        final Session session = toSession(event.getSessionData());
        // Subtracts 1000 * 60 * 5 = 300000 from the start time, which is five minutes if the times
        // are in milliseconds.
        final long threshold = event.getSessionData().getStartTime() - (1000 * 60 * 5);
        // For example, a start time of 1,000,000,000 gives a threshold of 999,700,000. A server
        // time of 999,000,000 is below it, so 999,700,000 is stored; a server time of 999,800,000
        // stores nothing.
        if(event.getServerTime() < threshold) {
            this.businessExecutor.executeInResourceThread(new Runnable() {
                @Override
                public void run() {
                    sessionDataPersister.storeLatestSessionTime(threshold);
                }
            });

        }
        // The insert is queued after the persister task but runs on a different executor path. The
        // post below does not wait for either of them.
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.insertSession(session);
                } catch (PersistenceException e) {
                    Log.w(logTag, e.getMessage(), e);
                }
            }
        });
        eventBus.post(new ILatestSessionEvent() {
            @Override
            public Session getSession() {
                return session;
            }
            @Override
            public Long getServerTime() {
                return event.getServerTime();
            }
        });

    }

    @Subscribe
    public void onReceiveLatestSessionFailure(IGetLatestSessionFailureEvent event) {
        Log.d(logTag, "onReceiveLatestSessionFailure");
    }

    @Subscribe
    public void onSessionAlarmEvent(ISessionAlarmEvent event) {
        Log.d(logTag, "onSessionAlarmEvent");
        sessionEngine.getLatestSession();
    }

    @Subscribe
    public void onSessionEndAlarmEvent(final ISessionEndAlarm event) {
        Log.d(logTag, "onSessionEndAlarmEvent");
        eventBus.post(new ISessionEndNotification() {
        });
        endSession(event.getSessionId());
    }

    @Subscribe
    public void onWhiteBoardHistoryDataSuccess(IWhiteBoardHistoryDataSuccessEvent event) {
        Log.d(logTag, "onWhiteBoardHistoryDataSuccess");
        List<WhiteboardData> dataList = new ArrayList<>();
        for (WbEngineData whiteBoardData : event.getWhiteboardData()) {
            dataList.add(toWhiteboardData(whiteBoardData));
        }
        whiteboardSession.addWhiteboardDataList(dataList);
    }


    @Subscribe
    public void onImageUploadFailure(final IWhiteboardImageUploadFailureEvent event) {
        Log.d(logTag, "onImageUploadFailure");
        eventBus.post(new IWhiteboardImageUploadFailure() {
            @Override
            public String getIdentifier() {
                return event.getIdentifier();
            }
        });
    }

    @Subscribe
    public void onImageUploadSuccess(final IWhiteboardImageUploadSuccessEvent event) {
        Log.d(logTag, "onImageUploadSuccess");
        eventBus.post(new IWhiteboardImageUploadSuccess() {
            @Override
            public String getIdentifier() {
                return event.getIdentifier();
            }
        });
    }

    @Subscribe
    public void onImageUploadProgress(final IWhiteboardImageUploadProgressEvent event) {
        Log.d(logTag, "onImageUploadProgress");
        eventBus.post(new IWhiteboardImageUploadProgress() {
            @Override
            public String getIdentifier() {
                return event.getIdentifier();
            }
            @Override
            public int getProgress() {
                return event.getProgress();
            }
        });
    }

    @Subscribe
    public void onImageUploadInitialized(final IImageUploadInitializedEvent event) {
        Log.d(logTag, "onImageUploadInitialized");
        eventBus.post(new IImageUploadInitialized() {
            @Override
            public String getIdentifier() {
                return event.getIdentifier();
            }
        });
    }

    @Subscribe
    public void onImageUploadInitFailed(final IImageUploadInitFailedEvent event) {
        Log.d(logTag, "onImageUploadInitFailed");
        eventBus.post(new IImageUploadInitFailed() {
            @Override
            public String getFileName() {
                return event.getFileName();
            }
        });
    }

    @Subscribe
    public void onImageUploadInitSuccess(final IImageUploadInitSuccessEvent event) {
        Log.d(logTag, "onImageUploadInitSuccess");
        eventBus.post(new IImageUploadInitSuccess() {
            @Override
            public String getFileName() {
                return event.getFileName();
            }
            @Override
            public BucketUploadObject getUploadObject() {
                return event.getUploadObject();
            }
        });
    }

    @Subscribe
    public void onImageUploadStateIndFailed(final IImageUploadStateIndFailureEvent event) {
        Log.d(logTag, "onImageUploadStateIndFailed");
        eventBus.post(new IImageUploadStateIndFailure() {
            @Override
            public String getFileName() {
                return event.getFileName();
            }
        });
    }

    @Subscribe
    public void onImageUploadUrlFetchFailed(final IImageUploadUrlFetchFailureEvent event) {
        Log.d(logTag, "onImageUploadUrlFetchFailed");
        eventBus.post(new IImageUploadUrlFetchFailure() {
            @Override
            public String getFileName() {
                return event.getFileName();
            }
        });
    }

    @Subscribe
    public void onImageUploadUrlFetchSuccess(final IImageUploadUrlFetchSuccessEvent event) {
        Log.d(logTag, "onImageUploadUrlFetchSuccess");
        eventBus.post(new IImageUploadUrlFetchSuccess() {
            @Override
            public String getFileName() {
                return event.getFileName();
            }

            @Override
            public String getUrl() {
                return event.getUrl();
            }
        });
    }

    @Subscribe
    public void onReceiveFocusLeft(IUserFocusLeftEvent event) {
        Log.d(logTag, "onReceiveFocusLeft");
        eventBus.post(new IUserFocusLeft() {
        });
    }

    @Subscribe
    public void onReceiveFocusJoin(IUserFocusJoinEvent event) {
        Log.d(logTag, "onReceiveFocusJoin");
        eventBus.post(new IUserFocusJoin() {
        });
    }

    @Subscribe
    public void onReceiveSessionListFailure(IGetUpcomingSessionFailedEngineEvent event) {
        Log.d(logTag, "onReceiveSessionListFailure");
        eventBus.post(new IGetUpcomingSessionFailure() {
        });
    }

    @Subscribe
    public void onReceiveMediaData(IMediaDataEvent event) {
        Log.d(logTag, "onReceiveMediaData");
        callSession.sendCallEventTo(event.getType(), event.getData(), event.getCallId());
    }

    @Subscribe
    public void onReceiveMediaDataForSend(IMediaDataForSendEvent event) {
        // Outgoing media data with its context is handed to the call session to send.
        Log.d(logTag, "onReceiveMediaDataForSend");
        callSession.sendCallEvent(event.getContext(), event.getJsonData());
    }

    /**
     * Handled like a full disconnect toward subscribers, but the board goes through
     * onTempDisconnect rather than onWhiteboardDisconnected.
     */
    @Subscribe
    public void onTempDisconnected(IWhiteBoardTempDisconnected event) {
        Log.d(logTag, "onTempDisconnected");
        whiteboardSession.onTempDisconnect();
        callSession.notifyWhiteboardDisconnected();
        eventBus.post(new IWhiteboardDisconnected() {
        });
    }

    @Subscribe
    public void onSessionEndWarning(final ISessionEndWarningEvent event) {
        Log.d(logTag, "onSessionEndWarning");
        eventBus.post(new ISessionEndWarningNotification() {
            @Override
            public Long getSessionId() {
                return event.getSessionId();
            }
        });
    }
    @Subscribe
    public void onSessionCsCallSuccess(ISessionCSCallSuccessEvent event) {
        Log.d(logTag, "onSessionCsCallSuccess");
        eventBus.post(new ISessionCSCallSuccess() {
        });
    }
    @Subscribe
    public void onSessionCsCallFailure(final ISessionCSCallFailureEvent event) {
        Log.d(logTag, "onSessionCsCallFailure");
        eventBus.post(new ISessionCSCallFailure() {
            @Override
            public String getErrorCode() {
                return event.getErrorCode();
            }
        });
    }
    @Subscribe
    public void onTeacherFeedbackSuccess(ITeacherFeedbackSuccessEvent event) {
        Log.d(logTag, "onTeacherFeedbackSuccess");
        eventBus.post(new ITeacherFeedbackSuccess() {
        });
    }

    @Subscribe
    public void onSessionRatingAndStudentReportSuccess(ISessionRatingAndStudentReportSubmitSuccessEvent event) {
        Log.d(logTag, "onTeacherFeedbackSuccess");
        eventBus.post(new ISessionRatingAndStudentReportSubmitSuccess() {
        });
    }


    @Subscribe
    public void onSessionRatingAndStudentReportFailure(ISessionRatingAndStudentReportSubmitFailureEvent event) {
        Log.d(logTag, "onTeacherFeedbackFailure");
        eventBus.post(new ISessionRatingAndStudentReportSubmitFailure() {
        });
    }


    @Subscribe
    public void onSessionFeedbackSuccess(ISessionFeedbackSuccessEvent event) {
        Log.d(logTag, "onSessionFeedbackSuccess");
        eventBus.post(new ISessionFeedbackFromStudentSuccess() {
        });
    }

    @Subscribe
    public void onFeedbackFailure(ISessionFeedbackFailureEvent event) {
        Log.d(logTag, "onFeedbackFailure");
        eventBus.post(new ISessionFeedbackFromStudentFailure() {
        });
    }

    @Subscribe
    public void onCallConflictReceived(ICallConflictError event) {
        Log.d(logTag, "onCallConflictReceived");
        callSession.notifyCallConflict(event.getCallId(), event.getDeviceId(), event.isAuto());
    }

    @Subscribe
    public void onAddInSessionContactNumberSucess(IAddInSessionContactNumberSuccessEvent event){
        Log.vf(logTag, "::onAddInSessionContactNumberSucess::");

        eventBus.post(new IAddInSessionContactNumberSuccess() {
            @Override
            public String getNumber() {
                return event.getNumber();
            }

            @Override
            public boolean isDND() {
                return event.isDND();
            }

            @Override
            public boolean isWhitelisted() {
                return event.isWhitelisted();
            }

            @Override
            public boolean isVerified() {
                return event.isVerified();
            }

            @Override
            public boolean isActiveForCall(){
                return event.isActiveForCall();
            }

        });

    }
    @Subscribe
    public void onAddInSessionContactNumberFailure(final IAddInSessionContactNumberFailureEvent event){
        Log.vf(logTag, "::onAddInSessionContactNumberFailure::");
        eventBus.post(new IAddInSessionContactNumberFailure() {
            @Override
            public String getErrorMessage() {
               return extractErrorMessage(event);
            }
        });
    }
    private static String extractErrorMessage(IAddInSessionContactNumberFailureEvent event){
        return event.getErrorMessage();
    }
    @Subscribe
    public void onGetTeacherExtensionNumberSuccess(IGetTeacherExtensionNumberSuccessEvent event){
        Log.vf(logTag, "::onGetTeacherExtensionNumberSuccess::");
        final String extensionNumber = event.getExtensionNumber();
        eventBus.post(new IGetTeacherExtensionNumberSuccess() {
            @Override
            public String getExtensionNumber() {
                return extensionNumber;
            }
        });

    }
    @Subscribe
    public void onGetTeacherExtensionNumberFailure(IGetTeacherExtensionNumberFailureEvent event){
        Log.vf(logTag, "::onGetTeacherExtensionNumberFailure::");
        eventBus.post(new IGetTeacherExtensionNumberFailure() {

        });
    }

    @Subscribe
    public void onGetStudentActiveNumberSuccess(IGetStudentActiveNumberSuccessEvent event){
        Log.vf(logTag, "::onGetStudentActiveNumberSuccess::");

        eventBus.post(new IGetStudentActiveNumberSuccess() {

            @Override
            public List<UserPhone> getNumber() {
                return event.getNumber();
            }


        });

    }
    @Subscribe
    public void onGetStudentActiveNumberFailure(IGetStudentActiveNumberFailureEvent event){
        Log.vf(logTag, "::onGetStudentActiveNumberFailure::");
        eventBus.post(new IGetStudentActiveNumberFailure() {

        });
    }
}
