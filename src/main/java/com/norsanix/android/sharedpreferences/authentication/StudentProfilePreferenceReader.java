/*
 * Extends the profile reader with grade info. The grade info comes from the same preferences file,
 * through the inherited getPreferences. The class keeps its own singleton beside the parent's.
 */
package com.norsanix.android.sharedpreferences.authentication;

import com.norsanix.android.sharedpreferences.ObfuscatedSharedPreferences;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;

/**
 * The profile reader plus the student's grade info, stored in the same file by
 * StudentProfilePreferenceWriter.
 */
public class StudentProfilePreferenceReader extends UserProfilePreferenceReader implements IStudentProfilePreferenceReader {
    /**
     * This field is separate from the parent's instance field.
     * UserProfilePreferenceReader.getInstance() therefore still returns a plain reader without
     * getGradeInfo, so callers that want grade info must use getStudentInstance.
     */
    private static StudentProfilePreferenceReader studentInstance = new StudentProfilePreferenceReader();

    public static StudentProfilePreferenceReader getStudentInstance() {
        return studentInstance;
    }

    @Override
    public GradeInfo getGradeInfo() {
        ObfuscatedSharedPreferences preferences = getPreferences();
        String grade = preferences.getDecryptedString("grade", null);
        String subject = preferences.getDecryptedString("subject", null);
        Long boardId = preferences.getDecryptedLong("boardId", null);
        // Null means none of the three values was ever written. If any one is present, a GradeInfo
        // is built with the missing ones left null. For example, if only grade is stored, subject
        // and boardId come back null.
        if (grade == null && subject == null && boardId == null) {
            return null;
        }
        return new GradeInfo.Builder().setGrade(grade).setSubject(subject).setBoardId(boardId).build();
    }
}
