package com.norsanix.android.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norsanix.android.ui.instaHelp.askDoubt.AskDoubtActivity;
import com.norsanix.android.ui.instaHelp.askDoubt.ComposeQuestionActivity;
import com.norsanix.android.ui.instaHelp.gradeInfo.GradeInfoActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A call fails for want of network: the lost-internet screen shows, and leaves by itself when the network is back. */
@RunWith(RobolectricTestRunner.class)
public class LostInternetTest {

    @Test
    public void lostInternetScreenUntilNetworkReturns() {
        StandIns servers = StandIns.get();
        Device device = new Device();
        Users.signIn(device, Users.account(servers, "STUDENT", "Zoya"));
        device.pickDrawerItem(R.id.nav_insta_help);
        device.waitFor(AskDoubtActivity.class, 10000);
        // The doubt box is clicked only once it is shown.
        device.runUntil(() -> device.current().findViewById(R.id.view_doubt_box).isShown(), 10000);
        device.click(R.id.view_doubt_box);
        device.waitFor(ComposeQuestionActivity.class, 10000);
        device.type(R.id.et_doubt, "Why is the sky blue?");

        // Offline is set just before the submit, so only that call fails.
        servers.rest.offline = true;
        device.click(R.id.btn_submit);
        assertNotNull(device.waitFor(LostInternetActivity.class, 20000));

        servers.rest.offline = false;
        // Robolectric reports the network state from its shadow, so a connected Wi-Fi network is
        // set there before the change is broadcast.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sent after the shadow update, so anything that reads the network on this broadcast sees
        // it connected.
        device.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Landing on GradeInfoActivity shows the app went on past the lost-internet screen.
        assertNotNull(device.waitFor(GradeInfoActivity.class, 15000));
    }
}
