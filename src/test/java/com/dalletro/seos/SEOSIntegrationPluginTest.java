/*
 * Tests each action and event of the plugin end to end through a fresh CordovaHost, so the plugin
 * sees only what a page could send, and each check reads what the page would get back. Keys come
 * from the in-memory MobileKeysServer, and readers are driven directly to fire scanning events.
 * listen and unread make sure that registration and delivery have finished before anything is
 * asserted.
 */
package com.dalletro.seos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysServer;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Instant;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** One test a job of the plugin, each run as a page runs it: through Cordova's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class SEOSIntegrationPluginTest {

    /**
     * Cordova's PluginResult status numbers for an unknown action and for bad arguments, as they
     * arrive in Message.status.
     */
    private static final int INVALID_ACTION = 7;
    private static final int JSON_EXCEPTION = 8;

    private CordovaHost host;

    @Before
    public void startHost() throws Exception {
        host = new CordovaHost();
    }

    private static Calendar at(String instant) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(Instant.parse(instant).toEpochMilli());
        return calendar;
    }

    /**
     * Every field is derived from the id, so key("a", true) has external id ext-a, label Door a
     * and card number card-a. The fixed dates let payloads be compared as exact text.
     */
    private static MobileKey key(String id, boolean activated) {
        return new MobileKey(id, "ext-" + id, at("2027-03-04T05:06:07.008Z"), at("2028-11-12T13:14:15.160Z"),
                "Door " + id, "config-" + id, "readback-" + id, "Issuer " + id, "SEOS", "card-" + id, activated);
    }

    private CordovaHost.Message setupEndpoint(String invitationCode) throws Exception {
        return host.await(host.exec("setupEndpoint", "[\"" + invitationCode + "\"]"));
    }

    /** Registers for the event and, as it answers nothing, waits until it has run. */
    private String listen(String event) throws Exception {
        String callbackId = host.exec("addEventListener", "[\"" + event + "\"]");
        // await would time out here, since registering sends no result; unread instead waits for
        // the worker, so that events fired next find the listener.
        host.unread();
        return callbackId;
    }

    private void scan(String openingTypes, String lockServiceCodes) {
        host.exec("scan", "[true," + openingTypes + "," + lockServiceCodes + "]");
    }

    private static List<String> keyIds(String payload) throws Exception {
        JSONArray keys = new JSONArray(payload);
        return List.of(keys.getJSONObject(0).getString("keyId"), keys.getJSONObject(1).getString("keyId"));
    }

    @Test
    public void startUpAsksEachMissingPermissionAndInitialisesTheSdk() throws Exception {
        // Five requests with nothing granted: Cordova numbers them 0 to 4.
        ShadowActivity.PermissionsRequest last = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(4, last.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, last.requestedPermissions);
        assertTrue(MobileKeysApi.getInstance().isInitialized());

        // The grants go to the application, so the host built next sees them. Only Bluetooth is
        // left to ask for, in one request numbered 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        last = shadowOf(new CordovaHost().activity).getLastRequestedPermission();
        assertEquals(0, last.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH}, last.requestedPermissions);
    }

    @Test
    public void addEventListenerAnswersNothingAndKeepsTheCallbackForLaterEvents() throws Exception {
        String connect = host.exec("addEventListener", "[\"connectreader\"]");
        // exec is called without listen, so unread itself checks that registering sends the page
        // no result.
        assertEquals(0, host.unread());
        scan("[\"seamless\"]", "[3]");
        // Both readers use code 3 and seamless, which the scan asked for. Both events reach the
        // one callback, and the keepCallback flag on each keeps that callback alive for the next
        // event.
        for (String name : new String[] {"Front", "Back"}) {
            new Reader(name, "addr-" + name, 3).open(OpeningType.SEAMLESS, OpeningStatus.SUCCESS, new byte[0]);
            CordovaHost.Message event = host.await(connect);
            assertTrue(event.ok() && event.keepCallback());
            assertEquals(name, new JSONObject(event.payload()).getString("readerName"));
        }
    }

    @Test
    public void isSetupAnswersFalseThenTheKeys() throws Exception {
        assertEquals("false", host.await(host.exec("isSetup", "[]")).payload());
        setupEndpoint(MobileKeysServer.invite(key("a", true), key("b", false)));
        assertEquals(List.of("a", "b"), keyIds(host.await(host.exec("isSetup", "[]")).payload()));
    }

    @Test
    public void setupEndpointAnswersTheKeysWithUtcDatesOrTheSdksError() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With a default zone far from UTC, a local-time format would not give 05:06:07.008Z, so
        // this shows that dates are written in UTC. The finally block restores the zone for the
        // other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            CordovaHost.Message result = setupEndpoint(MobileKeysServer.invite(key("k1", true), key("k2", false)));
            assertTrue(result.ok());
            // The first '}' closes the first key object, because a key holds no nested object, so
            // the substring is exactly that key.
            assertEquals("[{\"active\":true,\"keyId\":\"k1\",\"externalId\":\"ext-k1\","
                    + "\"beginDate\":\"2027-03-04T05:06:07.008Z\",\"endDate\":\"2028-11-12T13:14:15.160Z\","
                    + "\"label\":\"Door k1\",\"configUrl\":\"config-k1\",\"readbackUrl\":\"readback-k1\","
                    + "\"issuer\":\"Issuer k1\",\"keyType\":\"SEOS\",\"cardNumber\":\"card-k1\"}",
                    result.payload().substring(0, result.payload().indexOf('}') + 1));
            assertEquals(List.of("k1", "k2"), keyIds(result.payload()));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Neither code, not even the empty one, is held by the in-memory server, so the error text
        // names each of them.
        for (String code : new String[] {"no-such-code", ""}) {
            CordovaHost.Message error = setupEndpoint(code);
            assertFalse(error.ok());
            assertTrue(error.payload(), error.payload().contains("'" + code + "' is not known"));
        }
    }

    @Test
    public void updateEndpointAnswersTheServersKeysOrReportsTheTermination() throws Exception {
        String invitationCode = MobileKeysServer.invite(key("a", true), key("b", true));
        setupEndpoint(invitationCode);
        String terminate = listen("terminateendpoint");
        // The server now holds a third key. updateEndpoint answers the server's list in its order,
        // so c comes last.
        MobileKeysServer.issue(invitationCode, key("c", true));
        JSONArray keys = new JSONArray(host.await(host.exec("updateEndpoint", "[]")).payload());
        assertEquals(3, keys.length());
        assertEquals("c", keys.getJSONObject(2).getString("keyId"));

        // After termination the stub still completes the update, but it leaves no endpoint and
        // tells its key listeners. The page gets a failed result, plus an event on the
        // terminateendpoint callback, which stays kept.
        MobileKeysServer.terminate(invitationCode);
        assertFalse(host.await(host.exec("updateEndpoint", "[]")).ok());
        CordovaHost.Message event = host.await(terminate);
        assertTrue(event.ok() && event.keepCallback());
    }

    @Test
    public void scanOnScansForTheGivenTypesAndCodesWithANotification() throws Exception {
        String connect = listen("connectreader");
        scan("[\"seamless\",\"motion\"]", "[7,8]");
        Notification[] shown = shadowOf(host.activity.getSystemService(NotificationManager.class))
                .getAllNotifications().toArray(new Notification[0]);
        assertEquals(1, shown.length);
        assertEquals("unlock", shown[0].getChannelId());
        assertTrue(shown[0].getSmallIcon() != null);

        // Only the first two readers match both a scanned code (7 or 8) and a scanned type; the
        // proximity opening and the reader with code 9 are not reached. So the page gets the
        // motion event, then the Garage one, and nothing else.
        new Reader("Lobby", "addr-1", 8).open(OpeningType.MOTION, OpeningStatus.SUCCESS, new byte[0]);
        new Reader("Garage", "addr-2", 7).open(OpeningType.SEAMLESS, OpeningStatus.SUCCESS, new byte[0]);
        new Reader("Lobby", "addr-1", 8).open(OpeningType.PROXIMITY, OpeningStatus.SUCCESS, new byte[0]);
        new Reader("Office", "addr-3", 9).open(OpeningType.SEAMLESS, OpeningStatus.SUCCESS, new byte[0]);
        assertEquals("motion", new JSONObject(host.await(connect).payload()).getString("openingType"));
        assertEquals("Garage", new JSONObject(host.await(connect).payload()).getString("readerName"));
        assertEquals(0, host.unread());
    }

    @Test
    public void scanOffStopsScanningAndTakesTheNotificationAway() throws Exception {
        listen("connectreader");
        scan("[\"seamless\"]", "[4]");
        // Turning scanning off needs no types or codes. Afterwards the notification is gone and a
        // reader's open reaches no listener.
        host.exec("scan", "[false,[],[]]");
        assertTrue(shadowOf(host.activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(new Reader("Lobby", "addr-1", 4).open(OpeningType.SEAMLESS, OpeningStatus.SUCCESS, new byte[0]));
        assertEquals(0, host.unread());
    }

    @Test
    public void readerEventsReachThePage() throws Exception {
        String connect = listen("connectreader");
        String open = listen("dooropen");
        String fail = listen("connectreaderfail");
        scan("[\"proximity\"]", "[2]");
        Reader reader = new Reader("Lobby", "addr-1", 2);
        // A successful proximity opening raises both a connectreader event, with the reader's
        // address and name, and a dooropen event whose statusPayload holds the bytes as text, [1,
        // 2].
        reader.open(OpeningType.PROXIMITY, OpeningStatus.SUCCESS, new byte[] {1, 2});
        JSONObject connected = new JSONObject(host.await(connect).payload());
        assertEquals("addr-1", connected.getString("readerUUID"));
        assertEquals("Lobby", connected.getString("readerLocalName"));
        assertEquals("proximity", connected.getString("openingType"));
        assertEquals("[1, 2]", new JSONObject(host.await(open).payload()).getString("statusPayload"));

        // A failed connection goes to connectreaderfail, with the status under its name.
        reader.fail(OpeningType.PROXIMITY, OpeningStatus.OUT_OF_RANGE);
        JSONObject failed = new JSONObject(host.await(fail).payload());
        assertEquals("Lobby", failed.getString("readerName"));
        assertEquals("OutOfRange", failed.getString("openingStatus"));
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        CordovaHost.Message result = host.await(host.exec("nope", "[]"));
        assertEquals(INVALID_ACTION, result.status());
        assertEquals("Invalid action", result.payload());
    }

    @Test
    public void eachOpeningStatusReachesThePageUnderItsName() throws Exception {
        String open = listen("dooropen");
        String disconnect = listen("disconnectreader");
        scan("[\"seamless\"]", "[1]");
        // names[i] is the expected name for the status whose ordinal is i, so this array must
        // follow OpeningStatus's declaration order. Success goes to dooropen and every other
        // status goes to disconnectreader.
        String[] names = {null, "Busy", "TimedOut", "KeyNotFound", "OutOfRange", "ReaderAntiPassback", "ReaderFailure",
                "MotionNotSupported", "TapNotSupported", "BluetoothCommunicationFailed"};
        for (OpeningStatus status : OpeningStatus.values()) {
            new Reader("Lobby", "addr-1", 1).open(OpeningType.SEAMLESS, status, new byte[] {7});
            if (status == OpeningStatus.SUCCESS) {
                assertEquals("[7]", new JSONObject(host.await(open).payload()).getString("statusPayload"));
            } else {
                JSONObject closed = new JSONObject(host.await(disconnect).payload());
                assertEquals(names[status.ordinal()], closed.getString("openingStatus"));
            }
        }
    }

    @Test
    public void anUnknownOpeningTypeFallsBackToSeamless() throws Exception {
        String connect = listen("connectreader");
        // "twirl" is not a known type, so the scan uses seamless: the motion reader is not
        // reached, the seamless one is, and nothing else is left unread.
        scan("[\"twirl\"]", "[5]");
        new Reader("Lobby", "addr-1", 5).open(OpeningType.MOTION, OpeningStatus.SUCCESS, new byte[0]);
        new Reader("Lobby", "addr-1", 5).open(OpeningType.SEAMLESS, OpeningStatus.SUCCESS, new byte[0]);
        assertEquals("seamless", new JSONObject(host.await(connect).payload()).getString("openingType"));
        assertEquals(0, host.unread());
    }

    @Test
    public void aMissingOrWronglyTypedArgumentIsAJsonError() throws Exception {
        // The calls are, in turn: no event name, no invitation code, no lock service codes, a
        // string where the on flag goes, and a string where the type array goes. Each answers JSON
        // error with status 8.
        String[][] calls = {{"addEventListener", "[]"}, {"setupEndpoint", "[]"}, {"scan", "[true,[\"seamless\"]]"},
                {"scan", "[\"on\",[],[]]"}, {"scan", "[true,\"seamless\",[1]]"}};
        for (String[] call : calls) {
            CordovaHost.Message result = host.await(host.exec(call[0], call[1]));
            assertEquals(call[0] + call[1], JSON_EXCEPTION, result.status());
            assertEquals("JSON error", result.payload());
        }
    }

    @Test
    public void anEventWithNoListenerIsDropped() throws Exception {
        String open = listen("dooropen");
        scan("[\"seamless\"]", "[6]");
        Reader reader = new Reader("Lobby", "addr-1", 6);
        // The failed connection and the rejected opening would go to connectreaderfail and
        // disconnectreader, and the success also raises connectreader, but none of these has a
        // listener. Only the dooropen event arrives, and unread shows that nothing else was
        // queued.
        reader.fail(OpeningType.SEAMLESS, OpeningStatus.BUSY);
        reader.open(OpeningType.SEAMLESS, OpeningStatus.REJECTED, new byte[0]);
        reader.open(OpeningType.SEAMLESS, OpeningStatus.SUCCESS, new byte[0]);
        host.await(open);
        assertEquals(0, host.unread());
    }
}
