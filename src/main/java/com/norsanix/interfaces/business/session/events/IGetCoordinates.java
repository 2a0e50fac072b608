/*
 * Supplies one WhiteboardData item and a flag marking it as an undo.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.WhiteboardData;

public interface IGetCoordinates {
	WhiteboardData getData();
	boolean isUndo();
}
