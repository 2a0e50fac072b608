/*
 * Turns the toll-free number from the model into the dialog message and closes the dialog on
 * request. attachView requests the number, and the callback passes it to showNumber, which formats
 * it through the resource provider.
 */
package com.norsanix.android.ui.whiteboard.expectTollFreeCall;

import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.whiteboard.events.Cab;
import com.norsanix.android.ui.whiteboard.view.ResourceProvider;

public class ExpectTollFreeCallPresenter extends BasePresenter<ExpectTollFreeCall.View> {

    ExpectTollFreeCall.Model model;
    ResourceProvider resourceProvider;

    public ExpectTollFreeCallPresenter(ResourceProvider resourceProvider, ExpectTollFreeCall.Model model) {
        this.resourceProvider = resourceProvider;
        this.model = model;
    }

    @Override
    public void attachView(ExpectTollFreeCall.View view) {
        super.attachView(view);

        model.requestNumber(new Cab<String>() {
            @Override
            public void accept(String n) {
                showNumber(n);
            }
        });
    }

    private void showNumber(String n) {
        // A null number is rejected with NullPointerException before the view is touched, so the
        // model must always supply one.
        if (n == null) {
            throw new NullPointerException();
        }
        getView().setMessage(resourceProvider.getExpectTollFreeCallMessage(n));
    }

    public void onCloseClicked() {
        getView().close(getView());
    }
}
