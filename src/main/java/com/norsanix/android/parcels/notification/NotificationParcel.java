/*
 * Models one in-app notification (an id, the entity it refers to, creation time, seen flag, title,
 * message and an arbitrary Parcelable payload) and carries it between Android components.
 * writeToParcel and the Parcel constructor must keep the same field order. The entity type is
 * stored as a String, and its accessors convert it to and from the NotificationConstants enum.
 * Equality and hashing use notificationId, and the nested comparator sorts newest first by
 * creation time.
 */
package com.norsanix.android.parcels.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.NotificationConstants;

import java.util.Comparator;

public class NotificationParcel implements Parcelable {

  private String notificationId;
  private Long notificationEntityId;
  private Long notificationCreationTime;
  /**
   * Stored as the enum's toString text so it parcels as a plain String; the getter converts it
   * back.
   */
  private String notificationEntityType;
  private boolean seen = false;
  private Parcelable payload;
  private String title;
  private String notificationMessage;

  public NotificationParcel() {
  }

  protected NotificationParcel(Parcel in) {
    // notificationId is a String, yet it travels through writeValue and readValue; the stored type
    // tag lets this cast succeed and lets a null come back as null.
    this.notificationId = (String) in.readValue(Long.class.getClassLoader());
    this.notificationEntityId = (Long) in.readValue(Long.class.getClassLoader());
    this.notificationEntityType = in.readString();
    this.notificationCreationTime = (Long) in.readValue(Long.class.getClassLoader());
    this.seen = in.readByte() != 0;
    this.title = in.readString();
    this.notificationMessage = in.readString();
    // The payload's concrete class is resolved through this class's loader, so it has to be
    // reachable from that loader.
    this.payload = in.readParcelable(NotificationParcel.class.getClassLoader());
  }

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
    // valueOf needs an exact constant name, so a stored string that matches none throws
    // IllegalArgumentException.
    return (notificationEntityType != null)
        ? NotificationConstants.NotificationEntityType.valueOf(notificationEntityType)
        : null;
  }

  public void setNotificationEntityType(NotificationConstants.NotificationEntityType notificationEntityType) {
    // A null argument throws here, so the entity type cannot be cleared through this setter.
    this.notificationEntityType = notificationEntityType.toString();
  }

  public Long getNotificationCreationTime() {
    return notificationCreationTime;
  }

  public void setNotificationCreationTime(Long notificationCreationTime) {
    this.notificationCreationTime = notificationCreationTime;
  }

  public boolean isSeen() {
    return seen;
  }

  public void setSeen(boolean seen) {
    this.seen = seen;
  }

  public Parcelable getPayload() {
    return payload;
  }

  public void setPayload(Parcelable payload) {
    this.payload = payload;
  }

  @Override
  public int hashCode() {
    return this.notificationId.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null) {
      return false;
    }

    // Uses instanceof, so a subclass instance with the same id counts as equal; the other object's
    // id must be non-null or this throws.
    if ((o instanceof NotificationParcel)
        && (((NotificationParcel) o).getNotificationId().equals(this.getNotificationId()))) {
      return true;
    }

    return false;
  }

  @Override
  public String toString() {
    return "NotificationParcel{" +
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

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getNotificationMessage() {
    return notificationMessage;
  }

  public void setNotificationMessage(String notificationMessage) {
    this.notificationMessage = notificationMessage;
  }

  public static class NotificationParcelComparator implements Comparator<NotificationParcel> {

    @Override
    public int compare(final NotificationParcel left, final NotificationParcel right) {
      // Unboxes both creation times, so each must be non-null; with 50 and 80, 1 is returned and
      // the 80 notification comes first.
      if (left.getNotificationCreationTime() < (right.getNotificationCreationTime())) {
        return 1;
      } else if (left.getNotificationCreationTime() > (right.getNotificationCreationTime())) {
        return -1;
      } else {
        return 0;
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.notificationId);
    dest.writeValue(this.notificationEntityId);
    dest.writeString(this.notificationEntityType);
    dest.writeValue(this.notificationCreationTime);
    // seen is encoded as a byte, 1 for true and 0 for false, and the reader treats any nonzero
    // byte as true.
    dest.writeByte(this.seen ? (byte) 1 : (byte) 0);
    dest.writeString(this.title);
    dest.writeString(this.notificationMessage);
    dest.writeParcelable(this.payload, flags);
  }

  public static final Parcelable.Creator<NotificationParcel> CREATOR = new Parcelable.Creator<NotificationParcel>() {
    @Override
    public NotificationParcel createFromParcel(Parcel source) {
      return new NotificationParcel(source);
    }

    @Override
    public NotificationParcel[] newArray(int size) {
      return new NotificationParcel[size];
    }
  };
}
