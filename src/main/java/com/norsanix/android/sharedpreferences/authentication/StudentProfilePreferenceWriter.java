/*
 * Extends the profile writer with a grade-info write. It uses the same file and keys that
 * StudentProfilePreferenceReader.getGradeInfo reads back.
 */
package com.norsanix.android.sharedpreferences.authentication;

import android.content.Context;

import com.norsanix.android.sharedpreferences.ObfuscatedSharedPreferences;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;

/**
 * The profile writer plus the student's grade info, in the profile file (so clearProfile clears
 * it too).
 */
public class StudentProfilePreferenceWriter extends UserProfilePreferenceWriter implements IStudentProfilePreferenceWriter {
    private static StudentProfilePreferenceWriter studentInstance = new StudentProfilePreferenceWriter();

    public static StudentProfilePreferenceWriter getStudentInstance() {
        return studentInstance;
    }

    /**
     * Returns the same object as getStudentInstance, so either name yields the writer that has
     * writeGradeInfo.
     */
    public static StudentProfilePreferenceWriter getInstance() {
        return studentInstance;
    }

    @Override
    public void writeGradeInfo(GradeInfo gradeInfo) {
        // A fresh wrapper is built on each call, using the context field inherited from the
        // superclass. The file name and the keys grade, subject and boardId must match the
        // reader's, or the grade info reads back as null. gradeInfo must not be null, because its
        // getters are called directly.
        ObfuscatedSharedPreferences.Editor editor = new ObfuscatedSharedPreferences(context,
                context.getSharedPreferences("userProfile.preferences", Context.MODE_PRIVATE)).createEditor();
        editor.putEncryptedString("grade", gradeInfo.getGrade());
        editor.putEncryptedString("subject", gradeInfo.getSubject());
        editor.putEncryptedLong("boardId", gradeInfo.getBoardId());
        editor.commit();
    }
}
