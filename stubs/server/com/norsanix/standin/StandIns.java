// The local stand-in servers, started once per test JVM on this machine's loopback; the system
// properties they set point the app's server addresses at them.
package com.norsanix.standin;

public final class StandIns {

    private static StandIns instance;

    public final RestStandIn rest;
    public final AblyRelay ably;
    public final InstaEndpoints insta;
    public final StorageStandIn storage;
    public final ContentEndpoints content;
    public final SessionEndpoints sessions;
    public final RtcServer rtc;
    public final ConferenceServer conference;
    public final ChatEndpoints chat;
    public final NotificationEndpoints notifications;
    public final CrmEndpoints crm;
    public final PresenceServer presence;

    private StandIns() throws Exception {
        storage = new StorageStandIn().start(); // first: its property must be set before ServerAddresses loads
        rest = new RestStandIn().start();
        ably = AblyRelay.startOn(0);
        System.setProperty("ably.relay.url", "ws://127.0.0.1:" + ably.getPort());
        // area endpoints and servers: one line each below
        content = new ContentEndpoints(rest, storage);
        sessions = new SessionEndpoints(rest, storage);
        rtc = new RtcServer(sessions);
        conference = new ConferenceServer(rest);
        chat = new ChatEndpoints(rest);
        notifications = new NotificationEndpoints(rest);
        insta = new InstaEndpoints(rest, notifications);
        crm = new CrmEndpoints(rest);
        presence = new PresenceServer(rest);
        System.setProperty("norsanix.socket.scheme", "http"); // the stand-ins speak plain http
    }

    public static synchronized StandIns get() {
        if (instance == null) {
            try {
                instance = new StandIns();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }
}
