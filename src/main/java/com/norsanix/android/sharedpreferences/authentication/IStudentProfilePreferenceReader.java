package com.norsanix.android.sharedpreferences.authentication;

import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;

public interface IStudentProfilePreferenceReader extends IUserProfilePreferenceReader {
    /**
     * @return the stored grade info, or null when none is stored
     */
    GradeInfo getGradeInfo();
}
