/*
 * Returns numbers as UserPhone records, each with nullable status flags.
 */
package com.norsanix.interfaces.business.session.events;

import java.util.List;

public interface IGetStudentActiveNumberSuccess {
	List<UserPhone> getNumber();
}
