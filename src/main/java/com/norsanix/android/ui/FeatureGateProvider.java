/*
 * Reports the user's role and whether contact verification should be shown.
 */
package com.norsanix.android.ui;

public interface FeatureGateProvider {

    boolean isTeacher();

    boolean isStudent();

    boolean shouldShowVerifyContact();
}
