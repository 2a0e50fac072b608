/*
 * Runs the whiteboard side of a session as a state machine, where most public calls and the two
 * engine events from the event bus are forwarded to the current IState. Each state subclass
 * decides whether to act on a call, queue it or ignore it. The usual path is OffState, then
 * ConnectingState, then AwaitingState, or DataFetchingState after a drop so that missed history is
 * reloaded, and finally SessionJoinedState once the other user joins or informs. Board data and
 * the latest focus indication are kept in shared lists while not joined, flushed on entering
 * SessionJoinedState and cleared on entering OffState. Database work runs on the session resource
 * thread and results come back on the business thread, where a pendingCount in each state tracks
 * history fetch rounds until success or failure events are posted.
 */
package com.norsanix.managers.session;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.business.session.events.IGetTotalNumberOfBoards;
import com.norsanix.interfaces.business.session.events.IOtherUserJoined;
import com.norsanix.interfaces.business.session.events.IWhiteBoardHistoryDataFailure;
import com.norsanix.interfaces.business.session.events.IWhiteBoardHistoryDataFetchStart;
import com.norsanix.interfaces.business.session.events.IWhiteBoardHistoryDataSuccess;
import com.norsanix.interfaces.business.session.events.IWhiteboardConnected;
import com.norsanix.interfaces.business.session.events.IWhiteboardDisconnected;
import com.norsanix.interfaces.engine.session.ISessionEngine;
import com.norsanix.interfaces.engine.session.WbComponentEngineData;
import com.norsanix.interfaces.engine.session.WbEngineData;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardDataFetchLooped;
import com.norsanix.interfaces.engine.session.events.IWhiteBoardHistoryDataFailureEvent;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.session.entity.Session;
import com.norsanix.managers.session.entity.WhiteboardData;

import java.util.ArrayList;
import java.util.List;

/**
 * State machine handling the whiteboard connection, queued board data and
 * history fetching for a session.
 */
public class WhiteboardSession implements IWhiteboardSession {
	private static final String logTag = WhiteboardSession.class.getSimpleName();

	final private ISessionDatabaseOperation sessionDatabase;
	final private ISessionEngine sessionEngine;
	final private ISessionManagerCallBack sessionCallback;
	/**
	 * Session whose board data is connected, fetched and saved. It is set by loadSession, or by
	 * OffState.fetchHistory only while still null, and the states read it whenever they call the
	 * engine or load history.
	 */
	private Long sessionId;
	/**
	 * Boards added while the whiteboard cannot send them, kept in arrival order. The list is
	 * drained oldest first on entering SessionJoinedState and cleared on entering OffState.
	 */
	private List<WhiteboardData> pendingBoards = new ArrayList<>();

    /**
     * Assigned directly, so OffState.onEnter does not run for the initial state; its resets only
     * happen on a later change into OffState.
     */
    private IState state = new OffState();
    private IBusinessExecutor businessExecutor = BusinessExecutor.getInstance();
    private IEventBus eventBus = EventBusImpl.getInstance();
    /**
     * Time of the last drop, taken from System.currentTimeMillis by SessionJoinedState. Null means
     * no drop since entering OffState, which makes ConnectingState go straight to AwaitingState
     * instead of refetching history.
     */
    private Long lastDisconnectTime = null;

    /**
     * Holds at most one FocusIndicationTask, because every state that adds one clears the list
     * first. The task runs once on entering SessionJoinedState.
     */
    private List<Runnable> pendingFocusTasks = new ArrayList<>();

    /**
     * Saved by the non-joined states until SessionJoinedState.onEnter sends it, and only when
     * activeSessionId equals sessionId; both are reset to null after that entry either way.
     */
    private Long activeSessionId = null;
    private String activeNumber = null;

    public WhiteboardSession(ISessionDatabaseOperation sessionDatabase,ISessionEngine sessionEngine,
            ISessionManagerCallBack sessionCallback) {
		this.sessionDatabase = sessionDatabase;
		this.sessionEngine = sessionEngine;
		this.sessionCallback = sessionCallback;
	}

	/**
	 * In OffState this starts the history load through DataFetchingState.
	 */
	@Override
    public void fetchHistory(final Long sessionId) {
        state.fetchHistory(sessionId);
    }

    @Override
    public void getTotalBoards(final Long sessionId) {
        // Connecting, Awaiting and SessionJoined states read the counts at once, DataFetchingState
        // only after its fetch is done, and OffState only logs.
        state.getTotalBoards(sessionId);
    }

    /**
     * One method per input. The enclosing class keeps a single current instance that its
     * forwarding methods delegate to, so a new input needs a method here, a default in BaseState
     * and overrides only in the states that react to it.
     */
    interface IState {
        /**
         * Required to initiate something, called when the state is changed
         */
        void onEnter();

        /**
         * Connect whiteboard event.
         */
        void connect();
        
        void disconnect();

        void sendBoardData(WhiteboardData boardData);

        void onWhiteboardConnected();

        void onWhiteboardDisconnected();

        void onOtherUserJoined();

        void onInformOthers();

        void onOtherUserLeft();

        /**
         * Reported by isSessionActive; only OffState returns false.
         */
        boolean isActive();

        void onFocusChanged(boolean userFocused);

        void onUserOnScreen();

        void onTempDisconnect();

        void fetchHistory(final Long sessionId);

        /**
         * One history round has been requested; each round is closed later by storeWhiteboardData
         * or onHistoryFailure.
         */
        void onDataFetchLooped();

        void storeWhiteboardData(List<WhiteboardData> whiteboardData);

        void onHistoryFailure();

        void endSession(Long sessionId);

        void refreshSessionData(Long timeStamp);

        void getTotalBoards(Long timeStamp);

        void sendActiveNumber(Long sessionId, String activeNumber);
    }

    /**
     * The default for every input is a debug log and nothing else, so a state ignores any call it
     * does not override; isActive defaults to true.
     */
    abstract class BaseState implements IState{

        @Override
        public void onEnter() {
            Log.d(logTag, String.format("onEntry not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
		public void connect() {
			Log.d(logTag, String.format("connectWhiteBoard not handled in %s", this.getClass().getSimpleName()));
		}

        @Override
        public void disconnect() {
            Log.d(logTag, String.format("disconnectWhiteBoard not handled in %s", this.getClass().getSimpleName()));
        }
        
        @Override
        public void sendBoardData(WhiteboardData boardData) {
            Log.d(logTag, String.format("sendWhiteBoardData not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onWhiteboardConnected() {
            Log.d(logTag, String.format("notifyWhiteBoardConnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onWhiteboardDisconnected() {
            Log.d(logTag, String.format("notifyWhiteBoardDisconnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onOtherUserJoined() {
            Log.d(logTag, String.format("onReceiveOtherUserJoined not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onInformOthers() {
            Log.d(logTag, String.format("onReceiveInformOthers not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onOtherUserLeft() {
            Log.d(logTag, String.format("onOtherUserDisconnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void onFocusChanged(boolean userFocused) {
            Log.d(logTag, String.format("sendUserNotOnScreen not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onUserOnScreen() {
            Log.d(logTag, String.format("sendUserOnScreen not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onTempDisconnect() {
            Log.d(logTag, String.format("notifyTempDisconnection not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void fetchHistory(final Long sessionId) {
            Log.d(logTag, String.format("fetchWhiteboardHistoryData not handled in %s", this.getClass().getSimpleName()));

        }

        @Override
        public void onDataFetchLooped() {
            Log.d(logTag, String.format("onWhiteBoardDataFetchLooped not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void storeWhiteboardData(List<WhiteboardData> whiteboardData) {
            Log.d(logTag, String.format("onFetchWhiteboardDataSuccess not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void onHistoryFailure() {
            Log.d(logTag, String.format("onWhiteBoardHistoryDataFailure not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void endSession(Long time) {
            Log.d(logTag, String.format("sendEndSessionIndication not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void refreshSessionData(Long timeStamp) {
            Log.d(logTag, String.format("notifyForceSessionDataRefresh not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void getTotalBoards(Long timeStamp) {
            Log.d(logTag, String.format("getTotalNumOfBoards not handled in %s", this.getClass().getSimpleName()));
        }
    }

    /**
     * State once the other user has joined. On entry the queued board data
     * and focus indications are dispatched.
     */
    class SessionJoinedState extends BaseState {
        /**
         * Open fetch rounds for this instance, raised by onDataFetchLooped and lowered when a
         * round is stored or fails. A new state instance starts at zero, so counts do not carry
         * over a state change.
         */
        private int pendingCount = 0;

		@Override
		public void onEnter() {
            Log.d(logTag, "sendWhiteBoardData: dispatch" + this.getClass().getSimpleName());
			// Queued boards are sent oldest first. If the engine is not connected, the queue is
			// kept in order and the state falls back to connecting, as sendBoardData does.
			while (!pendingBoards.isEmpty()) {
				if (!sessionEngine.isWhiteBoardConnected()) {
					changeState(new ConnectingState());
					eventBus.post(new IWhiteboardDisconnected() {});
					return;
				}
				// remove(0) before sending keeps the list in order. The call goes through this
				// state's sendBoardData, which saves and sends the board because the connection
				// was just checked.
				sendBoardData(pendingBoards.remove(0));
			}

            // Replays the latest focus or on-screen indication recorded while not joined, then
            // clears it so it is not sent again.
            for (Runnable action : pendingFocusTasks) {
                action.run();
            }

            pendingFocusTasks.clear();
            // Sent on each entry that gets past the queue flush; an early return above skips it.
            sessionEngine.sendBillingStart();

            // Example: sendActiveNumber(7, n) while connecting, then joining session 7, sends n;
            // if sessionId is 8, n is dropped.
            if (activeNumber != null && activeSessionId != null && activeSessionId.equals(sessionId)) {
                sessionEngine.sendActiveNumber(sessionId, activeNumber);
            }

            activeNumber = null;
            activeSessionId = null;
        }

		@Override
		public void onWhiteboardDisconnected() {
            Log.d(logTag, "notifyWhiteBoardDisconnected: " + this.getClass().getSimpleName());
            // Recording the time makes ConnectingState go through DataFetchingState on reconnect,
            // so boards missed during the drop are reloaded.
            lastDisconnectTime = System.currentTimeMillis();
            sessionEngine.connectWhiteBoard(sessionId);
			changeState(new ConnectingState());
		}

		@Override
		public void onOtherUserLeft() {
			// Goes back to waiting for the other user; AwaitingState.onEnter sends a new join
			// indication.
			changeState(new AwaitingState());
		}

        @Override
        public void onTempDisconnect() {
            // Unlike onWhiteboardDisconnected, no reconnect is requested here; the time is kept so
            // the next onWhiteboardConnected refetches history.
            lastDisconnectTime = System.currentTimeMillis();
            changeState(new ConnectingState());
        }

        @Override
        public void refreshSessionData(final Long timeStamp) {
            eventBus.post(new IWhiteBoardHistoryDataFetchStart() {});
            // A base time of zero saves and uses the given timestamp unchanged, unlike the 30
            // second margin in DataFetchingState. The round is counted and closed through
            // whichever state is current when the results arrive.
            loadHistory(sessionId, timeStamp, new Long(0));
        }

		public void onFocusChanged(boolean userFocused) {
			sessionEngine.sendUserNotOnScreen(userFocused);
		}

		public void onUserOnScreen() {
			sessionEngine.sendUserOnScreen();
		}

        @Override
        public void fetchHistory(final Long sessionId) {
            // History is not reloaded while joined; callers get the success event at once.
            eventBus.post(new IWhiteBoardHistoryDataSuccess() {});
        }

        @Override
        public void onDataFetchLooped() {
            // Example: two looped events raise the count to 2, an empty list lowers it to 1, and a
            // saved list lowers it to 0, at which point success is posted.
            pendingCount++;
        }

        @Override
        public void storeWhiteboardData(List<WhiteboardData> whiteboardData) {
            // An empty page needs no database write, so the round is closed here on the calling
            // thread.
            if (whiteboardData.isEmpty()) {
                pendingCount--;
                checkDataStored();

            } else {

                saveBoardData(whiteboardData, new ISessionDbCallBack() {
                    @Override
                    public void onDataSaved() {
                        // The decrement is moved onto the business thread instead of being done
                        // inside the database callback.
                        businessExecutor.executeInBusinessThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(logTag, "onCompleted from db");
                                pendingCount--;
                                checkDataStored();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onHistoryFailure() {
            // The count is lowered only while it is positive, so a failure with no open round
            // leaves it at zero; the failure event is posted in every case.
            if(pendingCount == 1) {
                pendingCount--;

            }else if(pendingCount > 1 ){
                pendingCount--;
            }
            eventBus.post(new IWhiteBoardHistoryDataFailure() {});
        }

        @Override
        public void endSession(Long time) {
            sessionEngine.sendEndSessionIndication(time);
        }

        @Override
        public void getTotalBoards(final Long timeStamp) {
            // Read on the session resource thread. The three counts are captured in the posted
            // event, and a PersistenceException is only logged, with no event posted.
            businessExecutor.submitInSessionResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final TotalBoardInSession session = sessionDatabase.getTotalBoardsInSession(timeStamp);
                        eventBus.post(new IGetTotalNumberOfBoards() {
                            @Override
                            public List<WhiteboardData> getNumOfBoards() {
                                return session.getWhiteboards();
                            }

                            @Override
                            public int getLatestBoardIndex() {
                                return session.getBoardCount();
                            }

                            @Override
                            public int getLargestBoardIndex() {
                                return session.getTotalCount();
                            }
                        });
                    } catch (PersistenceException e) {
                        Log.d(logTag, e.getMessage(), e);
                    }
                }
            });
        }

        private void checkDataStored(){
            Log.d(logTag, "notifyDataStoreCompleted: "+pendingCount);
            // Success is posted only when the last open round closes.
            if(pendingCount == 0){
                eventBus.post(new IWhiteBoardHistoryDataSuccess(){});
            }
        }

        @Override
        public void onOtherUserJoined() {
            // A repeated join is answered with the session state and call key, and the state does
            // not change.
            final String state = WhiteboardSession.this.sessionCallback.getSessionState().toString();
            final String token = WhiteboardSession.this.sessionCallback.getCallKey();
            sessionEngine.sendInformOtherInd(token, state);
        }

        @Override
        public void sendBoardData(final WhiteboardData boardData) {
			// While connected, the board is both saved locally and sent. The write is queued on
			// the session resource thread and its failure is only logged, so the send goes ahead
			// regardless.
			if (sessionEngine.isWhiteBoardConnected()) {
                businessExecutor.submitInSessionResourceThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                           sessionDatabase.insertWhiteboardData(boardData);
                        } catch (PersistenceException e) {
                            Log.d(logTag, e.getMessage(), e);
                        }
                    }
                });
				sessionEngine.sendWhiteBoardData(toEngineData(boardData));

			} else {
				// Without a connection, the board waits for the next entry into this state and the
				// state drops to ConnectingState; the IWhiteboardDisconnected event informs
				// listeners.
				pendingBoards.add(boardData);
				changeState(new ConnectingState());
                eventBus.post(new IWhiteboardDisconnected() {});

			}
		}

        @Override
        public void disconnect() {
            sessionEngine.disconnectWhiteBoard();
            changeState(new OffState());
        }

        @Override
        public void connect() {
                // Already joined, so connect only re-posts the connected and joined events without
                // touching the engine.
                eventBus.post(new IWhiteboardConnected() {});
                eventBus.post(new IOtherUserJoined() {});
        }

        @Override
        public void sendActiveNumber(Long sessionId, String activeNumber) {
            // Sent at once while joined, with no session id check, unlike the deferred path in
            // onEnter.
            sessionEngine.sendActiveNumber(sessionId, activeNumber);
        }


    }

    /**
	 * Connecting state where the network has already requested to connect to
	 * the back-end and waiting for the connection to be actually available.
	 */
    class ConnectingState extends BaseState {
        @Override
		public void onWhiteboardConnected() {
            Log.d(logTag, "notifyWhiteBoardConnected: " + this.getClass().getSimpleName());

            // Null means a first connection, so the state waits for the other user. A recorded
            // drop means board data may have been missed, so history since the drop is fetched
            // first, with connected already true.
            if (lastDisconnectTime == null) {
                changeState(new AwaitingState());
            } else {
                changeState(new DataFetchingState(true));
            }
		}

        @Override
        public void onWhiteboardDisconnected() {
            Log.d(logTag, "notifyWhiteBoardDisconnected: " + this.getClass().getSimpleName());
            // Stays in this state and asks the engine to try again.
            sessionEngine.connectWhiteBoard(sessionId);
        }

	    @Override
		public void disconnect() {
            sessionEngine.disconnectWhiteBoard();
			changeState(new OffState());
	    }

        @Override
        public void sendBoardData(WhiteboardData boardData) {
            Log.d(logTag, "sendWhiteBoardData: added in queue" + this.getClass().getSimpleName());
            // Queued without sending; the queue is flushed when SessionJoinedState is entered.
            pendingBoards.add(boardData);
        }

        @Override
        public void onFocusChanged(boolean userFocused) {
            // Only the latest indication is kept, so an earlier on-screen task is replaced by this
            // focus task.
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(userFocused, false));
        }

        @Override
        public void onUserOnScreen() {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(false, true));
        }

        @Override
        public void sendActiveNumber(Long sessionId, String activeNumber) {
            // Held until SessionJoinedState.onEnter, which sends it only for the matching session.
            WhiteboardSession.this.activeNumber = activeNumber;
            WhiteboardSession.this.activeSessionId = sessionId;
        }

        @Override
        public void getTotalBoards(final Long timeStamp) {
            businessExecutor.submitInSessionResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final TotalBoardInSession session = sessionDatabase.getTotalBoardsInSession(timeStamp);
                        eventBus.post(new IGetTotalNumberOfBoards() {
                            @Override
                            public List<WhiteboardData> getNumOfBoards() {
                                return session.getWhiteboards();
                            }

                            @Override
                            public int getLatestBoardIndex() {
                                return session.getBoardCount();
                            }

                            @Override
                            public int getLargestBoardIndex() {
                                return session.getTotalCount();
                            }
                        });
                    } catch (PersistenceException e) {
                        Log.d(logTag, e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Connected and waiting for the other user. Entering sends a join indication, and either the
     * other user's join or an inform message moves to SessionJoinedState; board data and focus
     * changes are queued as in ConnectingState.
     */
    class AwaitingState extends BaseState {
        @Override
        public void onEnter() {
            sessionEngine.sendJoinIndication();
        }

        @Override
        public void onWhiteboardDisconnected() {
            Log.d(logTag, "notifyWhiteBoardDisconnected: " + this.getClass().getSimpleName());
            sessionEngine.connectWhiteBoard(sessionId);
            changeState(new ConnectingState());
        }

        @Override
        public void onTempDisconnect() {
            // No reconnect request is made and no drop time is recorded here, so ConnectingState
            // returns straight to AwaitingState on the next connection unless an earlier drop was
            // recorded.
            changeState(new ConnectingState());
        }

        @Override
        public void onOtherUserJoined() {
            // The reply is sent before the state change, so the inform message reaches the engine
            // before SessionJoinedState.onEnter flushes the queued boards.
            final String state = WhiteboardSession.this.sessionCallback.getSessionState().toString();
            final String token = WhiteboardSession.this.sessionCallback.getCallKey();
            sessionEngine.sendInformOtherInd(token, state);
            changeState(new SessionJoinedState());
        }

        @Override
        public void onInformOthers() {
            // The other side has already announced itself, so no reply is sent; entering
            // SessionJoinedState flushes the queue.
            changeState(new SessionJoinedState());
        }

        @Override
        public void disconnect() {
            sessionEngine.disconnectWhiteBoard();
            changeState(new OffState());
        }

        @Override
        public void sendBoardData(WhiteboardData boardData) {
            Log.d(logTag, "sendWhiteBoardData: added in queue" + this.getClass().getSimpleName());
            pendingBoards.add(boardData);
        }

        @Override
        public void onFocusChanged(boolean userFocused) {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(userFocused, false));
        }

        @Override
        public void onUserOnScreen() {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(false, true));
        }

        @Override
        public void fetchHistory(Long sessionId) {
            eventBus.post(new IWhiteBoardHistoryDataSuccess() {});
        }

        @Override
        public void connect() {
            // Already connected, so only the event is posted.
            eventBus.post(new IWhiteboardConnected() {});
        }

        @Override
        public void endSession(Long time) {
            sessionEngine.sendEndSessionIndication(time);
        }

        @Override
        public void sendActiveNumber(Long sessionId, String activeNumber) {
            WhiteboardSession.this.activeNumber = activeNumber;
            WhiteboardSession.this.activeSessionId = sessionId;
        }

        @Override
        public void getTotalBoards(final Long sessionId) {
            businessExecutor.submitInSessionResourceThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final TotalBoardInSession session = sessionDatabase.getTotalBoardsInSession(sessionId);
                        eventBus.post(new IGetTotalNumberOfBoards() {
                            @Override
                            public List<WhiteboardData> getNumOfBoards() {
                                return session.getWhiteboards();
                            }

                            @Override
                            public int getLatestBoardIndex() {
                                return session.getBoardCount();
                            }

                            @Override
                            public int getLargestBoardIndex() {
                                return session.getTotalCount();
                            }
                        });
                    } catch (PersistenceException e) {
                        Log.d(logTag, e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Fetches the existing session data since the last disconnect time and
     * stores it in the database before moving on to the awaiting state.
     */
    class DataFetchingState extends BaseState {
        /**
         * Whether the engine connection is up. Completion moves to AwaitingState only when this is
         * true; otherwise the state waits with fetchDone set.
         */
        private boolean connected = true;
        /**
         * Set once the counted rounds close. After that, a connection moves on to AwaitingState
         * and getTotalBoards is served.
         */
        private boolean fetchDone = false;
        private int pendingCount = 0;

        /**
         * True when entered after a reconnect from ConnectingState, false when OffState starts a
         * history load without a connection.
         */
        DataFetchingState(boolean connected) {
            this.connected = connected;
        }

        @Override
        public void onEnter() {
            Log.d(logTag, "mLastDisconnectTimeStamp: " + String.valueOf(lastDisconnectTime));
            fetchDone = false;
            // Starts 30 * 1000 ms before the drop. Example: a drop at 1,000,000 saves 970,000 as
            // the session time, and a null time, as after OffState, saves 0.
            loadHistory(sessionId, lastDisconnectTime, 30L * 1000L);
        }

        @Override
        public void onWhiteboardConnected() {
            Log.d(logTag, "notifyWhiteBoardConnected: " + this.getClass().getSimpleName());
            connected = true;
            // If the fetch finished while the connection was down, this connection completes the
            // move to AwaitingState; otherwise onDataFetchCompleted makes the move later.
            if (fetchDone) {
                changeState(new AwaitingState());
            }
        }

        @Override
        public void onWhiteboardDisconnected() {
            Log.d(logTag, "notifyWhiteBoardDisconnected: " + this.getClass().getSimpleName());
            connected = false;
            // The state is kept and the fetch carries on; a later onWhiteboardConnected sets
            // connected again.
            sessionEngine.connectWhiteBoard(sessionId);
        }

        @Override
        public void getTotalBoards(final Long timeStamp) {
            // Before the fetch is done, the request is dropped without an event, so callers must
            // ask again after completion.
            if (fetchDone) {
                businessExecutor.submitInSessionResourceThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final TotalBoardInSession session = sessionDatabase.getTotalBoardsInSession(timeStamp);
                            eventBus.post(new IGetTotalNumberOfBoards() {
                                @Override
                                public List<WhiteboardData> getNumOfBoards() {
                                    return session.getWhiteboards();
                                }


                                @Override
                                public int getLatestBoardIndex() {
                                    return session.getBoardCount();
                                }

                                @Override
                                public int getLargestBoardIndex() {
                                    return session.getTotalCount();
                                }
                            });
                        } catch (PersistenceException e) {
                            Log.d(logTag, e.getMessage(), e);
                        }
                    }
                });
            }
        }

        @Override
        public void onTempDisconnect() {
            // Only the flag drops; completion then waits for onWhiteboardConnected instead of
            // moving on.
            connected = false;
        }

        @Override
        public void connect() {
            Log.d(logTag, "connectWhiteBoard: " + this.getClass().getSimpleName());
            // Leaves the fetch and starts connecting. Results for rounds still open here now go to
            // ConnectingState, which only logs them.
            sessionEngine.connectWhiteBoard(sessionId);
            changeState(new ConnectingState());
        }

        @Override
        public void disconnect() {
            // A recorded drop means this state was reached through a reconnect, so the engine
            // connection is torn down. After OffState.fetchHistory the time is null and no
            // disconnect is sent.
            if (lastDisconnectTime != null) {
                sessionEngine.disconnectWhiteBoard();
            }
            connected = false;
            changeState(new OffState());
        }

        @Override
        public void sendBoardData(WhiteboardData boardData) {
            Log.d(logTag, "sendWhiteBoardData: added in queue" + this.getClass().getSimpleName());
            pendingBoards.add(boardData);
        }


        @Override
        public void onFocusChanged(boolean userFocused) {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(userFocused, false));
        }

        @Override
        public void onUserOnScreen() {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(false, true));
        }

        @Override
        public void endSession(Long time) {
            // Skipped while the connection is down.
            if (connected) {
                sessionEngine.sendEndSessionIndication(time);
            }
        }

        @Override
        public void onDataFetchLooped() {
            pendingCount++;
        }

        @Override
        public void storeWhiteboardData(List<WhiteboardData> whiteboardData) {

            // An empty page closes the round at once; otherwise the count drops after the database
            // callback.
            if (whiteboardData.isEmpty()) {
                pendingCount--;
                checkDataStored();

            } else {

                saveBoardData(whiteboardData, new ISessionDbCallBack() {
                    @Override
                    public void onDataSaved() {
                        businessExecutor.executeInBusinessThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(logTag, "onCompleted from db");
                                pendingCount--;
                                checkDataStored();
                            }
                        });

                    }
                });
            }
        }


        @Override
        public void onHistoryFailure() {

            if(pendingCount == 1) {
                // The last open round failed, but the fetch is still treated as finished so the
                // state can move on. onDataFetchCompleted may switch state before the decrement,
                // which then only changes this instance.
                onDataFetchCompleted();
                pendingCount--;

            }else if(pendingCount > 1 ){

                pendingCount--;
            }

            eventBus.post(new IWhiteBoardHistoryDataFailure() {});
        }

        @Override
        public void sendActiveNumber(Long sessionId, String activeNumber) {
            WhiteboardSession.this.activeNumber = activeNumber;
            WhiteboardSession.this.activeSessionId = sessionId;
        }

        private void checkDataStored(){
            Log.d(logTag, "notifyDataStoreCompleted: "+pendingCount);
            if(pendingCount == 0){
                // Completion runs before success is posted, so listeners may see the event after
                // the state has already become AwaitingState.
                onDataFetchCompleted();
                eventBus.post(new IWhiteBoardHistoryDataSuccess() {});
            }
        }

        /**
         * Marks the fetch done and moves to AwaitingState when connected; with no connection, the
         * state stays here until onWhiteboardConnected.
         */
        private void onDataFetchCompleted() {
            Log.d(logTag, "notifyDataFetchCompleted: " + this.getClass().getSimpleName());
            fetchDone = true;

            if (connected) {
                changeState(new AwaitingState());

            } else if (lastDisconnectTime == null) {

            }
        }

    }

	/**
	 * Idle state and the only one reported inactive. It records focus and the active number for
	 * later, and starts either a connection or a history load.
	 */
	class OffState extends BaseState {

        @Override
        public void onEnter() {
            // Entering drops all queued boards and focus tasks, and stops any running fetch in the
            // engine. It also forgets the last drop, so the next connection goes straight to
            // AwaitingState.
            pendingFocusTasks.clear();
            pendingBoards.clear();
            lastDisconnectTime = null;
            sessionEngine.cancelWhiteboardDataFetch();
        }

        @Override
		public void connect() {
            Log.d(logTag, "connectWhiteBoard: " + this.getClass().getSimpleName());
            sessionEngine.connectWhiteBoard(sessionId);
            changeState(new ConnectingState());
	    }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void onFocusChanged(boolean userFocused) {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(userFocused, false));
        }

        @Override
        public void onUserOnScreen() {
            pendingFocusTasks.clear();
            pendingFocusTasks.add(new FocusIndicationTask(false, true));
        }

        @Override
        public void disconnect() {
            // Already off; only the recorded focus task is dropped.
            pendingFocusTasks.clear();
        }

        @Override
        public void fetchHistory(Long sessionId) {
            // A session set earlier by loadSession or by a previous fetch is kept; the argument is
            // used only when none is set.
            if (WhiteboardSession.this.sessionId == null) {
                WhiteboardSession.this.sessionId = sessionId;
            }

            // False because no connection exists yet, so when the rounds finish the state waits in
            // DataFetchingState until connect or onWhiteboardConnected.
            changeState(new DataFetchingState(false));
        }

        @Override
        public void sendActiveNumber(Long sessionId, String activeNumber) {
            WhiteboardSession.this.activeNumber = activeNumber;
            WhiteboardSession.this.activeSessionId = sessionId;
        }


    }

    /**
     * Replays one deferred indication: on-screen when onScreen is set, otherwise not-on-screen
     * with the focus flag.
     */
    private class FocusIndicationTask implements Runnable {
        private boolean focusFlag = false;

        private boolean onScreen = false;

        private FocusIndicationTask(final boolean focusFlag, final boolean onScreen) {
            this.focusFlag = focusFlag;
            this.onScreen = onScreen;
        }

        @Override
        public void run() {
            if (onScreen) {
                sessionEngine.sendUserOnScreen();

            } else {
                sessionEngine.sendUserNotOnScreen(focusFlag);
            }
        }
    }


    @Override
	public void addWhiteboardDataList(final List<WhiteboardData> whiteboardDataList) {
		// Passes a page of fetched history to the current state to be counted and saved; states
		// other than SessionJoined and DataFetching only log it.
		this.state.storeWhiteboardData(whiteboardDataList);
	}

	@Override
	public void addWhiteboardData(final WhiteboardData boardData){
		// A single live board is sent, queued or ignored depending on the state; OffState only
		// logs it.
		this.state.sendBoardData(boardData);
	}

	@Override
	public void connect() {	
		this.state.connect();
	}

	@Override
	public void disconnect() {
		this.state.disconnect();
	}

	@Override
	public void onWhiteboardConnected() {
		this.state.onWhiteboardConnected();
	}

	@Override
	public void onWhiteboardDisconnected() {
		this.state.onWhiteboardDisconnected();
	}

	@Override
	public void onOtherUserJoined() {
		this.state.onOtherUserJoined();
	}

	@Override
	public void onInformOthers() {
		this.state.onInformOthers();
	}

	@Override
	public void onOtherUserLeft() {
		this.state.onOtherUserLeft();
	}

	@Override
    public boolean isSessionActive() {
        return this.state.isActive();
    }

	@Override
	public void onFocusChanged(final boolean userFocused) {
		this.state.onFocusChanged(userFocused);
	}

	@Override
	public void onUserOnScreen() {
		this.state.onUserOnScreen();
	}

    @Override
    public void onTempDisconnect() {
        this.state.onTempDisconnect();
    }

    /**
     * The new state becomes current before its onEnter runs, so an onEnter that changes state
     * again, as SessionJoinedState's flush can, leaves the later state in place.
     */
    private void changeState(IState targetState) {
        Log.d(logTag, String.format("change from %s to %s", this.state.getClass().getSimpleName(),
                targetState.getClass().getSimpleName()));
        this.state = targetState;
        this.state.onEnter();
    }

    /**
     * Copies the board into the engine's two-level form: session-level fields go on WbEngineData
     * and shape fields on WbComponentEngineData, with the transaction id becoming the component
     * id.
     */
    private WbEngineData toEngineData(final WhiteboardData boardData) {
        WbEngineData engineData = new WbEngineData();
        engineData.setContext(boardData.getContext());
        engineData.setSessionId(boardData.getSessionId());
        engineData.setTimeStamp(boardData.getTimeStamp());
        engineData.setUserId(boardData.getUserId());
        engineData.setActionType(boardData.getActionType());

        WbComponentEngineData componentEngineData = new WbComponentEngineData();
        componentEngineData.setId(boardData.getTransactionId());
        componentEngineData.setShapeType(boardData.getShapeType());
        componentEngineData.setColor(boardData.getColor());
        componentEngineData.setSize(boardData.getSize());
        componentEngineData.setBoardIndex(boardData.getBoardIndex());
        componentEngineData.setBoardSequence(boardData.getBoardSequence());
        componentEngineData.setBoardWidth(boardData.getBoardWidth());
        componentEngineData.setBoardHeight(boardData.getBoardHeight());

        componentEngineData.setStartPoint(boardData.getStartPoint());
        componentEngineData.setEndPoint(boardData.getEndPoint());
        componentEngineData.setCoordinates(boardData.getCoordinates());
        componentEngineData.setServerId(boardData.getServerId());

        componentEngineData.setText(boardData.getText());
        componentEngineData.setImageUrl(boardData.getImageUrl());
        componentEngineData.setTimeToDraw(boardData.getTimeToDraw());

        componentEngineData.setRelativeTime(boardData.getRelativeTime());
        engineData.setComponentData(componentEngineData);

        return engineData;
    }

    /**
     * Runs on the session resource thread. It saves the session time as lastTime minus baseTime,
     * or 0 for null, derives the fetch start from the stored session, and asks the engine on the
     * business thread; database errors are reported as one failed round.
     */
    private void loadHistory(final Long sessionId, final Long lastTime, final Long baseTime) {
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                final long lastWbTimeStamp = (lastTime != null) ? lastTime - baseTime : 0l;
                try {
                    sessionDatabase.saveSessionTime(sessionId, lastWbTimeStamp);

                    // The value is used as a millisecond offset from the session start time.
                    // Example: a start of 5,000,000 and an offset of 1,000 give a fetch from
                    // 5,001,000.
                    Long diff = sessionDatabase.findSessionIdByParticipant(sessionId);
                    Session session = sessionDatabase.getSession(sessionId);
                    // Without a stored session nothing is fetched. The round is reported to the
                    // current state as a failed fetch.
                    if (session == null) {
                        reportFetchFailure(true);
                        return;
                    }
                    // the sentinel value maps to an offset of 15 minutes before the session start
                    final long offset = diff.equals(-99999999999999L) ? -900000L : diff;
                    final long startTime = session.getStartTime() + offset;

                    // The engine call is moved back to the business thread, where state inputs are
                    // handled.
                    businessExecutor.executeInBusinessThread(new Runnable() {
                        @Override
                        public void run() {
                            sessionEngine.fetchWhiteboardHistoryData(sessionId, startTime);
                        }
                    });
                } catch (PersistenceException e) {
                    Log.d(logTag, e.getMessage(), e);
                    reportFetchFailure(true);
                }
            }
        });
    }

    /**
     * Counts and fails a round on the current state, on the business thread. With countRound true,
     * DataFetchingState goes from 0 to 1, completes the fetch because the count is 1, and then
     * posts the failure event.
     */
    private void reportFetchFailure(final boolean countRound) {
        businessExecutor.executeInBusinessThread(new Runnable() {
            @Override
            public void run() {
                if (countRound) {
                    state.onDataFetchLooped();
                }
                state.onHistoryFailure();
            }
        });
    }

    /**
     * The database write runs on the session resource thread. Completion is reported through
     * the callback, or as a history failure when the save throws.
     */
    private void saveBoardData(final List<WhiteboardData> whiteboardData, final ISessionDbCallBack callback) {

        Log.d(logTag, "addWhiteboardDataToDb");
        businessExecutor.submitInSessionResourceThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sessionDatabase.saveWhiteboardDataAsync(whiteboardData, callback);
                } catch (PersistenceException e) {
                    Log.w(logTag, e.getMessage(), e);
                    // When the save throws, the round is reported to the current state as a
                    // history failure instead of through the callback.
                    reportFetchFailure(false);
                }
            }
        });
    }

    @Override
	public void registerForEvents() {
		// Needed before the two @Subscribe handlers below receive engine events, since Guava's
		// EventBus finds them by their annotation.
		this.eventBus.register(this);
	}

	@Override
	public void endSession(Long sessionId) {
		this.state.endSession(sessionId);
	}

    @Override
    public void sendActiveNumber(final Long sessionId, final String activeNumber) {
        this.state.sendActiveNumber(sessionId, activeNumber);
    }

    @Override
    public void refreshSessionData(final Long timeStamp) {
        this.state.refreshSessionData(timeStamp);
    }

    @Override
    public void loadSession(final Long sessionId) {
        // Overwrites the session unconditionally, unlike OffState.fetchHistory.
        this.sessionId = sessionId;
    }

    @Subscribe
    public void onWhiteBoardDataFetchLooped(IWhiteBoardDataFetchLooped event) {
        Log.d(logTag, "onWhiteBoardDataFetchLooped");
        this.state.onDataFetchLooped();
    }

    @Subscribe
    public void onWhiteBoardHistoryDataFailure(IWhiteBoardHistoryDataFailureEvent event) {
        // An engine-side fetch failure closes a round just as reportFetchFailure(false) does.
        this.state.onHistoryFailure();
    }

}
