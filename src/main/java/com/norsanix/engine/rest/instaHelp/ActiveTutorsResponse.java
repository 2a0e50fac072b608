/*
 * Gson model for the active-tutors list reply, holding the returned users and a nullable hasNext
 * flag; toString prints both for logging.
 */
package com.norsanix.engine.rest.instaHelp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.android.engine.rest.authentication.user.User;

import java.util.ArrayList;
import java.util.List;

public class ActiveTutorsResponse {

  @SerializedName("users")
  @Expose
  public List<User> users = new ArrayList<User>();
  @SerializedName("hasNext")
  @Expose
  public Boolean hasNext;

  @Override
  public String toString() {
    return "ActiveTutorsResponse{"
        + "hasNext=" + hasNext
        + ", users=" + users
        + '}';
  }
}
