/*
 * Gson model of a doubt as returned by postDoubt and getDoubts, read only through getters. The raw
 * status string is kept and turned into the nested Status enum only when getStatus is called.
 */
package com.norsanix.engine.rest.instaHelp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.android.engine.rest.authentication.user.User;

import java.util.ArrayList;
import java.util.List;

public class PostDoubtResponse {

  public enum Status {
    INITIATED, BROADCASTED, ACCEPTED, SOLUTION_SUBMITTED;

  }

  @SerializedName("assignedToUser")
  @Expose
  private User assignedToUser;

  @SerializedName("doubtText")
  @Expose
  private String doubtText;

  @SerializedName("grade")
  @Expose
  private Long grade;

  @SerializedName("status")
  @Expose
  private String status;

  @SerializedName("attachments")
  @Expose
  private List<String> attachments = new ArrayList<>();

  @SerializedName("subject")
  @Expose
  private Subject subject;

  public User getAssignedToUser() {
    return assignedToUser;
  }

  public List<String> getAttachments() {
    return attachments;
  }

  public String getDoubtText() {
    return doubtText;
  }

  public Long getGrade() {
    return grade;
  }

  /**
   * Enum.valueOf throws IllegalArgumentException for a name outside the four constants, and
   * NullPointerException when status is absent from the reply.
   */
  public Status getStatus() {
    return Status.valueOf(status);
  }

  public Subject getSubject() {
    return subject;
  }
}
