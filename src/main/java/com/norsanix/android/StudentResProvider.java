/*
 * Supplies the student app's error, hint and loading texts by looking each one up as a string
 * resource through the inherited getString.
 */
package com.norsanix.android;

import android.content.Context;

import com.norsanix.student.R;

public class StudentResProvider extends AndroidResProviderCommon implements IStudentResProvider {

	/**
	 * The context goes to the common base class, which resolves the resource ids.
	 */
	public StudentResProvider(Context context) {
		super(context);
	}

	@Override
	public String getChooseGradeError() {
		return getString(R.string.error_choose_grade);
	}

	@Override
	public String getChooseSubjectError() {
		return getString(R.string.error_choose_subject);
	}

	/**
	 * Each getter does a fresh resource lookup on every call; nothing is cached in this class.
	 */
	public String getQuestionEmptyError() {
		return getString(R.string.error_question_empty);
	}

	public String getAskDoubtPrompt() {
		return getString(R.string.hint_ask_doubt_prompt);
	}

	public String getPostingDoubtMessage() {
		return getString(R.string.loading_posting_doubt);
	}

	@Override
	public String getContactVerificationError() {
		return getString(R.string.error_contact_verification);
	}

	@Override
	public String getVerifyContactMessage() {
		return getString(R.string.loading_verify_contact);
	}

	@Override
	public String getFetchGradeInfoError() {
		return getString(R.string.error_fetch_gradeinfo_failed);
	}

	@Override
	public String getGradeInfoMessage() {
		return getString(R.string.loading_grade_info);
	}

	@Override
	public String getResendCodeMessage() {
		return getString(R.string.loading_resend_code);
	}


}
