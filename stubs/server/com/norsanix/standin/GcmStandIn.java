// Stand-in for the GCM push service (Google's servers): a push is addressed to a registration token and waits
// here until the phone that holds that token takes it (the test host's Device delivers it as Play services does).
package com.norsanix.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class GcmStandIn {
    private static final Map<String, Queue<Map<String, String>>> waiting = new ConcurrentHashMap<>();

    private GcmStandIn() { }

    /** Sends a push, its data fields as the GCM message's extras, to the registration token. */
    public static void send(String token, Map<String, String> data) {
        waiting.computeIfAbsent(token, k -> new ConcurrentLinkedQueue<>()).add(data);
    }

    /** Takes the pushes waiting for the registration token, oldest first. */
    public static List<Map<String, String>> take(String token) {
        List<Map<String, String>> taken = new ArrayList<>();
        Queue<Map<String, String>> queue = waiting.get(token);
        for (Map<String, String> push; queue != null && (push = queue.poll()) != null; ) {
            taken.add(push);
        }
        return taken;
    }
}
