/*
 * Mutable title-and-description pair; getWhatsNewText on IAuthenticationManager returns a list of
 * these, and both fields stay null until set.
 */
package com.norsanix.interfaces.business.authentication;

public class WhatsNewData {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
