package com.norsanix.android.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Facebook log-in on the log-in screen. The test plays Facebook: its log-in screen hands back an access token (the result
 * FacebookActivity gives), and its Graph API answers the "me" profile request the app makes with that token. From the
 * token on, the app's own code sends SOCIAL_LOGIN -> user/appsociallogin and, the account existing, goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Test
    public void facebookTokenSignsIn() throws Exception {
        StandIns servers = StandIns.get();
        RestStandIn.Account student = Users.account(servers, "STUDENT", "Farah");
        servers.rest.start.registerSocialIdentity("fb-token-farah", student.email, "Farah", "Tester");
        facebookGraph("fb-token-farah", "{\"id\":\"10001\",\"name\":\"Farah Tester\",\"email\":\""
                + student.email + "\",\"gender\":\"female\"}");
        Device device = new Device();
        device.outsideScreens.add("com.facebook.FacebookActivity");
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);
        device.click(R.id.btn_signin);
        device.waitFor(LoginActivity.class, 10000);

        device.click(R.id.btn_facebook_login);
        Intent facebookLogin = device.outside.get(0);
        device.answer(facebookLogin, Activity.RESULT_OK, facebookAnswer(facebookLogin, "fb-token-farah", "10001"));
        assertNotNull(device.waitFor(ChatMainActivity.class, 20000));
        assertTrue(servers.rest.log.contains("POST user/appsociallogin"));
    }

    /** What Facebook's log-in screen hands back: the log-in request it was given, now with the user's access token. */
    static Intent facebookAnswer(Intent facebookLogin, String token, String userId) throws Exception {
        Parcelable request = facebookLogin.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, "0", userId, Arrays.asList("public_profile", "email"), null,
                AccessTokenSource.WEB_VIEW, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
    }

    /**
     * Facebook's Graph API as far as the app uses it: https://graph.facebook.com is routed (in this test's JVM only) to a
     * local server that answers "me" for the one token it knows; this phone reaches no other https host.
     */
    static void facebookGraph(String token, String profile) throws IOException {
        MockWebServer graph = new MockWebServer();
        graph.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = HttpUrl.parse("http://x" + request.getPath());
                if (url.encodedPath().endsWith("/me") && token.equals(url.queryParameter("access_token"))) {
                    return new MockResponse().setBody(profile);
                }
                return new MockResponse().setResponseCode(400)
                        .setBody("{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
            }
        });
        graph.start();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"graph.facebook.com".equals(url.getHost())) {
                    throw new UnknownHostException(url.getHost());
                }
                return new HttpURLConnection(url) {
                    // as Android's connection: a chunked streaming mode set on a GET is ignored (the JDK's would fail)
                    private HttpURLConnection local;

                    @Override
                    public void connect() throws IOException {
                        if (local == null) {
                            local = (HttpURLConnection) graph.url(url.getFile()).url().openConnection();
                            local.setRequestMethod(method);
                        }
                        connected = true;
                    }

                    @Override
                    public int getResponseCode() throws IOException {
                        connect();
                        return local.getResponseCode();
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        connect();
                        return local.getInputStream();
                    }

                    @Override
                    public InputStream getErrorStream() {
                        return local == null ? null : local.getErrorStream();
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }
}
