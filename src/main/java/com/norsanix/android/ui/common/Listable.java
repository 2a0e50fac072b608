package com.norsanix.android.ui.common;

/**
 * An interface that specifies methods that are meant to be implemented
 * for data that is non-primitive but is meant to be displayed on a list.
 */

public interface Listable {
    /**
     * Text shown for the entry in the popup menu.
     */
    String getTitle();
    /**
     * Text shown on the button once the entry is selected.
     */
    String getLabel();
}
