/*
 * Holds one answer option of a question as three strings, index, label and text, each bound to the
 * JSON key of the same name. The index is kept as a String, so any numeric use needs parsing by
 * the caller.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionDetail {

    @SerializedName("index")
    @Expose
    private String index;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("text")
    @Expose
    private String text;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
