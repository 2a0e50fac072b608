/*
 * Carries one CRM lead (contact details, subject, status with display colours, and two timestamps)
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor walk the
 * fields in one fixed order, and CREATOR is how the framework rebuilds instances from a Parcel.
 * Equality and hashing rest on id alone, so collections treat two leads with the same id as one.
 * The nested comparator orders leads by timeContacted, newest first.
 */
package com.norsanix.android.parcels.crm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class CrmLeadParcel implements Parcelable {

  private String id;
  private String userName;
  private String status;
  private String userId;
  private String userRole;
  private String userClass;
  private String board;
  private String subject;
  /**
   * Boxed, so it can be absent, but the comparator unboxes it, so sorting needs it set on every
   * lead.
   */
  private Long timeContacted;
  private String message;
  private String userPhoneNumber;
  private String statusMessage;
  private String textColor;
  private String backgroundColor;
  private Long serverTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserRole() {
    return userRole;
  }

  public void setUserRole(String userRole) {
    this.userRole = userRole;
  }

  public String getUserClass() {
    return userClass;
  }

  public void setUserClass(String userClass) {
    this.userClass = userClass;
  }

  public String getBoard() {
    return board;
  }

  public void setBoard(String board) {
    this.board = board;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public Long getTimeContacted() {
    return timeContacted;
  }

  public void setTimeContacted(Long timeContacted) {
    this.timeContacted = timeContacted;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getUserPhoneNumber() {
    return userPhoneNumber;
  }

  public void setUserPhoneNumber(String userPhoneNumber) {
    this.userPhoneNumber = userPhoneNumber;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  public String getTextColor() {
    return textColor;
  }

  public void setTextColor(String textColor) {
    this.textColor = textColor;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Long getServerTime() {
    return serverTime;
  }

  public void setServerTime(Long serverTime) {
    this.serverTime = serverTime;
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor, so no special-content flag applies.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This field order is the wire format: the Parcel constructor reads back in exactly this
    // sequence, so adding, removing or reordering a field means changing both sides together, or
    // later fields are read from the wrong positions.
    dest.writeString(this.id);
    dest.writeString(this.userName);
    dest.writeString(this.status);
    dest.writeString(this.userId);
    dest.writeString(this.userRole);
    dest.writeString(this.userClass);
    dest.writeString(this.board);
    dest.writeString(this.subject);
    // timeContacted and serverTime stay null until a status is set, so they are written as values.
    dest.writeValue(this.timeContacted);
    dest.writeString(this.message);
    dest.writeString(this.userPhoneNumber);
    dest.writeString(this.statusMessage);
    dest.writeString(this.textColor);
    dest.writeString(this.backgroundColor);
    dest.writeValue(this.serverTime);
  }

  public CrmLeadParcel() {
  }

  /**
   * Reads mirror writeToParcel one for one.
   */
  protected CrmLeadParcel(Parcel in) {
    this.id = in.readString();
    this.userName = in.readString();
    this.status = in.readString();
    this.userId = in.readString();
    this.userRole = in.readString();
    this.userClass = in.readString();
    this.board = in.readString();
    this.subject = in.readString();
    // readValue hands back null when null was written, so a missing timestamp survives the round
    // trip.
    this.timeContacted = (Long) in.readValue(Long.class.getClassLoader());
    this.message = in.readString();
    this.userPhoneNumber = in.readString();
    this.statusMessage = in.readString();
    this.textColor = in.readString();
    this.backgroundColor = in.readString();
    this.serverTime = (Long) in.readValue(Long.class.getClassLoader());
  }

  /**
   * The framework looks up this static field by name to rebuild leads from a Parcel and to
   * allocate typed arrays.
   */
  public static final Creator<CrmLeadParcel> CREATOR = new Creator<CrmLeadParcel>() {
    @Override
    public CrmLeadParcel createFromParcel(Parcel source) {
      return new CrmLeadParcel(source);
    }

    @Override
    public CrmLeadParcel[] newArray(int size) {
      return new CrmLeadParcel[size];
    }
  };

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CrmLeadParcel that = (CrmLeadParcel) o;
    // Only id decides equality; a null id on this object throws NullPointerException, while a null
    // id on the other object just compares unequal.
    return id.equals(that.id);
  }

  @Override
  public int hashCode() {
    // Hashes the same id that equals checks, keeping the two consistent for HashMap and HashSet; a
    // null id throws here too.
    return id.hashCode();
  }

  /**
   * Sorts leads by timeContacted in descending order, unboxing both values, so each lead compared
   * must have a non-null timeContacted.
   */
  public static class CrmLeadParcelComparator implements Comparator<CrmLeadParcel> {

    @Override
    public int compare(final CrmLeadParcel left, final CrmLeadParcel right) {
      // The results are inverted to put the newest first: with left 100 and right 200, left is
      // smaller, 1 is returned, and the 200 lead sorts ahead.
      if (left.getTimeContacted() < (right.getTimeContacted())) {
        return 1;
      } else if (left.getTimeContacted() > (right.getTimeContacted())) {
        return -1;
      } else {
        return 0;
      }
    }
  }
}
