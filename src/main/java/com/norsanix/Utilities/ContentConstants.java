/*
 * Gathers the fixed values that the content side of the program shares: an alarm id, a redirect
 * path, help-screen preference names, enums for questions, content, tests and LMS kinds, and three
 * holder classes of intent action strings, JSON field names and extra-info keys. The file has no
 * state or behaviour beyond the constants themselves. Callers depend only on the exact values, so
 * changing a string or reordering an enum changes what every user of it sends, matches or stores.
 */
package com.norsanix.Utilities;

public class ContentConstants {
	public static final int TEST_END_ALARM_ID = 1;
	public static final String CONTENT_REDIRECT_URL = "/lms/mobileLogin";
	/**
	 * The store name, the key inside it and the count 3 are three separate constants, and nothing
	 * here ties them together. Code that reads the stored count and compares it with
	 * HELP_SCREEN_COUNT has to use all three names unchanged.
	 */
	public static final String TESTS_HELP_SCREEN_PREF = "testPreferences.preferences";
	public static final String HELP_SCREEN_SHOWN_COUNT = "help_screen_shown_count";
	public static final int HELP_SCREEN_COUNT = 3;
	/**
	 * Each enum below exposes its constant names through name() and valueOf, and its order through
	 * ordinal(). Adding, renaming or reordering constants changes any string or number derived
	 * from them.
	 */
	public static enum QuestionType{SCQ, MCQ, MATRIC, NUMERIC, TEXT, UNKNOWN, PARA};
	public static enum TestEndType{MANUAL, AUTOMATIC};
	public static enum Correctness {UNKNOWN, CORRECT, INCORRECT, UNJUDGEABLE};
	public static enum ContentStatus {ATTEMPTED, SHARED, EVALUATED, EXPIRED}
  public static enum ContentType {TEST, ASSIGNMENT, NOTES}
	public static enum LmsType {CMDS, MOODLE, YOUSCORE}
	public static enum ErrorCode {CMDS_TEST_ENDED, CMDS_TEST_NOT_STARTED, CMDS_TEST_START_TIME_OVER}
	public static enum TestType {MIXED, OBJECTIVE, SUBJECTIVE}
	/**
	 * These constants are in lower camel case, so their name() strings are exactly "deadLine" and
	 * "latest", and valueOf("DEADLINE") throws IllegalArgumentException.
	 */
	public static enum SortOrder { deadLine, latest }
	public static enum QuestionCategoryName {DEFAULT_CATEGORY_NAME}
	public static enum QuestionAttemptState {NOT_ATTEMPTED, NOT_EVALUATED, EVALUATED}
	public static enum QuestionAttemptMode {ATTEMPT, RESULT, VIEW_ONLY}
	public static enum AttemptState {EVALUATE_COMPLETE}
	
	/**
	 * Every action string here shares the prefix com.norsanix.tests.action. and each value is
	 * distinct. Code that matches actions by string equality depends on that, so a new action
	 * needs a new suffix. ACTION_ requests and NOTIFY_ results are mixed in one class and differ
	 * only by name and suffix.
	 */
	public static class ContentIntentAction{
		public static final String NOTIFY_GET_CONTENT_FAILURE = "com.norsanix.tests.action.NOTIFY_GET_CONTENT_FAILURE";
		public static final String NOTIFY_GET_CONTENT_SUCCESS = "com.norsanix.tests.action.NOTIFY_GET_CONTENT_SUCCESS";
		
		public static final String NOTIFY_UPLOAD_ANSWER_INIT  = "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_INIT";
		public static final String NOTIFY_UPLOAD_ANSWER_PROGRESS = "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_PROGRESS";
		public static final String NOTIFY_UPLOAD_ANSWER_FAILURE = "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_FAILURE";
		public static final String NOTIFY_UPLOAD_ANSWER_SUCCESS = "com.norsanix.tests.action.NOTIFY_UPLOAD_ANSWER_SUCCESS";
		public static final String NOTIFY_ANSWER_IMAGE = "com.norsanix.tests.action.NOTIFY_ANSWER_IMAGE";
		public static final String NOTIFY_GET_ATTEMPT_DETAIL_FAILURE = "com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_FAILURE";
		public static final String NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS = "com.norsanix.tests.action.NOTIFY_GET_ATTEMPT_DETAIL_SUCCESS";
		public static final String NOTIFY_SUBMIT_TEST_FAILURE = "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_FAILURE";
		public static final String NOTIFY_SUBMIT_TEST_SUCCESS = "com.norsanix.tests.action.NOTIFY_SUBMIT_TEST_SUCCESS";
		public static final String NOTIFY_EVALUATE_TEST_FAILURE = "com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_FAILURE";
		public static final String NOTIFY_EVALUATE_TEST_SUCCESS = "com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_SUCCESS";
		public static final String NOTIFY_EVALUATE_TEST_PROGRESS = "com.norsanix.tests.action.NOTIFY_EVALUATE_TEST_PROGRESS";
		public static final String NOTIFY_TEST_ENDED = "com.norsanix.tests.action.NOTIFY_TEST_ENDED";
		public static final String ACTION_START_TEST = "com.norsanix.tests.action.START_TEST";
		public static final String ACTION_GET_CONTENT = "com.norsanix.tests.action.GET_CONTENT";
		public static final String ACTION_UPDATE_TEST_VIEW_TIME = "com.norsanix.tests.action.UPDATE_TEST_VIEW_TIME";
		public static final String ACTION_UPDATE_QUESTION_ATTEMPT = "com.norsanix.tests.action.UPDATE_QUESTION_ATTEMPT";
	    public static final String ACTION_GET_ANSWER_IMAGE = "com.norsanix.tests.action.GET_ANSWER_IMAGE";
	    public static final String ACTION_UPLOAD_ANSWER_IMAGE = "com.norsanix.tests.action.UPLOAD_ANSWER_IMAGE";
	    public static final String ACTION_GET_ATTEMPT_DETAIL = "com.norsanix.tests.action.GET_ATTEMPT_DETAIL";
	    public static final String ACTION_SUBMIT_TEST = "com.norsanix.tests.action.SUBMIT_TEST";
	    public static final String ACTION_DELETE_ANSWER_IMAGE = "com.norsanix.tests.action.DELETE_ANSWER_IMAGE";
	    public static final String ACTION_EVALUATE_TEST = "com.norsanix.tests.action.EVALUATE_TEST";
	    public static final String ACTION_SAVE_QUESTION_EVAL = "com.norsanix.tests.action.SAVE_QUESTION_EVAL";
	    public static final String NOTIFY_CONTENT_UPLOAD_URL_FAILED = "com.norsanix.tests.action.NOTIFY_CONTENT_UPLOAD_URL_FAILED";
	    public static final String ACTION_DELETE_CONTENT_DATA = "com.norsanix.tests.action.DELETE_CONTENT_DATA";
	    public static final String ACTION_START_EVAL = "com.norsanix.tests.action.START_EVAL";
	    public static final String ACTION_ADD_EVAL_IMAGE = "com.norsanix.tests.action.ADD_EVAL_IMAGE";

	}
	
	/**
	 * These are field names as spelled in the JSON, in camel case, unlike the snake-case keys in
	 * ContentExtraInfoKey. CONTENT_SHARE_LIST reads the key "list".
	 */
	public static class ContentParseJsonKeys {
		public static final String FROM_USER_ID = "userId";
		public static final String REDIRECT_URL = "redirectUrl";
		public static final String CONTENT_SHARE_LIST = "list";
	}
	
	/**
	 * These are keys for extra values that travel with content requests and results. A key spelled
	 * differently on the sending and receiving sides names a different entry, so both sides must
	 * use these constants.
	 */
	public static class ContentExtraInfoKey
	{
		public static final String TESTS = "tests";
		public static final String TEST_URL = "test_url";
		public static final String TEST_ID = "test_id";
	    public static final String ATTEMPT_ID = "attempt_id";
	    public static final String TEST = "test";
	    public static final String CONTENT_TYPE = "content_type";
	    public static final String CONTENT_STATUS = "content_status";
	    public static final String SORT_ORDER = "sort_order";
	    public static final String START_INDEX = "start_index";
	    public static final String END_INDEX = "end_index";
	    public static final String INDEX = "index";	    
        public static final String LMS_TYPE = "lms_type";
	}
}
