/*
 * Holds fixed values for the lead-handling side of the program: a lead status enum, a 24-hour span
 * in milliseconds, and holder classes for intent action strings, JSON field names, extra-info keys
 * and error code strings. It has no state or methods, and callers depend only on the exact values.
 */
package com.norsanix.Utilities;

public class CrmConstants {
	public enum LeadStatus {NOT_UPDATED};
	
	/**
	 * Evaluates to 86,400,000 ms (1000 × 60 × 60 × 24). The product is computed in int and then
	 * widened to long, which is exact because it stays below 2,147,483,647. A 30-day span built
	 * the same way would reach 2,592,000,000 and overflow before widening, unless one factor is
	 * written as a long.
	 */
	public static final long TIME_DIFF_24_HOUR = 1000 * 60 * 60 * 24;
	
	/**
	 * Every action string here shares the prefix com.norsanix.crm.action. and each value is
	 * distinct. ACTION_ and NOTIFY_ constants sit together and pair by name; for example,
	 * ACTION_CALL_VIA_NORSANIX pairs with its success and failure notices.
	 */
	public static class CrmIntentAction {
		public static final String ACTION_GET_LEADS = "com.norsanix.crm.action.GET_LEADS";
		public static final String ACTION_SET_LEAD_STATUS = "com.norsanix.crm.action.SET_LEAD_STATUS";
		public static final String ACTION_GET_LEADS_STATUSES = "com.norsanix.crm.action.GET_LEADS_STATUSES";

		public static final String NOTIFY_LEADS_LIST = "com.norsanix.crm.action.NOTIFY_LEADS_LIST";
		public static final String NOTIFY_LEADS_LIST_FAILURE = "com.norsanix.crm.action.NOTIFY_LEADS_LIST_FAILURE";
		
		public static final String NOTIFY_SET_STATUS_SUCCESS = "com.norsanix.crm.action.NOTIFY_SET_STATUS_SUCCESS";
		public static final String NOTIFY_SET_STATUS_FAILURE = "com.norsanix.crm.action.NOTIFY_SET_STATUS_FAILURE";
		
		public static final String NOTIFY_LEADS_STATUSES = "com.norsanix.crm.action.NOTIFY_LEADS_STATUSES";
		
		public static final String ACTION_SET_LEAD_ACTION_TIMESTAMP = "com.norsanix.crm.action.SET_LEAD_ACTION_TIMESTAMP";
		
		public static final String ACTION_CALL_VIA_NORSANIX = "com.norsanix.crm.action.CALL_VIA_NORSANIX";
		public static final String NOTIFY_CALL_VIA_NORSANIX_SUCCESS = "com.norsanix.crm.action.NOTIFY_CALL_VIA_NORSANIX_SUCCESS";
		public static final String NOTIFY_CALL_VIA_NORSANIX_FAILURE = "com.norsanix.crm.action.NOTIFY_CALL_VIA_NORSANIX_FAILURE";
	}
	
	/**
	 * Values are the field names as spelled in the JSON, so several differ from their constant
	 * names. LEAD_STATUS reads "teacherLeadStatus" and SERVER_TIME reads "currentSystemTime".
	 */
	public static class CrmJsonKey {
		public static final String ID = "id";
		public static final String CALLING_USER_ID = "callingUserId";
		public static final String TARGET = "target";
		public static final String USER_ID = "userId";
		public static final String SERVER_TIME = "currentSystemTime"; 
		public static final String LEAD_STATUS = "teacherLeadStatus";
		public static final String COLOR_SCHEME = "teacherLeadStatusColourCoding";
		public static final String BACKGROUND_COLOR = "backgroundColour";
		public static final String TEXT_COLOR = "textColour";
		public static final String STATUS_MESSAGE = "teacherLeadStatusString";
		
		public static final String STUDENT = "student";
		
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String CONTACT_NUMBER = "contactNumber";
		public static final String GRADE = "grade";
		public static final String BOARD = "board";
		public static final String CREATION_TIME = "creationTime";
		public static final String PHONE_CODE = "phoneCode";
		public static final String PARENT = "parent";
		public static final String MESSAGE = "message";
		public static final String NAME = "name";
	}
	
	public static class CrmExtraInfoKey {
		/**
		 * The END_INDEX key's value is "limit", so the constant's name and the string it carries
		 * differ. Code that sets or reads this entry must agree on whether the number is an end
		 * position or a count.
		 */
		public static final String START_INDEX = "start";
		public static final String END_INDEX = "limit";
		public static final String LEADS = "leads";
		public static final String STATUSES = "statuses";
		public static final String ID = "id";
		public static final String HINT = "hint";

	}
	
	/**
	 * Each value equals its constant's name, so an error code string received can be compared with
	 * these using equals.
	 */
	public static class CrmErrorCode{
		public static final String STUDENT_ACTIVE_NUMBER_NOT_FOUND = "STUDENT_ACTIVE_NUMBER_NOT_FOUND";
		public static final String STUDENT_CALL_SERVICE_NOT_ALLOWED = "STUDENT_CALL_SERVICE_NOT_ALLOWED";
		public static final String TEACHER_ACTIVE_NUMBER_NOT_FOUND = "TEACHER_ACTIVE_NUMBER_NOT_FOUND";
		public static final String TEACHER_CALL_SERVICE_NOT_ALLOWED = "TEACHER_CALL_SERVICE_NOT_ALLOWED";
	}
}
