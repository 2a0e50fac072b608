/*
 * Routes chat socket requests through a small state machine, so status calls made before the
 * socket is up are queued and replayed once it connects, or failed if it errors. Public methods
 * forward to the current IState, and the engine callbacks notifyConnected, notifyDisconnected and
 * notifyError drive transitions through changeState, which runs each new state's onEntry. All
 * states share pendingTasks and the chatEngine and eventBus set by initialize. initialize must be
 * called before any method that reaches the engine or the bus.
 */
package com.norsanix.managers.chatmanager;

import com.norsanix.Utilities.ChatConstants;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.BusinessExecutor;
import com.norsanix.Utilities.threading.IBusinessExecutor;
import com.norsanix.interfaces.business.chat.events.GetStatusRequestFailed;
import com.norsanix.interfaces.business.chat.events.ISocketConnectedEvent;
import com.norsanix.interfaces.business.chat.events.ISocketDisconnectedEvent;
import com.norsanix.interfaces.business.chat.events.ISocketErrorEvent;
import com.norsanix.interfaces.business.chat.events.SetStatusRequestFailed;
import com.norsanix.interfaces.business.chat.events.SetStatusRequestSuccess;
import com.norsanix.interfaces.engine.chat.IChatEngine;

import java.util.ArrayList;
import java.util.List;

public class SocketInterworking implements ISocketInterworking {
    private static final String LOG_TAG = SocketInterworking.class.getSimpleName();

    /**
     * Shared instance built at class load; the public constructor can still create separate
     * machines, each with its own state and queue.
     */
    private static SocketInterworking INSTANCE = new SocketInterworking();

    public static SocketInterworking getInstance() {
        return INSTANCE;
    }

    private IChatEngine chatEngine;

    private IEventBus eventBus;

    private IState state;

    private IBusinessExecutor businessExecutor;

    /**
     * Deferred requests. Each Runnable reads the field state when it runs, not when it is queued,
     * so whatever state is current on the business thread handles it.
     */
    private List<Runnable> pendingTasks;

    public SocketInterworking() {
        // Assigned directly rather than through changeState, so onEntry is not run; pendingTasks
        // has not been created yet at this point.
        state = new OffState();
        businessExecutor = BusinessExecutor.getInstance();
        pendingTasks = new ArrayList<>();
    }

    @Override
    public void initialize(IChatEngine chatEngine, IEventBus eventBus) {
        this.chatEngine = chatEngine;
        this.eventBus = eventBus;
    }

    @Override
    public void clearPendingTasks() {
        pendingTasks.clear();
    }

    @Override
    public void setStatus(final String status, final ChatConstants.OnlineStatusType type) {
        Log.d(LOG_TAG, "setStatus");
        state.setStatus(status, type);
    }

    @Override
    public void getMyStatus() {
        Log.d(LOG_TAG, "getMyStatus");
        state.getMyStatus();
    }

    @Override
    public void connect() {
        Log.d(LOG_TAG, "connect");
        state.connect();
    }

    @Override
    public void disconnect() {
        // The engine is told first, then the move to OffState clears every queued request, so none
        // replays on a later connect.
        chatEngine.disconnectSocket();
        changeState(new OffState());
    }

    @Override
    public boolean isSocketConnected() {
        // True only in ConnectedState; every other state returns false.
        return state.getSocketStatus();
    }

    @Override
    public void notifyConnected() {
        state.notifyConnected();
    }

    @Override
    public void notifyDisconnected() {
        state.notifyDisconnected();
    }

    @Override
    public void notifyError() {
        state.notifyError();
    }

    private void changeState(IState state) {
        Log.d(LOG_TAG, String.format("change from %s to %s", this.state.getClass().getSimpleName(), state.getClass().getSimpleName()));
        // The field must be updated before onEntry, because onEntry hands queued tasks to the
        // executor and those tasks dispatch on state.
        this.state = state;
        this.state.onEntry();
    }

    interface IState {
        void onEntry();

        void setStatus(final String status, ChatConstants.OnlineStatusType type);

        void getMyStatus();

        void connect();

        boolean getSocketStatus();

        void notifyConnected();

        void notifyDisconnected();

        void notifyError();
    }

    /**
     * By default each event is logged and ignored, so a state overrides only the events it reacts
     * to; getSocketStatus defaults to false.
     */
    abstract class BaseState implements IState {

        @Override
        public void onEntry() {
            Log.d(LOG_TAG, String.format("onEntry not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void setStatus(final String status, ChatConstants.OnlineStatusType type) {
            Log.d(LOG_TAG, String.format("setStatus not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void getMyStatus() {
            Log.d(LOG_TAG, String.format("getMyStatus not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void connect() {
            Log.d(LOG_TAG, String.format("connect not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public boolean getSocketStatus() {
            Log.d(LOG_TAG, String.format("getSocketStatus not handled in %s", this.getClass().getSimpleName()));
            return false;
        }

        @Override
        public void notifyConnected() {
            Log.d(LOG_TAG, String.format("notifyConnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyDisconnected() {
            Log.d(LOG_TAG, String.format("notifyDisconnected not handled in %s", this.getClass().getSimpleName()));
        }

        @Override
        public void notifyError() {
            Log.d(LOG_TAG, String.format("notifyError not handled in %s", this.getClass().getSimpleName()));
        }
    }

    class OffState extends BaseState {
        @Override
        public void onEntry() {
            // Entered through disconnect, so requests queued while connecting or after a drop are
            // discarded.
            pendingTasks.clear();
        }

        @Override
        public void connect() {
            chatEngine.connectSocket();
            changeState(new ConnectingState());
        }

        @Override
        public boolean getSocketStatus() {
            return false;
        }

        @Override
        public void setStatus(final String status, final ChatConstants.OnlineStatusType type) {
            // A request made while off starts a connection itself. The move happens before
            // queuing, so the task joins ConnectingState's queue. Example: setStatus then
            // getMyStatus from Off gives one connectSocket call and two queued tasks, since the
            // second call already finds ConnectingState.
            chatEngine.connectSocket();
            changeState(new ConnectingState());
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    state.setStatus(status, type);
                }
            });
        }

        @Override
        public void getMyStatus() {
            chatEngine.connectSocket();
            changeState(new ConnectingState());
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    state.getMyStatus();
                }
            });
        }
    }


    /**
     * Only queues requests here. A repeated connect or a disconnect is ignored; an error moves to
     * ErrorState, which fails every queued request.
     */
    class ConnectingState extends BaseState {
        @Override
        public void setStatus(final String status, final ChatConstants.OnlineStatusType type) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    state.setStatus(status, type);
                }
            });
        }

        @Override
        public void getMyStatus() {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    state.getMyStatus();
                }
            });
        }

        @Override
        public boolean getSocketStatus() {
            return false;
        }

        @Override
        public void notifyConnected() {
            // ConnectingState has no onEntry of its own, so nothing is cleared on entering it;
            // tasks queued before a drop survive until ConnectedState replays them here.
            changeState(new ConnectedState());
        }

        @Override
        public void notifyError() {
            changeState(new ErrorState());
        }
    }

    class ConnectedState extends BaseState {

        @Override
        public void onEntry() {
            eventBus.post(new ISocketConnectedEvent() {
            });
            // Runs after the connected event is posted, and each task re-dispatches to the current
            // state. Clearing after the loop leaves the list empty for the next connection.
            for (Runnable runnable : pendingTasks) {
                businessExecutor.executeInBusinessThread(runnable);
            }
            pendingTasks.clear();
        }

        @Override
        public void setStatus(final String status, final ChatConstants.OnlineStatusType type) {
            // Success is posted as soon as the engine call returns and carries the requested type;
            // it does not wait for any reply.
            chatEngine.setStatusSocket(status, type);
            SetStatusRequestSuccess setStatusRequestSuccess = new SetStatusRequestSuccess() {
                @Override
                public ChatConstants.OnlineStatusType getOnlineStatusType() {
                    return type;
                }
            };
            eventBus.post(setStatusRequestSuccess);
        }

        @Override
        public void getMyStatus() {
            // Unlike setStatus, no event is posted here.
            chatEngine.getMyStatus();
        }

        @Override
        public boolean getSocketStatus() {
            return true;
        }

        @Override
        public void notifyDisconnected() {
            // A drop from a live socket goes back to ConnectingState, not OffState, so requests
            // made meanwhile are queued rather than failed. The engine is not asked to reconnect
            // here.
            changeState(new ConnectingState());
            eventBus.post(new ISocketDisconnectedEvent() {
            });
        }

        @Override
        public void notifyError() {
            changeState(new ErrorState());
        }
    }


    /**
     * connect is not overridden, so it only logs here. The state is left on notifyConnected,
     * notifyDisconnected or disconnect, and requests made meanwhile fail at once.
     */
    class ErrorState extends BaseState {
        @Override
        public void onEntry() {
            eventBus.post(new ISocketErrorEvent() {
            });
            // Queued tasks are still executed. If the state is still ErrorState when they run,
            // each one posts SetStatusRequestFailed or GetStatusRequestFailed.
            for (Runnable runnable : pendingTasks) {
                businessExecutor.executeInBusinessThread(runnable);
            }
            pendingTasks.clear();
        }

        @Override
        public void setStatus(final String status, ChatConstants.OnlineStatusType type) {
            eventBus.post(new SetStatusRequestFailed() {
            });
        }

        @Override
        public void getMyStatus() {
            eventBus.post(new GetStatusRequestFailed() {
            });
        }

        @Override
        public boolean getSocketStatus() {
            return false;
        }

        @Override
        public void notifyDisconnected() {
            changeState(new ConnectingState());
            eventBus.post(new ISocketDisconnectedEvent() {
            });
        }

        @Override
        public void notifyConnected() {
            changeState(new ConnectedState());
        }
    }
}
