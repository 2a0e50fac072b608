/*
 * Lets the whiteboard hand a view model to any item view type.
 */
package com.norsanix.android.ui.whiteboard;

public abstract interface WhiteboardItemView {
	public abstract void setModel(WhiteboardViewModel model);
}
