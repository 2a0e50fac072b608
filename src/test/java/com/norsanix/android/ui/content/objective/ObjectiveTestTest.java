package com.norsanix.android.ui.content.objective;

import android.webkit.WebView;
import android.widget.AbsSpinner;

import com.norsanix.android.ui.content.ContentFlows;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.ContentEndpoints;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Job: a student takes an objective test on the question page (the page's script plays its part through
 * the quesJSInterface bridge): picks an option, picks and clears another, ends the test; only the
 * answered question is submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObjectiveTestTest.DeviceSpinner.class)
public class ObjectiveTestTest {

    /**
     * A spinner as on the phone: setSelection(int) tells the listener later, through layout, and only when
     * the selection changes. (Robolectric's shadow calls the listener at once on every call, which makes
     * the screen's two mirrored category spinners call each other without end.)
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        @RealObject
        AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            reflector(Real.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Real {
            @Direct
            void setSelection(int position);
        }
    }

    @Test
    public void studentAnswersClearsAndEndsObjectiveTest() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account teacher = Users.account(servers, "TEACHER", "Tara");
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Asha");
        ContentEndpoints.Content test = servers.content.share(teacher, "Quick quiz", "TEST", student);
        test.contentInfoType = "OBJECTIVE";
        ContentEndpoints.Question q1 = servers.content.addQuestion(test, "2 + 2 = ?", "SCQ", "3", "4", "5");
        servers.content.addQuestion(test, "Capital of France?", "SCQ", "Paris", "Rome");

        Device device = ContentFlows.startTest(servers, student, "Quick quiz");
        ObjectiveTestActivity screen = (ObjectiveTestActivity) device.current();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/single_question_view.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(device.runUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:drawQuestion('ATTEMPT',")
                && shadowOf(page).getLastLoadedUrl().contains("2 + 2"), 10000));
        Object bridge = shadowOf(page).getJavascriptInterface("quesJSInterface");
        bridge.getClass().getMethod("optionSelected", String.class).invoke(bridge, "B");
        device.step();

        device.click(R.id.next_button);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("Capital of France?"));
        bridge.getClass().getMethod("optionSelected", String.class).invoke(bridge, "A");
        device.step();
        device.click(R.id.reset_button);
        assertTrue(device.runUntil(() -> "javascript:clearAnswerSelected()".equals(shadowOf(page).getLastLoadedUrl()), 10000));

        device.click(R.id.next_button); // on the last question it opens the question grid, with "end test"
        device.click(R.id.end_test_button);
        device.clickText(screen.getString(R.string.dialog_button_yes));
        ContentEndpoints.Attempt attempt = servers.content.attemptOf(test.id, student.userId);
        assertTrue(device.runUntil(() -> attempt.endedAt != null, 20000));
        assertEquals(Collections.singletonMap(q1.id, Collections.singletonList("2")), attempt.answers);
    }
}
