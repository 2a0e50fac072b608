/*
 * Request body for postDoubt, filled through setters and written by Gson as JSON under the keys
 * named in each SerializedName. It has no getters, so Java code only writes to it.
 */
package com.norsanix.engine.rest.instaHelp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostDoubtRequest {

  /**
   * The boxed fields stay null until set, and Gson with default settings leaves null fields out of
   * the JSON.
   */
  @SerializedName("userId")
  @Expose
  private Long userId;

  @SerializedName("doubtText")
  @Expose
  private String doubtText;

  @SerializedName("boardId")
  @Expose
  private String boardId;

  @SerializedName("callingUserId")
  @Expose
  private Long callingUserId;

  @SerializedName("requestSource")
  @Expose
  private String requestSource;

  @SerializedName("grade")
  @Expose
  private Integer grade;

  @SerializedName("attachments")
  @Expose
  private List<String> attachments = new ArrayList<>();

  /**
   * Replaces the list reference; passing null removes the empty default.
   */
  public void setAttachments(List<String> attachments) {
    this.attachments = attachments;
  }

  public void setBoardId(String boardId) {
    this.boardId = boardId;
  }

  public void setCallingUserId(Long callingUserId) {
    this.callingUserId = callingUserId;
  }

  public void setDoubtText(String doubtText) {
    this.doubtText = doubtText;
  }

  public void setGrade(Integer grade) {
    this.grade = grade;
  }

  public void setRequestSource(String requestSource) {
    this.requestSource = requestSource;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }
}
