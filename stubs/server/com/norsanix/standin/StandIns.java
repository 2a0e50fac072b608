// The local stand-in servers, started once per test JVM on this machine's loopback; the system
// properties they set point the app's server addresses at them.
package com.norsanix.standin;

public final class StandIns {

    private static StandIns instance;

    public final RestStandIn rest;
    public final AblyRelay ably;

    private StandIns() throws Exception {
        rest = new RestStandIn().start();
        ably = AblyRelay.startOn(0);
        System.setProperty("ably.relay.url", "ws://127.0.0.1:" + ably.getPort());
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
