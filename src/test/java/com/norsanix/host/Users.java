package com.norsanix.host;

import com.norsanix.android.ui.LoginActivity;
import com.norsanix.android.ui.MainActivity;
import com.norsanix.android.ui.chat.ChatMainActivity;
import com.norsanix.android.ui.signup.SignupActivity;
import com.norsanix.standin.RestStandIn;
import com.norsanix.standin.StandIns;
import com.norsanix.student.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** Accounts on the REST stand-in, and signing in to them from the program's start. */
public final class Users {

    private Users() {
    }

    /** A new verified account with the role (STUDENT or TEACHER) on the stand-in server. */
    public static RestStandIn.Account account(StandIns servers, String role, String firstName) {
        RestStandIn.Account account = new RestStandIn.Account();
        account.userId = servers.rest.ids.incrementAndGet();
        account.email = firstName.toLowerCase() + account.userId + "@example.com";
        account.password = "secret123";
        account.firstName = firstName;
        account.lastName = "Tester";
        account.role = role;
        account.grade = "8";
        account.contactNumber = "9876543210";
        account.phoneCode = "+91";
        account.isEmailVerified = true;
        account.isContactNumberVerified = true;
        account.creationTime = System.currentTimeMillis();
        servers.rest.accounts.put(account.userId, account);
        return account;
    }

    /**
     * Starts the program and logs in with email and password, as a user would; returns on the home screen once the
     * phone's push registration has reached the server.
     */
    public static ChatMainActivity signIn(Device device, RestStandIn.Account account) {
        device.launch(MainActivity.class);
        device.waitFor(SignupActivity.class, 20000);
        device.click(R.id.btn_signin);
        device.waitFor(LoginActivity.class, 10000);
        device.type(R.id.et_email, account.email);
        device.type(R.id.et_pswd, account.password);
        device.click(R.id.btn_login);
        ChatMainActivity home = device.waitFor(ChatMainActivity.class, 20000);
        device.runUntil(() -> StandIns.get().rest.start.pushRegistrations.containsKey(account.userId), 20000);
        return home;
    }

    /** The user's other client (a teacher's app, another device) calls the REST stand-in, which must answer 200. */
    public static void call(StandIns servers, RestStandIn.Account who, String method, String path, String json)
            throws Exception {
        Request request = new Request.Builder().url(servers.rest.baseUrl() + path)
                .header("X-Ved-Token", servers.rest.issueToken(who))
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build();
        assertEquals(200, new OkHttpClient().newCall(request).execute().code());
    }

    /** The user's other app (a teacher's) connects to the presence server, its socket as SocketHandler opens it. */
    @SuppressWarnings("unchecked")
    public static Socket onPresence(StandIns servers, RestStandIn.Account who) throws Exception {
        String token = servers.rest.issueToken(who);
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket("http://" + System.getProperty("norsanix.chat.authority") + "?userId=" + who.userId, options);
        socket.io().on(Manager.EVENT_TRANSPORT, args -> ((Transport) args[0]).on(Transport.EVENT_REQUEST_HEADERS, headers ->
                ((Map<String, List<String>>) headers[0]).put("X-Ved-Token", Collections.singletonList(token))));
        socket.connect();
        return socket;
    }
}
