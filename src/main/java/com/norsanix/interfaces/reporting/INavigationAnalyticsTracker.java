/*
 * Analytics callbacks for clicks on navigation drawer items. CATEGORY is implicitly public static
 * final, so implementers share it even though it sits between the methods.
 */
package com.norsanix.interfaces.reporting;

public interface INavigationAnalyticsTracker
{
    public void drawerSessionsClick();

    public final static String CATEGORY = "NAVIGATION";

    public void drawerChatListClick();

    public void drawerTryWhiteboardClick();

    public void drawerNotesClick();

    public void drawerTestsClick();

    public void drawerInstaHelpClick();

    public void drawerLeadsClick();
}
