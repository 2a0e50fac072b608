/*
 * Despite the singular getter name, returns a List of UserPhone entries.
 */
package com.norsanix.interfaces.engine.session.events;

import com.norsanix.interfaces.business.session.events.UserPhone;

import java.util.List;

public interface IGetStudentActiveNumberSuccessEvent {

    List<UserPhone> getNumber();
}
