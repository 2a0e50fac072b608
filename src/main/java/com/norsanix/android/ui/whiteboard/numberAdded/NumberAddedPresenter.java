/*
 * Presenter for the number-added dialog. When a view attaches, it asks the model for the number
 * and gives the view a message built from it. Closing also goes back through the view.
 */
package com.norsanix.android.ui.whiteboard.numberAdded;

import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.events.Cab;
import com.norsanix.android.ui.whiteboard.view.ResourceProvider;

public class NumberAddedPresenter extends BasePresenter<NumberAdded.View> {

    ResourceProvider resourceProvider;

    NumberAdded.Model model;

    public NumberAddedPresenter(ResourceProvider resourceProvider,
                                NumberAdded.Model model) {
        this.resourceProvider = resourceProvider;
        this.model = model;
    }

    @Override
    public void attachView(NumberAdded.View view) {
        super.attachView(view);

        // The message is set only inside the callback, so it appears when the model delivers the
        // number. With NumberAddedService, that happens synchronously, inside attachView.
        model.requestNumber(new Cab<String>() {
            @Override
            public void accept(final String number) {
                view.setMessage(resourceProvider.getNumberAddedMessage(number));
            }
        });
    }

    public void closeView() {
        getView().close(getView());
    }
}
