/*
 * Holds a question draft as a Parcelable: the text, attached image, grade info, post status and
 * assigned user. A fluent Builder creates it, and the private constructor copies every Builder
 * field, so any field left unset is null. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. CREATOR is how the platform rebuilds instances from a Parcel.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;
import com.norsanix.engine.rest.instaHelp.PostDoubtResponse;

public class QuestionViewModel implements Parcelable {
  private UserParcel assignedTo;
  private String question;
  private Image attachment;
  private GradeInfo gradeInfo;
  private PostDoubtResponse.Status status;

  private QuestionViewModel(Builder builder) {
    assignedTo = builder.assignedTo;
    question = builder.question;
    attachment = builder.attachment;
    gradeInfo = builder.gradeInfo;
    status = builder.status;
  }

  public Image getAttachment() {
    return attachment;
  }

  public String getQuestion() {
    return question;
  }

  public GradeInfo getGradeInfo() {
    return gradeInfo;
  }

  public PostDoubtResponse.Status getStatus() {
    return status;
  }

  public UserParcel getAssignedTo() {
    return assignedTo;
  }

  @Override
  public String toString() {
    return "QuestionViewModel{"
        + "assignedTo="
        + assignedTo
        + ", question='"
        + question
        + '\''
        + ", attachment="
        + attachment
        + ", gradeInfo="
        + gradeInfo
        + ", status="
        + status
        + '}';
  }

  public static final class Builder {
    private UserParcel assignedTo;
    private String question;
    private Image attachment;
    private GradeInfo gradeInfo;
    private PostDoubtResponse.Status status;

    public Builder setAttachment(Image attachment) {
      this.attachment = attachment;
      return this;
    }

    public Builder setQuestion(String question) {
      this.question = question;
      return this;
    }

    public Builder setGradeInfo(GradeInfo gradeInfo) {
      this.gradeInfo = gradeInfo;
      return this;
    }

    public Builder setStatus(PostDoubtResponse.Status status) {
      this.status = status;
      return this;
    }

    public QuestionViewModel build() {
      return new QuestionViewModel(this);
    }

    /**
     * Copies only the attachment, grade info and question text. Status and assignedTo keep
     * whatever this builder already holds.
     */
    public Builder copyFrom(QuestionViewModel question) {
      return setAttachment(question.getAttachment())
          .setGradeInfo(question.getGradeInfo())
          .setQuestion(question.getQuestion());
    }

    public Builder setAssignedTo(UserParcel assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
  }

  @Override
  public int describeContents() {
    // Returns 0, reporting no special contents such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is question, attachment, gradeInfo, status, assignedTo. The Parcel constructor
    // reads in exactly this order, so changing one without the other misreads the data.
    dest.writeString(this.question);
    dest.writeParcelable(this.attachment, flags);
    dest.writeParcelable(this.gradeInfo, flags);
    // A null status is written as -1; otherwise its ordinal is written, so the third constant
    // becomes 2.
    dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    dest.writeParcelable(this.assignedTo, flags);
  }

  protected QuestionViewModel(Parcel in) {
    this.question = in.readString();
    this.attachment = in.readParcelable(Image.class.getClassLoader());
    this.gradeInfo = in.readParcelable(GradeInfo.class.getClassLoader());
    int tmpStatus = in.readInt();
    // -1 restores null, and any other value indexes Status.values(). Reordering or removing enum
    // constants therefore changes what earlier parcels decode to.
    this.status = tmpStatus == -1 ? null : PostDoubtResponse.Status.values()[tmpStatus];
    this.assignedTo = in.readParcelable(UserParcel.class.getClassLoader());
  }

  /**
   * The platform uses this to rebuild instances through the Parcel constructor and to allocate
   * typed arrays.
   */
  public static final Creator<QuestionViewModel> CREATOR = new Creator<QuestionViewModel>() {
    @Override
    public QuestionViewModel createFromParcel(Parcel source) {
      return new QuestionViewModel(source);
    }

    @Override
    public QuestionViewModel[] newArray(int size) {
      return new QuestionViewModel[size];
    }
  };
}
