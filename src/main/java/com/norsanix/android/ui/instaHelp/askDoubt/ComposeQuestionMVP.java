/*
 * Declares the compose-question contract: the view exposes text and attachment streams and takes
 * display, navigation and finish calls. ComposeQuestionActivity implements View, and the images
 * the user picks arrive through attachmentSelections.
 */
package com.norsanix.android.ui.instaHelp.askDoubt;

import com.norsanix.android.ui.base.ContextWrapperView;
import com.norsanix.android.ui.common.multipleimageselect.Image;

import rx.Observable;

public final class ComposeQuestionMVP {

    public interface UserActionObserver {

        Observable<CharSequence> doubtTextChanges();

        Observable<Image> attachmentSelections();

    }

    public interface View extends ContextWrapperView, UserActionObserver {

        void showNextButton(boolean show);

        void finish(QuestionViewModel model);

        void navigateToAddAttachment();

        void navigateToTakePic();

        void navigateToDoodle();

        void setImageAttachment(Image imageAttchment);

        void showClosePrompt();

        void navigateToAnnotatePicture(Image image);

        void navigateToPicFullView();
    }
}
