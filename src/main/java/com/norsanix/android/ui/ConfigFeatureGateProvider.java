/*
 * Answers role checks from the global UserRole value and feature checks from the
 * FeatureConfigParcel given at construction.
 */
package com.norsanix.android.ui;

import com.norsanix.Utilities.UserRole;
import com.norsanix.android.parcels.authentication.FeatureConfigParcel;

public class ConfigFeatureGateProvider implements FeatureGateProvider {
    FeatureConfigParcel featureConfig;

    public ConfigFeatureGateProvider(FeatureConfigParcel featureConfig) {
        this.featureConfig = featureConfig;
    }

    @Override
    public boolean isTeacher() {
        // Exact, case-sensitive match, unlike isStudent, so "teacher" returns false here.
        return UserRole.getRole().equals("TEACHER");
    }

    @Override
    public boolean isStudent() {
        return UserRole.getRole().equalsIgnoreCase("STUDENT");
    }

    @Override
    public boolean shouldShowVerifyContact() {
        // Reads the stored parcel, so a null parcel passed to the constructor makes this throw.
        return this.featureConfig.shouldShowVerifyContactPostSignup();
    }
}
