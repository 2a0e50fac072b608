/*
 * Walks a test's detail and instruction screens, then the help video in both of its error cases.
 * The detail screen must show the title, duration, summed marks and question count, and all four
 * instruction pages are paged through. A first video tap with no player installed shows the
 * SERVICE_MISSING dialog. After a YouTube activity is registered with the package manager, a
 * second tap sends a VIEW intent, and a NETWORK_ERROR result brings a toast while the student
 * stays on the instructions.
 */
package com.norsanix.android.ui.content;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: a student reads a test's details and its four instruction pages and watches the help video
 * (the phone's YouTube player); without the player, or when it fails, the student is told why.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpVideoTest {

    @Test
    public void studentReadsDetailsAndInstructionsAndWatchesHelpVideo() {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Algebra quiz", "TEST", student);
        servers.content.addQuestion(test, "Solve 2x = 4", "TEXT").positive = 4;
        servers.content.addQuestion(test, "Solve x + 1 = 3", "TEXT").positive = 6;
        // 5,400,000 ms is 90 minutes, which the detail screen must show as "01:30 Hours".
        test.duration = 5400000L;

        Device device = ContentFlows.openTest(servers, student, "Algebra quiz");
        List<String> details = device.visibleTexts();
        // "10.0" is the sum of the positive marks, 4 + 6; "2" is the number of questions.
        assertTrue(details.toString(), details.containsAll(List.of("Algebra quiz", "01:30 Hours", "10.0", "2")));
        device.click(R.id.button_start_test);
        assertNotNull(device.waitFor(TestInstructionActivity.class, 10000));
        // Three clicks move from page 1 to page 4, the last page, where the finish button is
        // shown.
        for (int page = 1; page < 4; page++) {
            device.click(R.id.test_instruction_next);
        }
        assertTrue(device.visibleTexts().contains(device.current().getString(R.string.testInstruction4)));
        assertTrue(device.current().findViewById(R.id.test_instruction_finish).isShown());

        device.click(R.id.test_video_thumbnail); // no YouTube app on the phone yet
        assertTrue(device.dialogTexts().toString(), device.dialogTexts().contains("YouTube: SERVICE_MISSING"));
        // Dismisses the error dialog so that it does not cover the screen for the second tap.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // the student installs the YouTube app, which plays video links
        ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity has to be known to the package manager before an intent filter can be
        // attached to it.
        packages.addActivityIfNotPresent(player);
        IntentFilter videos = new IntentFilter(Intent.ACTION_VIEW);
        videos.addCategory(Intent.CATEGORY_DEFAULT);
        videos.addDataScheme("https");
        videos.addDataAuthority("www.youtube.com", null);
        packages.addIntentFilterForActivity(player, videos);

        device.click(R.id.test_video_thumbnail);
        Intent video = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The "v" query parameter carries the video id that the app links to.
        assertEquals("UV6xBRTsewM", video.getData().getQueryParameter("v"));
        // RESULT_CANCELED with an initialization_result extra plays a player that failed to start;
        // that reason is formatted into error_player.
        device.answer(video, Activity.RESULT_CANCELED, new Intent().putExtra("initialization_result", "NETWORK_ERROR"));
        assertEquals(device.current().getString(R.string.error_player, "NETWORK_ERROR"), ShadowToast.getTextOfLatestToast());
        assertTrue(device.current() instanceof TestInstructionActivity);
    }
}
