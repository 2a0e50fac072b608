package com.norsanix.android.ui.content;

import android.support.v4.view.ViewPager;

import com.norsanix.android.sharedpreferences.authentication.UserProfilePreferenceWriter;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.host.Device;
import com.norsanix.interfaces.business.authentication.events.UserProfile;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

/** The way into the tests screens, as a user goes: sign in, Tests in the drawer, tap the test. */
public final class ContentFlows {

    private ContentFlows() {
    }

    /** Signs in, opens Tests and taps the test with the title (on the first tab); returns the phone on its detail screen. */
    public static Device openTest(StandIns servers, RestStandIn.Account user, String title) {
        return openTest(servers, user, title, 0);
    }

    /** As above, from the tab (0 unattempted, 1 attempted, 2 evaluated, 3 expired). */
    public static Device openTest(StandIns servers, RestStandIn.Account user, String title, int tab) {
        Device device = new Device();
        signIn(servers, device, user);
        device.pickDrawerItem(R.id.nav_tests);
        ((ViewPager) device.waitFor(TestsActivity.class, 10000).findViewById(R.id.pager)).setCurrentItem(tab);
        if (!device.runUntil(() -> device.visibleTexts().contains(title), 20000)) {
            throw new AssertionError("No " + title + " in " + device.visibleTexts());
        }
        device.clickText(title);
        device.waitFor(CmdsTestDetailActivity.class, 10000);
        return device;
    }

    /**
     * Students log in with email. A teacher can't (LoginActivity logs in with the app's STUDENT role, and
     * AuthenticationEngineHandler refuses a TEACHER reply), so a teacher is a returning user: the phone
     * keeps the profile and token of an earlier sign-in, and the program starts on the home screen.
     */
    public static void signIn(StandIns servers, Device device, RestStandIn.Account user) {
        if (!"TEACHER".equals(user.role)) {
            Users.signIn(device, user);
            return;
        }
        UserProfile profile = new UserProfile();
        profile.setUserId(user.userId);
        profile.setEmail(user.email);
        profile.setFirstName(user.firstName);
        profile.setLastName(user.lastName);
        profile.setRole(user.role);
        profile.setAuthToken(servers.rest.issueToken(user));
        profile.setLoginType("EMAIL");
        UserProfilePreferenceWriter.getInstance().writeUserProfile(profile);
        device.launch(MainActivity.class);
        device.waitFor(ChatMainActivity.class, 20000);
    }

    /** As openTest, then starts the test past its instructions; returns the phone on the test-taking screen (subjective or objective). */
    public static Device startTest(StandIns servers, RestStandIn.Account user, String title) {
        Device device = openTest(servers, user, title);
        device.click(R.id.button_start_test);
        device.waitFor(TestInstructionActivity.class, 10000);
        device.click(R.id.test_instruction_skip);
        device.runUntil(() -> !(device.current() instanceof TestInstructionActivity)
                && !(device.current() instanceof CmdsTestDetailActivity) && !(device.current() instanceof TestsActivity), 20000);
        return device;
    }
}
