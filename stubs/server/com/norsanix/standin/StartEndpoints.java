// Stand-in for the platform REST API: the start and sign-in endpoints (config, accounts, contact
// verification, push registration), with their state in memory. Request and reply shapes follow
// LoginRestInterface, GcmRestInterface and the parsers of their replies in the app.
package com.norsanix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class StartEndpoints {

    /** Server-side app configuration; mobileConfig derives its reply from it and the caller's version. */
    public static class Config {
        public int latestVersionCode = 23;
        public int minSupportedVersionCode = 1;
        public String updateMessage = "A new version of the app is available.";
        public boolean session = true, verifyContact = true, askDoubt = true, cmds = false;
        public String teacherCmdsHelpVideo = "", studentCmdsHelpVideo = "";
        public String supportEmail = null;
        /** rtc_data: the media servers, on this machine (the app's built-in defaults name outside hosts). */
        public JsonObject rtcData = new JsonObject();

        Config() {
            rtcData.addProperty("rtc_ice_server", "stun:127.0.0.1:3478");
            rtcData.addProperty("rtc_turn_server", "turn:127.0.0.1:3478");
            rtcData.addProperty("cybevik_tenant_name", "127.0.0.1");
        }
    }

    public final Config config = new Config();
    /** Users who owe feedback on a finished session (areas add to it). */
    public final Set<Long> feedbackPending = new CopyOnWriteArraySet<>();
    /** Verification code sent to each user's contact number, by userId. */
    public final Map<Long, String> verificationCodes = new ConcurrentHashMap<>();
    /** Text messages sent, by "phoneCode+number": the last one (what SMSReceiver would read). */
    public final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    /** Identities the social sign-in stand-ins vouch for: auth code -> {email, firstName, lastName}. */
    public final Map<String, String[]> socialIdentities = new ConcurrentHashMap<>();
    /** Push registrations by userId: regId -> deviceId. */
    public final Map<Long, Map<String, String>> pushRegistrations = new ConcurrentHashMap<>();
    /** Password reset tokens by email. */
    public final Map<String, String> passwordResets = new ConcurrentHashMap<>();

    public void registerSocialIdentity(String code, String email, String firstName, String lastName) {
        socialIdentities.put(code, new String[]{email, firstName, lastName});
    }

    StartEndpoints(final RestStandIn rest) {
        rest.handle("GET", "mobileConfig", call -> {
            int version = call.query("versionCode") == null ? 0 : Integer.parseInt(call.query("versionCode"));
            JsonObject update = new JsonObject();
            boolean updateAvailable = version < config.latestVersionCode;
            update.addProperty("message", updateAvailable ? config.updateMessage : "");
            update.addProperty("update_available", updateAvailable);
            update.addProperty("should_force_update", version < config.minSupportedVersionCode);
            JsonArray features = new JsonArray();
            features.add(flag("session", config.session));
            features.add(flag("verify_contact", config.verifyContact));
            features.add(flag("ask_doubt", config.askDoubt));
            JsonObject cmds = flag("cmds", config.cmds);
            cmds.addProperty("teacherCmdsHelpVideo", config.teacherCmdsHelpVideo);
            cmds.addProperty("studentCmdsHelpVideo", config.studentCmdsHelpVideo);
            features.add(cmds);
            JsonObject reply = new JsonObject();
            reply.add("app_update", update);
            reply.add("feature_config", features);
            String userId = call.query("userId");
            reply.addProperty("feedback_pending", userId != null && feedbackPending.contains(Long.valueOf(userId)));
            if (config.supportEmail != null) {
                reply.addProperty("support_email", config.supportEmail);
            }
            reply.addProperty("rtc_data", config.rtcData.toString());
            return reply;
        });

        rest.handle("POST", "user/signup", call -> {
            String email = call.str("email");
            if (email == null || email.trim().isEmpty()) {
                return RestStandIn.Reply.error(400, "INVALID_EMAIL", "Email is required");
            }
            if (rest.findByEmail(email) != null) {
                JsonObject exists = new JsonObject();
                exists.addProperty("errorCode", "NOT_LOGGED_IN");
                exists.addProperty("message", "User already exists");
                return exists;
            }
            RestStandIn.Account account = new RestStandIn.Account();
            account.userId = rest.ids.incrementAndGet();
            account.email = email.trim();
            account.password = call.str("password");
            account.firstName = call.str("firstName");
            account.lastName = "";
            account.role = call.str("role");
            account.contactNumber = call.str("contactNumber");
            account.phoneCode = call.str("phoneCode");
            account.gender = call.str("gender");
            account.grade = call.str("studentInfo.grade");
            account.socialSource = call.str("socialSource");
            account.parentRegistration = Boolean.TRUE.toString().equals(call.str("parentRegistration"));
            account.creationTime = System.currentTimeMillis();
            String socialToken = call.str("authToken");
            if (socialToken != null && account.socialSource != null) {
                registerSocialIdentity(socialToken, account.email, account.firstName, account.lastName);
            }
            rest.accounts.put(account.userId, account);
            if (account.contactNumber != null && !account.contactNumber.isEmpty()) {
                sendVerificationCode(rest, account);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("userId", account.userId);
            reply.addProperty("email", account.email);
            reply.addProperty("firstName", account.firstName);
            reply.addProperty("lastName", account.lastName);
            reply.addProperty("role", account.role);
            reply.addProperty("creationTime", account.creationTime);
            reply.addProperty("contactNumber", account.contactNumber);
            reply.addProperty("phoneCode", account.phoneCode);
            return RestStandIn.Reply.ok(reply).header("X-Ved-Token", rest.issueToken(account));
        });

        rest.handle("POST", "user/login", call -> {
            RestStandIn.Account account = rest.findByEmail(call.str("email"));
            if (account == null || account.password == null || !account.password.equals(call.str("password"))) {
                return RestStandIn.Reply.error(400, "INVALID_CREDENTIALS", "Wrong email or password");
            }
            return RestStandIn.Reply.ok(account.toJson()).header("X-Ved-Token", rest.issueToken(account));
        });

        rest.handle("POST", "user/appsociallogin", call -> {
            String[] identity = socialIdentities.get(String.valueOf(call.str("code")));
            RestStandIn.Account account = identity == null ? null : rest.findByEmail(identity[0]);
            if (account == null) {
                return RestStandIn.Reply.error(400, "NOT_REGISTERED", "No account for this " + call.str("source") + " login");
            }
            JsonObject reply = account.toJson();
            String token = rest.issueToken(account);
            reply.addProperty("authToken", token);
            return RestStandIn.Reply.ok(reply).header("X-Ved-Token", token);
        });

        rest.handle("POST", "user/verifyContactNumber", call -> {
            Long userId = call.lng("sessionUserId");
            RestStandIn.Account account = userId == null ? null : rest.accounts.get(userId);
            if (account == null) {
                return RestStandIn.Reply.error(400, "USER_NOT_FOUND", "Unknown user");
            }
            String expected = verificationCodes.get(userId);
            boolean verified = expected != null && expected.equals(call.str("verificationCode"));
            if (verified) {
                account.isContactNumberVerified = true;
                verificationCodes.remove(userId);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("verified", verified);
            reply.addProperty("whitelisted", false);
            reply.addProperty("dnd", false);
            return reply;
        });

        rest.handle("POST", "user/reSendContactNumberVerificationCode", call -> {
            Long userId = call.lng("sessionUserId");
            RestStandIn.Account account = userId == null ? null : rest.accounts.get(userId);
            if (account == null) {
                return RestStandIn.Reply.error(400, "USER_NOT_FOUND", "Unknown user");
            }
            if (call.str("number") != null) {
                account.contactNumber = call.str("number");
            }
            if (call.str("phoneCode") != null) {
                account.phoneCode = call.str("phoneCode");
            }
            sendVerificationCode(rest, account);
            return new JsonObject();
        });

        rest.handle("POST", "user/forgotPassword", call -> {
            RestStandIn.Account account = rest.findByEmail(call.str("email"));
            JsonObject reply = new JsonObject();
            if (account == null) {
                reply.addProperty("errorCode", "USER_NOT_FOUND");
                reply.addProperty("message", "No account with this email");
            } else {
                passwordResets.put(account.email, java.util.UUID.randomUUID().toString());
                reply.addProperty("message", "A link to reset the password was sent to " + account.email);
            }
            return reply;
        });

        rest.handle("POST", "notification-centre/notification/addMobileRegistrationId", call -> {
            RestStandIn.Account account = call.requireUser();
            pushRegistrations.computeIfAbsent(account.userId, k -> new ConcurrentHashMap<>())
                    .put(call.str("regId"), String.valueOf(call.str("deviceId")));
            return new JsonObject();
        });

        rest.handle("POST", "notification-centre/notification/removeMobileRegistrationId", call -> {
            Long userId = call.lng("userId");
            Map<String, String> registrations = userId == null ? null : pushRegistrations.get(userId);
            if (registrations != null && call.str("regId") != null) {
                registrations.remove(call.str("regId"));
            }
            return new JsonObject();
        });
    }

    private static JsonObject flag(String name, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    /** A fresh 5-digit code, "sent" as the text SMSParser reads. */
    private void sendVerificationCode(RestStandIn rest, RestStandIn.Account account) {
        String code = String.valueOf(10000 + rest.random.nextInt(90000));
        verificationCodes.put(account.userId, code);
        // No text message is sent: the code is only kept in smsOutbox under the phone code (empty
        // when null) followed by the number, so a test can read the same text the app's SMS
        // reading would see.
        smsOutbox.put((account.phoneCode == null ? "" : account.phoneCode) + account.contactNumber,
                code + " is your mobile verification code");
    }
}
