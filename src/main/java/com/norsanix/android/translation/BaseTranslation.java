/*
 * Copies a business-layer AppConfig into an AppConfigParcel for subclasses to use.
 * translateAppConfig builds three objects. The top-level parcel holds the feedback flag, a
 * FeatureConfigParcel holds the feature switches and help video values, and an AppUpdateParcel
 * holds the update message and flags. It then nests the latter two inside the first.
 */
package com.norsanix.android.translation;

import com.norsanix.android.parcels.authentication.AppConfigParcel;
import com.norsanix.android.parcels.authentication.AppUpdateParcel;
import com.norsanix.android.parcels.authentication.FeatureConfigParcel;
import com.norsanix.interfaces.business.authentication.events.AppConfig;

public abstract class BaseTranslation {

    protected AppConfigParcel translateAppConfig(AppConfig appConfig) {
        AppConfigParcel appConfigParcel = new AppConfigParcel();
        appConfigParcel.setFeedbackPending(appConfig.isFeedbackPending());
        FeatureConfigParcel featureConfigParcel = new FeatureConfigParcel();
        featureConfigParcel.setSession(appConfig.isSessionEnabled());
        featureConfigParcel.setVerifyContact(appConfig.isVerifyContact());
        featureConfigParcel.setEnableAskDoubt(appConfig.isEnableAskDoubt());
        // Names differ between the two types here: isEnableCmds feeds setCmds, and the student and
        // teacher help video getters map to setters with their words in another order.
        featureConfigParcel.setCmds(appConfig.isEnableCmds());
        featureConfigParcel.setStudentCmdsHelpVideo(appConfig.getCmdsStudentHelpVideo());
        featureConfigParcel.setTeacherCmdsHelpVideo(appConfig.getCmdsTeacherHelpVideo());
        appConfigParcel.setFeatureConfigParcel(featureConfigParcel);

        AppUpdateParcel appUpdateParcel = new AppUpdateParcel();
        appUpdateParcel.setMessage(appConfig.getMessage());
        appUpdateParcel.setShouldForceUpdate(appConfig.isForceUpgrade());
        appUpdateParcel.setUpdateAvailable(appConfig.isUpdateAvailable());
        appConfigParcel.setAppUpdateParcel(appUpdateParcel);
        return appConfigParcel;
    }
}
