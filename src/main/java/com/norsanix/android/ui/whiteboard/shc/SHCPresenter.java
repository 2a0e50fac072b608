/*
 * Presenter that drives the health-check flow. On attach, it shows add contact at once when the
 * initiate-call flag is set. Otherwise it shows the health check and starts a timed check, and
 * either that timer or an early checkHealthStatus reads the stored flag, then shows add contact or
 * closes. completeHealthCheck stores the flag and then closes. The remaining public methods
 * forward events to the matching view calls.
 */
package com.norsanix.android.ui.whiteboard.shc;

import com.norsanix.Utilities.threading.MainExecutor;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.events.Cab;

import java.util.Timer;
import java.util.TimerTask;

public class SHCPresenter extends BasePresenter<SHC.View> {

    /**
     * Non-null only while a timed check is pending. cancelHealthCheckTimer resets it to null, so
     * cancelling twice does nothing.
     */
    private Timer healthCheckTimer;

    SHCService service;

    boolean initiateCall;

    public SHCPresenter(SHCService service, boolean initiateCall) {
        this.service = service;
        this.initiateCall = initiateCall;
    }

    @Override
    public void attachView(SHC.View view) {
        super.attachView(view);

        if (initiateCall) {
            // with this flag, skip the health check and
            // directly show the flow to add contact
            getView().showAddContactNumber();
        } else {
            startHealthCheck();
        }
    }

    /**
     * Cancels a pending timed check; the next attachView starts it again.
     */
    @Override
    public void detachView() {
        cancelHealthCheckTimer();
        super.detachView();
    }

    private void cancelHealthCheckTimer() {
        if (healthCheckTimer != null) {
            healthCheckTimer.cancel();
            healthCheckTimer = null;
        }
    }

    /**
     * Shows the health check, then reads the stored flag once, 30000 ms (30 s) later, on the main
     * thread. If the check is not done, add contact is shown; otherwise the view closes.
     */
    private void startHealthCheck() {
        getView().showHealthCheck();

        healthCheckTimer = new Timer();
        healthCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A java.util.Timer runs tasks on its own thread, so the check and the view calls
                // are posted to the main thread.
                MainExecutor.getInstance().executeInMainThread(() -> service.checkHealthCheckDone(new Cab<Boolean>() {
                    @Override
                    public void accept(Boolean healthCheckDone) {
                        getView().removeHealthCheck();
                        if (!healthCheckDone) {
                            getView().showAddContactNumber();
                        } else {
                            getView().close(getView());
                        }
                    }
                }));
            }
        }, 30000L);
    }

    public void checkHealthStatus() {
        // cancel any existing timer
        cancelHealthCheckTimer();

        // SHCService answers synchronously, so the view has changed before this method returns.
        service.checkHealthCheckDone(new Cab<Boolean>() {
            @Override
            public void accept(Boolean healthCheckDone) {
                getView().removeHealthCheck();
                if (!healthCheckDone) {
                    getView().showAddContactNumber();
                } else {
                    getView().close(getView());
                }
            }
        });
    }

    public void endSession() {
        completeHealthCheck();
    }

    public void closeView() {
        getView().close(getView());
    }

    public void showExpectTollFreeCall(String numberh) {
        getView().showExpectExotellCallView(numberh);
    }

    public void showDndWhitelist(String number) {
        getView().showDNDWhitelistView();
    }

    public void onNumberAdded(Phone phone) {
        getView().showNumberAdded(phone.getNumber());
    }

    public void showDirectCall(String contactNumber, String mediaPresignedUrl) {
        getView().showDirectCallView(contactNumber, mediaPresignedUrl);
    }

    /**
     * The Void argument carries nothing; it only matches the callback's result type.
     */
    private void closeOnCompletion(Void v) {
        getView().close(getView());
    }

    public void completeHealthCheck() {
        // The done flag is stored before the callback runs, so any later check for this session
        // reads true.
        service.markHealthCheckDone(new Cab<Void>() {
            @Override
            public void accept(final Void result) {
                closeOnCompletion(result);
            }
        });
    }
}
