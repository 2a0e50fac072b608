/*
 * Delivers test-end alarms as ITestEndAlarm events on the shared event bus, holding them back
 * until the service has started. notifyTestEndAlarm posts at once when AppStartIndication reports
 * the service as started; otherwise it keeps the alarm in pendingAlarm. When an
 * IChatServiceStarted event reaches notifyServiceStarted, the kept alarm is posted on the main
 * thread and then cleared. onStart must have registered this object on the bus before that event
 * arrives, and onStop removes the registration.
 */
package com.norsanix.android.platform;

import com.google.common.eventbus.Subscribe;
import com.norsanix.Utilities.eventbus.EventBusImpl;
import com.norsanix.Utilities.eventbus.IEventBus;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.interfaces.platform.IChatServiceStarted;
import com.norsanix.interfaces.platform.ITestEndAlarm;

public class TestAlarmHandler implements IPlatform, ITestAlarmHandler {
    private static final String LOG_TAG = TestAlarmHandler.class.getSimpleName();

    /**
     * Created when the class loads, so every caller shares the same pending alarm.
     */
    private static TestAlarmHandler instance = new TestAlarmHandler();
    /**
     * Holds at most one deferred alarm; a second call before the service starts replaces the
     * first.
     */
    private TestAlarm pendingAlarm = null;
    private IEventBus eventBus;

    private TestAlarmHandler() {
        eventBus = EventBusImpl.getInstance();
    }

    public static TestAlarmHandler getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart");
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop");
        eventBus.unregister(this);
    }

    @Override
    public void notifyTestEndAlarm(final String attemptId, final String testId) {
        if (AppStartIndication.isNorsanixServiceStarted) {
            eventBus.post(new ITestEndAlarm() {
                @Override
                public String getAttemptId() {
                    return attemptId;
                }

                @Override
                public String getTestId() {
                    return testId;
                }
            });
        } else {
            pendingAlarm = new TestAlarm(attemptId, testId);
        }
    }

    @Subscribe
    public void notifyServiceStarted(IChatServiceStarted event) {
        Log.d(LOG_TAG, "notifyServiceStarted");
        // The replay runs on the main thread, which reads pendingAlarm, posts it and resets it
        // there.
        MainExecutor.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                if (pendingAlarm != null) {
                    final String attemptId = pendingAlarm.getAttemptId();
                    final String testId = pendingAlarm.getTestId();
                    eventBus.post(new ITestEndAlarm() {
                        @Override
                        public String getAttemptId() {
                            return attemptId;
                        }

                        @Override
                        public String getTestId() {
                            return testId;
                        }
                    });
                    // Cleared after posting so that a later service-started event does not replay
                    // the same alarm.
                    pendingAlarm = null;
                }
            }
        });
    }

    /**
     * Immutable holder for the two ids of a deferred alarm.
     */
    private class TestAlarm {
        final String attemptId;
        final String testId;

        public TestAlarm(String attemptId, String testId) {
            this.attemptId = attemptId;
            this.testId = testId;
        }

        public String getAttemptId() {
            return attemptId;
        }

        public String getTestId() {
            return testId;
        }
    }
}
