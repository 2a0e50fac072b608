/*
 * Reports navigation-drawer clicks to Google Analytics under the NAVIGATION category. Every click
 * goes out with the same action, and the label names the item clicked.
 */
package com.norsanix.android.reporting;

import com.google.android.gms.analytics.Tracker;
import com.norsanix.interfaces.reporting.INavigationAnalyticsTracker;

public class GoogleNavigationAnalyticsTracker extends BaseGoogleAnalyticsTracker
    implements INavigationAnalyticsTracker {
    /**
     * No singleton here: each instance keeps the Tracker it was given.
     */
    private Tracker tracker;

    public GoogleNavigationAnalyticsTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getCategory() {
        return "NAVIGATION";
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void drawerChatListClick() {
        // For example, a chat-list click sends action ACTION_DRAWER_ITEM_CLICK with label
        // DRAWER_ITEM_CLICK_CHAT. The other drawer methods differ only in the label.
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_CHAT");
    }

    @Override
    public void drawerTestsClick() {
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_TEST");
    }

    @Override
    public void drawerNotesClick() {
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_NOTES");
    }

    @Override
    public void drawerSessionsClick() {
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_SESSION");
    }

    @Override
    public void drawerTryWhiteboardClick() {
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_TRY_WHITEBOARD");
    }

    @Override
    public void drawerLeadsClick() {
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_LEADS");
    }

    @Override
    public void drawerInstaHelpClick() {
        sendEvent("ACTION_DRAWER_ITEM_CLICK", "DRAWER_ITEM_CLICK_INSTA_HELP");
    }
}
