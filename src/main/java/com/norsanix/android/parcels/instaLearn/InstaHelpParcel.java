/*
 * Holds one help request, meaning a question with optional attachment, grade and subject, tied to
 * a broadcast and a doubt with their own statuses, and moves it between Android components as a
 * Parcelable. Fields are written and read in one matching order, and CREATOR rebuilds instances
 * from a Parcel. Identity is the pair broadcastId and doubtId, and the nested comparator sorts by
 * creationTime, newest first.
 */
package com.norsanix.android.parcels.instaLearn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class InstaHelpParcel implements Parcelable {
  private String userName;
  private String question;
  private String attachmentUrl;
  private String grade;
  private String subject;
  /**
   * Primitive long, so it defaults to 0 when never set and cannot be null, unlike userId.
   */
  private long creationTime;
  private String broadcastId;
  private String doubtId;
  private String broadcastStatus;
  private String doubtStatus;
  /**
   * Boxed, but writeToParcel stores it with writeLong, which unboxes it, so it must be set before
   * the object is parcelled or writing throws NullPointerException.
   */
  private Long userId;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getQuestion() {
    return question;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public String getAttachmentUrl() {
    return attachmentUrl;
  }

  public void setAttachmentUrl(String attachmentUrl) {
    this.attachmentUrl = attachmentUrl;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public long getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }

  public String getBroadcastId() {
    return broadcastId;
  }

  public void setBroadcastId(String broadcastId) {
    this.broadcastId = broadcastId;
  }

  public String getDoubtId() {
    return doubtId;
  }

  public void setDoubtId(String doubtId) {
    this.doubtId = doubtId;
  }

  public String getBroadcastStatus() {
    return broadcastStatus;
  }

  public void setBroadcastStatus(String broadcastStatus) {
    this.broadcastStatus = broadcastStatus;
  }

  public String getDoubtStatus() {
    return doubtStatus;
  }

  public void setDoubtStatus(String doubtStatus) {
    this.doubtStatus = doubtStatus;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order is the wire format and must match the Parcel constructor field for field.
    dest.writeString(this.userName);
    dest.writeString(this.question);
    dest.writeString(this.attachmentUrl);
    dest.writeString(this.grade);
    dest.writeString(this.subject);
    dest.writeLong(this.creationTime);
    dest.writeString(this.broadcastId);
    dest.writeString(this.doubtId);
    dest.writeString(this.broadcastStatus);
    dest.writeString(this.doubtStatus);
    dest.writeLong(this.userId);
  }

  public InstaHelpParcel() {
  }

  protected InstaHelpParcel(Parcel in) {
    this.userName = in.readString();
    this.question = in.readString();
    this.attachmentUrl = in.readString();
    this.grade = in.readString();
    this.subject = in.readString();
    this.creationTime = in.readLong();
    this.broadcastId = in.readString();
    this.doubtId = in.readString();
    this.broadcastStatus = in.readString();
    this.doubtStatus = in.readString();
    // readLong yields a primitive that is autoboxed into userId, so after a round trip userId is
    // never null.
    this.userId = in.readLong();
  }

  public static final Creator<InstaHelpParcel> CREATOR = new Creator<InstaHelpParcel>() {
    @Override
    public InstaHelpParcel createFromParcel(Parcel source) {
      return new InstaHelpParcel(source);
    }

    @Override
    public InstaHelpParcel[] newArray(int size) {
      return new InstaHelpParcel[size];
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
    InstaHelpParcel that = (InstaHelpParcel) o;
    // Both ids must match; a null broadcastId or doubtId on this object throws
    // NullPointerException.
    return broadcastId.equals(that.broadcastId) && doubtId.equals(that.doubtId);

  }

  @Override
  public int hashCode() {
    // Computes broadcastId.hashCode() * 31 + doubtId.hashCode(), so swapping the two ids gives a
    // different hash; it uses the same fields as equals, keeping equal objects on equal hashes.
    int result = broadcastId.hashCode();
    result = 31 * result + doubtId.hashCode();
    return result;
  }

  public static class InstaHelpParcelComparator implements Comparator<InstaHelpParcel> {

    @Override
    public int compare(final InstaHelpParcel left, final InstaHelpParcel right) {
      // Descending by creationTime: left 5 and right 9 returns 1, placing the newer request (9)
      // first; equal times return 0, so a stable sort keeps their input order.
      if (left.getCreationTime() < (right.getCreationTime())) {
        return 1;
      } else if (left.getCreationTime() > (right.getCreationTime())) {
        return -1;
      } else {
        return 0;
      }
    }
  }
}
