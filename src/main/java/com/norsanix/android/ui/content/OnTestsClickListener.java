/*
 * Receives the content item that a user tapped in a content list.
 */
package com.norsanix.android.ui.content;

import com.norsanix.android.parcels.content.ContentParcel;

public interface OnTestsClickListener {
    void onTestClick(ContentParcel test);
}
