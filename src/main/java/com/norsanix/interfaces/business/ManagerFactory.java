package com.norsanix.interfaces.business;

import com.norsanix.interfaces.business.authentication.IAuthenticationManager;
import com.norsanix.interfaces.business.chat.IChatManager;
import com.norsanix.interfaces.business.content.IContentManager;
import com.norsanix.interfaces.business.crm.ICrmManager;
import com.norsanix.interfaces.business.notification.INotificationManager;
import com.norsanix.interfaces.business.session.ISessionManager;
import com.norsanix.managers.authenticationmanager.AuthenticationManager;
import com.norsanix.managers.chatmanager.ChatManager;
import com.norsanix.managers.content.ContentManager;
import com.norsanix.managers.crm.CrmManager;
import com.norsanix.managers.instalearn.InstaLearnManager;
import com.norsanix.managers.notificationmanager.NotificationsManager;
import com.norsanix.managers.session.SessionManager;

/**
 * A factory that instantiates business managers.
 *
 */
public class ManagerFactory
{
    /**
     * Returns a chat manager instance.
     *
     * @return A chat manager instance.
     */
    public static IChatManager getChatManager()
    {
        // Every getter delegates to the implementation's getInstance. The factory itself holds no
        // state.
        return ChatManager.getInstance();
    }

    /**
     * Returns an authentication manager instance.
     *
     * @return An authentication manager instance.
     */
    public static IAuthenticationManager getAuthenticationManager()
    {
        return AuthenticationManager.getInstance();
    }

    /**
     * Returns a notification manager instance.
     *
     * @return A notification manager instance.
     */
    public static INotificationManager getNotificationManager()
    {
        return NotificationsManager.getInstance();
    }

    /**
     * Returns a practice tests manager instance.
     *
     * @return A practice tests manager instance.
     */
    public static IContentManager getTestsManager()
    {
        // Despite the getter's name, this returns the content manager.
        return ContentManager.getInstance();
    }

    /**
     * Returns a session manager instance.
     * 
     * @return session manager instance.
     */
    public static ISessionManager getSessionManager()
    {
        return SessionManager.getInstance();
    }

    /**
     * Returns an insta learn manager instance.
     *
     * @return An insta learn manager instance.
     */
    public static InstaLearnManager getInstaLearnManager()
    {
        // Returns the concrete InstaLearnManager type rather than an interface, so callers are
        // bound to that implementation.
        return InstaLearnManager.getInstance();
    }

    /**
     * Returns a crm manager instance.
     *
     * @return A crm manager instance.
     */
    public static ICrmManager getCrmManager()
    {
        return CrmManager.getInstance();
    }
}
