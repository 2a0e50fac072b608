/*
 * Static conversions between server responses, stored user records and UI view models. Building
 * the session header collects both call participants as SessionMemberViewModel entries and picks
 * the teacher among them. The user conversions copy matching fields into UserDetails or
 * UserParcel, each filling a different subset and fixing some flags to constants. The doubt
 * conversions map PostDoubtResponse objects to QuestionViewModel entries, with grade info and an
 * optional attachment and assignee. Each method builds new objects and keeps no state between
 * calls.
 */
package com.norsanix.android.ui.session;

import com.norsanix.Utilities.UserRole;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.engine.rest.authentication.SignupResponse;
import com.norsanix.android.engine.rest.authentication.UserDataSocial;
import com.norsanix.android.engine.rest.authentication.user.User;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.instaHelp.askDoubt.QuestionViewModel;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfo;
import com.norsanix.engine.rest.instaHelp.PostDoubtResponse;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.interfaces.business.notification.AskDoubtNotificationPayload;
import com.norsanix.interfaces.engine.authentication.events.UserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTranslator {

    private static final String TAG = DataTranslator.class.getSimpleName();

    /**
     * Returns the first member in list order whose role equals "teacher" ignoring case; if no
     * member matches, it throws NullPointerException, and a null role met before a match also
     * throws.
     */
    private static SessionMemberViewModel findTeacher(List<SessionMemberViewModel> sessionMemberViewModels) {
        for (SessionMemberViewModel sessionMemberViewModel : sessionMemberViewModels) {
            if (sessionMemberViewModel.getRole().equalsIgnoreCase("teacher")) {
                return sessionMemberViewModel;
            }
        }

        throw new NullPointerException("Student attendee object not present");
    }

    public static ConnectHeaderPanelViewModel createConnectHeaderPanelViewModel(SessionParcel sessionDetails, UserParcel studentParcel) {
        ConnectHeaderPanelViewModel.Builder connectHeaderPanelViewModelBuilder = new ConnectHeaderPanelViewModel.Builder();

        String subject = sessionDetails.getSubject();
        String topic = sessionDetails.getTitle();
        long startTime = sessionDetails.getStartTime();

        // The session participant is added first and the current user second, so findTeacher picks
        // the participant when both have the teacher role.
        List<SessionMemberViewModel> sessionMemberViewModels = new ArrayList<>();

        // Parse session participant
        SessionMemberViewModel.Builder sessionMemberViewModelBuilder = new SessionMemberViewModel.Builder();
        {
            String role = sessionDetails.getParticipantRole();

            String name = sessionDetails.getParticipantName();

            String photoUrl = sessionDetails.getParticipantProfilePicUrl();

            sessionMemberViewModelBuilder
                    .setName(name)
                    .setRole(role)
                    .setProfilePicUrl(photoUrl);

            sessionMemberViewModels.add(sessionMemberViewModelBuilder.build());
        }

        // Parse current user
        {
            // The current user's role comes from UserRole, not from the student parcel.
            String role = UserRole.getRole();

            // The format joins first and last name with one space, and a null part prints as
            // "null".
            String name = String.format(Locale.US, "%s %s", studentParcel.getFirstName(), studentParcel.getLastName());

            String photoUrl = studentParcel.getProfilePicUrl();

            sessionMemberViewModelBuilder
                    .setRemote(false)
                    .setName(name)
                    .setRole(role)
                    .setProfilePicUrl(photoUrl);

            sessionMemberViewModels.add(sessionMemberViewModelBuilder.build());
        }

        // Only the teacher goes into the header, so the build throws unless the participant or the
        // current user has the teacher role.
        connectHeaderPanelViewModelBuilder
                .setSubject(subject)
                .setTopic(topic)
                .setSessionMemberViewModel(findTeacher(sessionMemberViewModels))
                .setStartTime(startTime);

        return connectHeaderPanelViewModelBuilder.build();
    }

    /**
     * Required keys use get* and throw JSONException when absent or of the wrong type, ending the
     * parse; contactNumber and phoneCode use optString and fall back to an empty string.
     */
    public static UserDetails parseUserDetailsFromJson(JSONObject jsonObject) throws JSONException {
        Log.vf(TAG, "::parseLoginResponse:: jsonObject = [" + jsonObject + "]");
        UserDetails userDetails = new UserDetails();

        userDetails.setUserId(jsonObject.getLong("userId"));
        userDetails.setEmail(jsonObject.getString("email"));
        userDetails.setFirstName(jsonObject.getString("firstName"));
        userDetails.setLastName(jsonObject.getString("lastName"));
        userDetails.setRole(jsonObject.getString("role"));

        // The applied-coupon flag is fixed to true whatever the JSON says, as in the social
        // conversion; the signup conversion sets it false.
        userDetails.setAppliedCoupon(true);
        userDetails.setIsEmailVerified(jsonObject.getBoolean("isEmailVerified"));
        userDetails.setIsContactNumberVerified(jsonObject.getBoolean("isContactNumberVerified"));
        userDetails.setContactNumber(jsonObject.optString("contactNumber"));
        userDetails.setPhoneCode(jsonObject.optString("phoneCode"));
        // A missing profilePicUrl is only logged, so the picture stays unset instead of failing
        // the whole parse.
        try {
            userDetails.setProfilePicUrl(jsonObject.getString("profilePicUrl"));
        } catch (JSONException e) {
            Log.d(TAG, "profile url not found");
        }
        return userDetails;
    }

    /**
     * Unlike the JSON parse, this also copies the auth token, and it leaves contact number and
     * phone code unset.
     */
    public static UserDetails toUserDetailsFromSocial(UserDataSocial userDataSocial) {
        Log.vf(TAG, "::parseLoginResponse:: userDataSocial = [" + userDataSocial + "]");

        UserDetails userDetails = new UserDetails();
        userDetails.setUserId(userDataSocial.getUserId());
        userDetails.setEmail(userDataSocial.getEmail());
        userDetails.setFirstName(userDataSocial.getFirstName());
        userDetails.setLastName(userDataSocial.getLastName());
        userDetails.setRole(userDataSocial.getRole());
        userDetails.setAuthToken(userDataSocial.getAuthToken());

        userDetails.setAppliedCoupon(true);
        userDetails.setIsEmailVerified(userDataSocial.getIsEmailVerified());
        userDetails.setIsContactNumberVerified(userDataSocial.getIsContactNumberVerified());
        userDetails.setProfilePicUrl(userDataSocial.getProfilePicUrl());

        return userDetails;
    }

    /**
     * Copies identity and contact fields only; verification flags and picture stay at UserParcel's
     * defaults.
     */
    public static UserParcel toUserParcel(SignupResponse signupResponse) {
        Log.vf(TAG, "::translate:: res = [" + signupResponse + "]");
        UserParcel user = new UserParcel();
        user.setEmail(signupResponse.getEmail());
        user.setFirstName(signupResponse.getFirstName());
        user.setLastName(signupResponse.getLastName());
        user.setRole(signupResponse.getRole());
        user.setUserId(signupResponse.getUserId());
        user.setContactNumber(signupResponse.getContactNumber());
        user.setPhoneCode(signupResponse.getPhoneCode());

        return user;
    }

    /**
     * A new signup is marked unverified, with no coupon and no picture, whatever the response
     * holds.
     */
    public static UserDetails toUserDetailsFromSignup(SignupResponse signupResponse) {

        Log.vf(TAG, "::translateToUserDetails:: response = [" + signupResponse + "]");

        UserDetails userDetails = new UserDetails();
        userDetails.setUserId(signupResponse.getUserId());
        userDetails.setEmail(signupResponse.getEmail());
        userDetails.setFirstName(signupResponse.getFirstName());
        userDetails.setLastName(signupResponse.getLastName());
        userDetails.setRole(signupResponse.getRole());

        userDetails.setAppliedCoupon(false);
        userDetails.setIsEmailVerified(false);
        userDetails.setIsContactNumberVerified(false);
        userDetails.setProfilePicUrl(null);
        userDetails.setPhoneCode(signupResponse.getPhoneCode());
        userDetails.setContactNumber(signupResponse.getContactNumber());

        return userDetails;
    }

    /**
     * Converts in input order and returns a read-only list; an empty input gives an empty list.
     */
    public static List<QuestionViewModel> toQuestionViewModels(List<PostDoubtResponse> postDoubtResponses) {
        List<QuestionViewModel> viewModels = new ArrayList<>();
        for (PostDoubtResponse doubtResponse : postDoubtResponses) {
            viewModels.add(toQuestionViewModel(doubtResponse));
        }
        return Collections.unmodifiableList(viewModels);
    }

    public static QuestionViewModel toQuestionViewModel(PostDoubtResponse postDoubtResponse) {
        QuestionViewModel.Builder viewModelBuilder = new QuestionViewModel.Builder();
        // Only the first attachment URL becomes the view model's image; later ones are ignored,
        // and a null or empty list sets no attachment.
        if (postDoubtResponse.getAttachments() != null && postDoubtResponse.getAttachments().size() > 0) {
            viewModelBuilder.setAttachment(new Image.Builder().setRemoteUrl(postDoubtResponse.getAttachments().get(0)).build());
        }
        // getSubject() supplies both the subject name and the board id, so it must be non-null;
        // the grade becomes its string form, so an int 7 becomes "7".
        viewModelBuilder
                .setQuestion(postDoubtResponse.getDoubtText())
                .setGradeInfo(new GradeInfo.Builder()
                        .setSubject(postDoubtResponse.getSubject().getName())
                        .setGrade(String.valueOf(postDoubtResponse.getGrade()))
                        .setBoardId(postDoubtResponse.getSubject().getId())
                .build())
                .setStatus(postDoubtResponse.getStatus());
        // The assignee is optional; without one the builder's assignedTo is left unset.
        if (postDoubtResponse.getAssignedToUser() != null) {
            viewModelBuilder.setAssignedTo(toUserParcelFromUser(postDoubtResponse.getAssignedToUser()));
        }
        return viewModelBuilder.build();
    }

    /**
     * Role and phone code are not copied, unlike toUserParcel, which copies both from a signup
     * response.
     */
    public static UserParcel toUserParcelFromUser(User user) {
        UserParcel userParcel = new UserParcel();

        userParcel.setFirstName(user.getFirstName());
        userParcel.setLastName(user.getLastName());
        userParcel.setEmail(user.getEmail());
        userParcel.setIsContactNumberVerified(user.getContactNumberVerified());
        userParcel.setIsEmailVerified(user.getEmailVerified());
        userParcel.setContactNumber(user.getContactNumber());
        userParcel.setUserId(user.getUserId());
        userParcel.setProfilePicUrl(user.getProfilePicUrl());

        return userParcel;
    }

    /**
     * Sets the same fields as the JSON parse except the applied-coupon flag, which stays at the
     * UserDetails default.
     */
    public static UserDetails toUserDetailsFromProfile(UserProfile userProfile) {
        Log.vf(TAG, "::translate:: userProfile = [" + userProfile + "]");

        UserDetails userDetails = new UserDetails();
        userDetails.setUserId(userProfile.getUserId());
        userDetails.setEmail(userProfile.getEmail());
        userDetails.setFirstName(userProfile.getFirstName());
        userDetails.setLastName(userProfile.getLastName());
        userDetails.setRole(userProfile.getRole());
        userDetails.setIsEmailVerified(userProfile.getIsEmailVerified());
        userDetails.setIsContactNumberVerified(userProfile.getIsContactNumberVerified());
        userDetails.setProfilePicUrl(userProfile.getProfilePicUrl());
        userDetails.setPhoneCode(userProfile.getPhoneCode());
        userDetails.setContactNumber(userProfile.getContactNumber());

        return userDetails;
    }

    /**
     * Builds a parcel for the teacher from the notification's fields: id, names and picture;
     * email, contact and verification fields stay at their defaults.
     */
    public static UserParcel toUserParcelFromPayload(AskDoubtNotificationPayload askDoubtNotificationPayload) {
        UserParcel userParcel = new UserParcel();

        userParcel.setUserId(askDoubtNotificationPayload.teacherId);
        userParcel.setFirstName(askDoubtNotificationPayload.teacherFirstName);
        userParcel.setLastName(askDoubtNotificationPayload.teacherLastName);
        userParcel.setProfilePicUrl(askDoubtNotificationPayload.teacherPicUrl);

        return userParcel;
    }
}
