/*
 * A serializable value object with three string fields and their getters and setters; none of the
 * values is checked.
 */
package com.norsanix.managers.content.entity;

import java.io.Serializable;

/**
 * One answer option of a stored TestQuestion; kept inside TestQuestion's serialized options list.
 */
public class Option implements Serializable {

    /**
     * Kept fixed so that options serialized earlier still read back; changing it makes Java reject
     * those stored bytes.
     */
    private static final long serialVersionUID = 1L;

    private String index;
    private String label;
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
