/*
 * Checked exception carrying only a reason message, with no constructor that takes a cause.
 */
package com.norsanix.managers;

public class BusinessException extends Exception {
	public BusinessException(String reason) {
		super(reason);
	}
}
