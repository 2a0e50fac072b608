/*
 * Decides the dialog text and action label from the other user's number, and makes the action
 * button dial or just close. attachView asks the model for the number, and the callback stores it
 * in otherUserNumber and updates the view. The click handlers later read that stored value.
 */
package com.norsanix.android.ui.whiteboard.directCall;

import com.norsanix.Utilities.DisplayUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.events.Cab;
import com.norsanix.android.ui.whiteboard.view.ResourceProvider;

public class DirectCallPresenter extends BasePresenter<DirectCall.View> {
    private static final String TAG = DirectCallPresenter.class.getSimpleName();

    DirectCall.Model model;
    ResourceProvider resourceProvider;
    String message;
    String otherUserNumber;

    public DirectCallPresenter(
            ResourceProvider resourceProvider, DirectCall.Model model, String message) {
        this.resourceProvider = resourceProvider;
        this.model = model;
        this.message = message;
    }

    @Override
    public void attachView(DirectCall.View view) {
        super.attachView(view);

        // DirectCallService answers synchronously, so the view is updated inside attachView and
        // must already have its dialog and positive button at that point.
        model.requestOtherUserNumber(new Cab<String>() {
            @Override
            public void accept(String directCallNumber) {
                Log.vf(TAG, "::getOtherUserDirectCallNumber:: %s", directCallNumber);
                otherUserNumber = directCallNumber;
                // With a number, the text becomes the base message, a line separator, then the
                // add-contact-failed text for that number, and the button offers to call. With
                // null, only the base message shows and the button label is plain dismiss.
                if (otherUserNumber != null) {
                    getView().setMessage(message + DisplayUtils.getLineSeparator() +
                            resourceProvider.getAddContactFailedMessage(directCallNumber));
                    getView().setActionButtonText(resourceProvider.getDirectCallOrDismissLabel());
                } else {
                    getView().setMessage(message);
                    getView().setActionButtonText(resourceProvider.getDismissLabel());
                }
            }
        });
    }

    public void onCallClicked() {
        // Dials the value stored by the attachView callback, so it relies on attachView having run
        // first; the dialog is closed afterwards either way.
        model.dialNumber(otherUserNumber);
        getView().close(getView());
    }

    public void onCancelClicked() {
        getView().close(getView());
    }
}
