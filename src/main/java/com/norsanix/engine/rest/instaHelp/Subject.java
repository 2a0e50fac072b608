/*
 * Gson model of the subject nested in a doubt reply, holding its id and name, read only through
 * getters.
 */
package com.norsanix.engine.rest.instaHelp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subject {

  @SerializedName("id")
  @Expose
  private Long id;

  @SerializedName("name")
  @Expose
  private String name;

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
