package com.norsanix.android;

/**
 * The student app's texts on top of the common ones.
 */
public interface IStudentResProvider extends IResProviderCommon {
    String getChooseGradeError();

    String getChooseSubjectError();

    String getContactVerificationError();

    String getVerifyContactMessage();

    String getFetchGradeInfoError();

    String getGradeInfoMessage();

    String getResendCodeMessage();
}
