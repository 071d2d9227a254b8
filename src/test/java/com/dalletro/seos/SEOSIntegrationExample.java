/*
 * Plays a whole session against the plugin and prints what the page receives. It registers
 * listeners first, then sets up an endpoint from an in-memory invitation of two keys, then starts
 * a scan that a reader matches. Each await blocks until that callback's next result arrives.
 */
package com.dalletro.seos;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysServer;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The README's example, not part of the test run: a page registers for the events, sets up the
 * endpoint with an invitation of two keys, starts scanning, and a reader opens. It prints each
 * message that the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class SEOSIntegrationExample {

    @Test
    public void run() throws Exception {
        CordovaHost page = new CordovaHost();
        // The listeners are registered before the scan so that the reader's events already have
        // callbacks to reach; their ids are awaited at the end.
        String connect = page.exec("addEventListener", "[\"connectreader\"]");
        String open = page.exec("addEventListener", "[\"dooropen\"]");

        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        String invitationCode = MobileKeysServer.invite(
                new MobileKey("key-1", "ext-1", begin, end, "Front door", "config-1", "readback-1", "HQ", "SEOS", "1001", true),
                new MobileKey("key-2", "ext-2", begin, end, "Garage", "config-2", "readback-2", "HQ", "SEOS", "1002", false));
        System.out.println("setupEndpoint: " + page.await(page.exec("setupEndpoint", "[\"" + invitationCode + "\"]")));

        // The arguments are: scanning on, the opening types, and the lock service codes. The
        // reader below uses code 2 and motion, and both are listed.
        page.exec("scan", "[true,[\"seamless\",\"motion\"],[1,2]]");
        new Reader("Front door", "00:11:22:33:44:55", 2).open(OpeningType.MOTION, OpeningStatus.SUCCESS, new byte[] {1, 0});
        System.out.println("connectreader: " + page.await(connect));
        System.out.println("dooropen: " + page.await(open));
    }
}
