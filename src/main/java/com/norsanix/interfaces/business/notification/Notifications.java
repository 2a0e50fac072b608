/*
 * Models one notification: its id, the entity it refers to, a creation time, a title, a message,
 * an optional payload and a seen flag that defaults to false. The entity type is stored internally
 * as a String and converted to and from the NotificationEntityType enum at the getter and setter.
 * Identity rests on notificationId alone. equals and hashCode ignore every other field, so a
 * hash-based collection keeps one entry per id, and an id must be set before an instance is hashed
 * or compared.
 */
package com.norsanix.interfaces.business.notification;

import com.norsanix.Utilities.NotificationConstants;

public class Notifications {

    private String notificationId;
    private Long notificationEntityId;
    /**
     * Kept as a String, so the enum conversion happens on each get and set.
     */
    private String notificationEntityType;
    private Long notificationCreationTime;
    private String title;
    private String notificationMessage;
    private NotificationPayload payload;
    /**
     * This flag is not part of equality, so flipping seen does not change which entry a set or map
     * finds.
     */
    private boolean seen = false;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public Long getNotificationEntityId() {
        return notificationEntityId;
    }

    public void setNotificationEntityId(Long notificationEntityId) {
        this.notificationEntityId = notificationEntityId;
    }

    public NotificationConstants.NotificationEntityType getNotificationEntityType() {
        // Returns null when nothing is stored. A stored string that names no enum constant makes
        // valueOf throw IllegalArgumentException.
        return notificationEntityType!=null ? NotificationConstants.NotificationEntityType.valueOf(notificationEntityType) : null;
    }

    public void setNotificationEntityType(NotificationConstants.NotificationEntityType notificationEntityType) {
        // The argument must not be null, because calling toString on it would throw
        // NullPointerException.
        this.notificationEntityType = notificationEntityType.toString();
    }

    public Long getNotificationCreationTime() {
        return notificationCreationTime;
    }

    public void setNotificationCreationTime(Long notificationCreationTime) {
        this.notificationCreationTime = notificationCreationTime;
    }

    public NotificationPayload getPayload() {
        return payload;
    }

    public void setPayload(NotificationPayload payload) {
        this.payload = payload;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, so this throws NullPointerException if notificationId is still null.
        return notificationId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Is true for the same reference. Otherwise obj must be a non-null Notifications whose id
        // equals this one. The other object's id is dereferenced first, so a null id on obj throws
        // NullPointerException.
        return (this == obj) || (!(obj == null || !(obj instanceof Notifications)) && ((Notifications) obj).getNotificationId().equals(this.getNotificationId()));
    }

    @Override
    public String toString() {
        return "Notifications{" +
                "notificationCreationTime=" + notificationCreationTime +
                ", notificationId=" + notificationId +
                ", notificationEntityId=" + notificationEntityId +
                ", notificationEntityType='" + notificationEntityType + '\'' +
                ", seen=" + seen +
                ", title='" + title + '\'' +
                ", notificationMessage='" + notificationMessage + '\'' +
                ", payload=" + payload +
                '}';
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
