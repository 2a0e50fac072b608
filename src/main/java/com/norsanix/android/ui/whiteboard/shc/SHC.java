/*
 * View contract the presenter drives to show or remove the dialog for each step of the
 * health-check flow and to close the screen. Some steps take a number or a media URL to pass on.
 */
package com.norsanix.android.ui.whiteboard.shc;

import com.norsanix.android.ui.base.ContextWrapperView;

public final class SHC {

    public interface View extends ContextWrapperView {

        void showHealthCheck();
        void removeHealthCheck();

        void showAddContactNumber();

        void showNumberAdded(String number);

        void showDNDWhitelistView();

        void showExpectExotellCallView(String number);

        void showDirectCallView(String numberh,String mediaPresignedUrl);

        void close(SHC.View view);
    }
}
