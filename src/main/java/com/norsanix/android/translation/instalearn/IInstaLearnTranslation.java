package com.norsanix.android.translation.instalearn;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the insta-help and insta-learn screens' request intents into InstaLearnManager calls.
 */
public interface IInstaLearnTranslation {

    void init(Context context);

    void getInstaHelps(Intent intent);

    void acceptDoubt(Intent intent);

    void markDoubtResolved(Intent intent);

    void getInstaSessions(Intent intent);

    void rejectSession(Intent intent);

    void clearInstaSessionsNotification(Intent intent);
}
