/*
 * Represents an instant learning request (who asked, subject, grade and the doubt text) parcelled
 * for passing between Android components. writeToParcel and the Parcel constructor share one field
 * order, CREATOR rebuilds instances, and instantRequestId alone defines equality and hash. The
 * nested comparator orders requests by requestTime, latest first.
 */
package com.norsanix.android.parcels.instaLearn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class InstaLearnParcel implements Parcelable {

  private Long requestTime;
  private String fromUserName;
  private Long fromUserId;
  private String subjectName;
  private String instantRequestId;
  private String grade;
  private String doubt;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // requestTime and fromUserId are boxed but written with writeLong, which unboxes them, so both
    // must be set before parcelling; reading always gives non-null values back.
    dest.writeLong(this.requestTime);
    dest.writeString(this.fromUserName);
    dest.writeLong(this.fromUserId);
    dest.writeString(this.subjectName);
    dest.writeString(this.instantRequestId);
    dest.writeString(this.grade);
    dest.writeString(this.doubt);
  }

  public InstaLearnParcel() {
  }

  protected InstaLearnParcel(Parcel in) {
    // Reads follow the write order exactly, so any change to one side needs the same change on the
    // other.
    this.requestTime = in.readLong();
    this.fromUserName = in.readString();
    this.fromUserId = in.readLong();
    this.subjectName = in.readString();
    this.instantRequestId = in.readString();
    this.grade = in.readString();
    this.doubt = in.readString();
  }

  public static final Parcelable.Creator<InstaLearnParcel> CREATOR =
    new Parcelable.Creator<InstaLearnParcel>() {
      @Override
      public InstaLearnParcel createFromParcel(Parcel source) {
        return new InstaLearnParcel(source);
      }

      @Override
      public InstaLearnParcel[] newArray(int size) {
        return new InstaLearnParcel[size];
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
    InstaLearnParcel that = (InstaLearnParcel) o;
    // Equality ignores every field but instantRequestId, which must be non-null on this object.
    return instantRequestId.equals(that.instantRequestId);

  }

  @Override
  public int hashCode() {
    return instantRequestId.hashCode();
  }

  public Long getRequestTime() {
    return requestTime;
  }

  public void setRequestTime(Long requestTime) {
    this.requestTime = requestTime;
  }

  public String getFromUserName() {
    return fromUserName;
  }

  public void setFromUserName(String fromUserName) {
    this.fromUserName = fromUserName;
  }

  public Long getFromUserId() {
    return fromUserId;
  }

  public void setFromUserId(Long fromUserId) {
    this.fromUserId = fromUserId;
  }

  public String getSubjectName() {
    return subjectName;
  }

  public void setSubjectName(String subjectName) {
    this.subjectName = subjectName;
  }

  public String getInstantRequestId() {
    return instantRequestId;
  }

  public void setInstantRequestId(String instantRequestId) {
    this.instantRequestId = instantRequestId;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public String getDoubt() {
    return doubt;
  }

  public void setDoubt(String doubt) {
    this.doubt = doubt;
  }

  /**
   * Raw Comparator: compare casts both arguments, so passing anything but an InstaLearnParcel
   * throws ClassCastException.
   */
  public static class InstaLearnParcelComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
      InstaLearnParcel left = (InstaLearnParcel) lhs;
      InstaLearnParcel right = (InstaLearnParcel) rhs;
      // Both request times are unboxed, so a null throws; the larger time returns -1 and sorts
      // first, so 300 precedes 200.
      if (left.getRequestTime() < (right.getRequestTime())) {
        return 1;
      } else if (left.getRequestTime() > (right.getRequestTime())) {
        return -1;
      } else {
        return 0;
      }
    }
  }
}
