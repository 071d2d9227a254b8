/*
 * Stand-in for the Mobile Keys credential server, which can't be had here: in memory, for the
 * example and the tests to play the server. An invitation code names an endpoint and its keys.
 */
package com.assaabloy.mobilekeys.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MobileKeysServer {

    private static final Map<String, List<MobileKey>> ENDPOINTS = new ConcurrentHashMap<>();

    private MobileKeysServer() {
    }

    /** Answers a new invitation code that holds those keys. */
    public static String invite(MobileKey... keys) {
        String invitationCode = UUID.randomUUID().toString();
        ENDPOINTS.put(invitationCode, new ArrayList<>(Arrays.asList(keys)));
        return invitationCode;
    }

    public static void issue(String invitationCode, MobileKey key) {
        ENDPOINTS.get(invitationCode).add(key);
    }

    public static void terminate(String invitationCode) {
        ENDPOINTS.remove(invitationCode);
    }

    /** The endpoint's keys as they are now; null for a code the server does not hold. */
    static List<MobileKey> keys(String invitationCode) {
        List<MobileKey> keys = ENDPOINTS.get(invitationCode);
        return keys == null ? null : new ArrayList<>(keys);
    }
}
