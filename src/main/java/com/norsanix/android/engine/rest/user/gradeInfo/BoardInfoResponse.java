/*
 * Gson response model for board information: the JSON array under the key list is bound to
 * entries, each element being one gradeInfo List record.
 */
package com.norsanix.android.engine.rest.user.gradeInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardInfoResponse {

	@SerializedName(value = "list")
    @Expose
    private java.util.List<List> entries = new ArrayList<List>();

	/**
	 * 
	 * @return
	 * The entries
	 */
	public java.util.List<List> getEntries() {
		return entries;
	}

	

}
