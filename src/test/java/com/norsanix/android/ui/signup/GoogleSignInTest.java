package com.norsanix.android.ui.signup;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.host.Device;
import com.norsanix.host.Users;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Google sign-in on the log-in screen: the test plays Google's sign-in screen and hands back an account with a server
 * auth code; the app's own code sends it to user/appsociallogin. A code no account has is refused; a known one signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @Test
    public void googleSignInWithServerAuthCode() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Dev");
        servers.rest.start.registerSocialIdentity("google-code-dev", student.email, "Dev", "Tester");
        Device device = new Device();
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);
        device.click(R.id.btn_signin);
        device.waitFor(LoginActivity.class, 10000);

        device.click(R.id.btn_google_login);
        device.answer(device.outside.get(0), Activity.RESULT_OK, googleAnswer("google-code-unknown", "x@example.com"));
        assertTrue(device.runUntil(() -> Device.textsIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("NOT_REGISTERED"), 15000));
        ShadowDialog.getLatestDialog().dismiss();

        device.click(R.id.btn_google_login);
        device.answer(device.outside.get(1), Activity.RESULT_OK, googleAnswer("google-code-dev", student.email));
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        assertTrue(servers.rest.log.contains("POST user/appsociallogin"));
    }

    /** What Google's sign-in screen does on success: it keeps the signed-in account and hands it back with its server auth code. */
    static Intent googleAnswer(String serverAuthCode, String email) throws Exception {
        String json = "{\"id\":\"1\",\"email\":\"" + email + "\",\"displayName\":\"Dev Tester\",\"serverAuthCode\":\""
                + serverAuthCode + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[\"email\"]}";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(json);
        com.google.android.gms.auth.api.signin.internal.Storage.getInstance(RuntimeEnvironment.getApplication())
                .saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
