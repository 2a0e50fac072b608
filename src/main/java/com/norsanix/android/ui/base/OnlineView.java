/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.norsanix.android.ui.base;

public interface OnlineView {
}
