/*
 * Adds storing the student's grade info to the general profile writer.
 */
package com.norsanix.android.sharedpreferences.authentication;

import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;

public interface IStudentProfilePreferenceWriter extends IUserProfilePrefernceWriter {
    void writeGradeInfo(GradeInfo gradeInfo);
}
