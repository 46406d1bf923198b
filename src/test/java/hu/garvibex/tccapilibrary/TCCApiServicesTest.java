/*
 * Robolectric tests that call TCCApiServices' companion functions against one TccServer started
 * for the whole class, plus direct checks of its response validation and of the status and event
 * parsers. Each call takes a Kotlin callback that puts its arguments into a list, and await keeps
 * idling the main looper until that list has something in it. Server state carries over from test
 * to test, so setUp gives every test a new phone id from a static counter, and tests that need a
 * logged-in phone first add the device with forceAdd. Any test that points the client elsewhere
 * sets the server URL property back afterwards.
 */
package hu.garvibex.tccapilibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import hu.garvibex.tccapilibrary.enums.TCCRelayState;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.models.TCCDeviceUser;
import hu.garvibex.tccapilibrary.models.TCCError;
import hu.garvibex.tccapilibrary.models.TCCEvent;
import hu.garvibex.tccapilibrary.models.TCCEvents;
import hu.garvibex.tccapilibrary.models.TCCPartition;
import hu.garvibex.tccapilibrary.models.TCCStatusObj;
import hu.garvibex.tccapilibrary.services.ApiService;
import hu.garvibex.tccapilibrary.services.TCCApiServices;
import kotlin.Unit;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's calls against the TCC stand-in server, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TCCApiServicesTest {

    /**
     * The one hardware id the server knows; each device request uses it.
     */
    private static final String HW_ID = "A1:B2:C3:D4:E5:F6";
    private static final String PWD_MD5 = "81dc9bdb52d04dc20036dbd8313ed055"; // "1234"
    private static TccServer server;
    /**
     * Static, so ids keep counting up across tests and a later test never reuses an earlier
     * phone's id.
     */
    private static int phones;
    private Context context;
    private String appId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Init runs again for each test with the application context.
        TCCApiServices.Companion.init(context);
        appId = "PHONE" + (++phones);
    }

    /** Runs the main looper until the callback has filled the list, or for at most 5 seconds. */
    private static List<Object> await(List<Object> reply) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds; idling runs the callbacks posted to the main
        // looper.
        for (int i = 0; i < 500 && reply.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "no reply" on timeout; otherwise hands back the same list.
        assertTrue("no reply", !reply.isEmpty());
        return reply;
    }

    private TCCAuthenticationCredentials credentials(String hwId) {
        // The app id is this test's phone, and the phone name is always "Test phone".
        return new TCCAuthenticationCredentials(hwId, appId, "Test phone", "");
    }

    private List<Object> addDevice(int slot, boolean forceAdd, String pwdHash) throws InterruptedException {
        List<Object> reply = new ArrayList<>();
        // The reply list holds userName, hwName and errors, at indexes 0, 1 and 2; the lambda
        // returns Unit.INSTANCE because the Kotlin function type expects a return value.
        TCCApiServices.Companion.addDevice(credentials(HW_ID), new TCCDeviceUser("admin", slot, forceAdd, pwdHash), (userName, hwName, errors) -> {
            reply.add(userName);
            reply.add(hwName);
            reply.add(errors);
            return Unit.INSTANCE;
        });
        return await(reply);
    }

    private void register() throws InterruptedException {
        List<Object> reply = new ArrayList<>();
        TCCApiServices.Companion.pushTokenRegistration("token-" + appId, appId, errors -> {
            reply.add(errors);
            return Unit.INSTANCE;
        });
        // A null error list means success.
        assertNull(await(reply).get(0));
    }

    private TCCStatusObj getStatus() throws InterruptedException {
        List<Object> reply = new ArrayList<>();
        TCCApiServices.Companion.getStatus(credentials(HW_ID), (status, header, errors) -> {
            // On failure the first error code is stored instead, so the assertion message shows
            // it.
            reply.add(errors == null ? status : errors.get(0).getCode());
            return Unit.INSTANCE;
        });
        Object status = await(reply).get(0);
        assertTrue("getStatus failed: " + status, status instanceof TCCStatusObj);
        return (TCCStatusObj) status;
    }

    private List<TCCEvent> getEvents(int start, int count, String from, String to) throws InterruptedException {
        List<Object> reply = new ArrayList<>();
        TCCApiServices.Companion.getEventLogs(credentials(HW_ID), start, count, from, to, (events, header, errors) -> {
            reply.add(events);
            return Unit.INSTANCE;
        });
        return ((TCCEvents) await(reply).get(0)).getEvents();
    }

    private static String errorCode(Object errors) {
        // Gives null for an empty list and the first code otherwise; a null list throws, so it is
        // only used where errors are expected.
        return ((List<?>) errors).isEmpty() ? null : ((TCCError) ((List<?>) errors).get(0)).getCode();
    }

    @Test
    public void pushTokenRegistrationKeepsTheToken() throws Exception {
        register();
        // The server keeps the token under the app id it was registered with.
        assertEquals("token-" + appId, server.pushToken(appId));
    }

    @Test
    public void locateDeviceGivesTheServerAddressOrAnError() throws Exception {
        List<Object> found = new ArrayList<>();
        TCCApiServices.Companion.locateDevice(appId, HW_ID, (url, port, errors) -> {
            found.add(url + ":" + port);
            return Unit.INSTANCE;
        });
        assertEquals(server.url().replaceAll("http://(.*?)/.*", "$1"), await(found).get(0));

        List<Object> unknown = new ArrayList<>();
        // The same id without colons is unknown to the server and gives "device/error".
        TCCApiServices.Companion.locateDevice(appId, "A1B2C3D4E5F6", (url, port, errors) -> {
            unknown.add(errors);
            return Unit.INSTANCE;
        });
        assertEquals("device/error", errorCode(await(unknown).get(0)));
    }

    @Test
    public void addDeviceRegistersOrNamesTheSlotHolder() throws Exception {
        // A wrong password hash is refused with ERROR_PWD, while the right one gives a null error
        // list.
        assertEquals("ERROR_PWD", errorCode(addDevice(2, false, "wrong").get(2)));
        assertNull(addDevice(2, false, PWD_MD5).get(2));

        // A second phone then asks for the same slot 2.
        appId = "PHONE" + (++phones);
        List<Object> held = addDevice(2, false, PWD_MD5);
        // The slot is refused, and the reply names who holds it: user "admin" on the phone called
        // "Test phone".
        assertEquals("device/slothasappid", errorCode(held.get(2)));
        assertEquals("admin", held.get(0));
        assertEquals("Test phone", held.get(1));
        // forceAdd takes the slot over, and getStatus confirms the new phone can log in.
        assertNull(addDevice(2, true, PWD_MD5).get(2));
        getStatus();
    }

    @Test
    public void deleteDeviceFreesTheSlot() throws Exception {
        // Slot 3 is added first and then deleted by this phone.
        addDevice(3, false, PWD_MD5);
        List<Object> reply = new ArrayList<>();
        TCCApiServices.Companion.deleteDevice(credentials(HW_ID), new TCCDeviceUser("admin", 3, false, ""), errors -> {
            reply.add(errors);
            return Unit.INSTANCE;
        });
        assertNull(await(reply).get(0));

        List<Object> status = new ArrayList<>();
        TCCApiServices.Companion.getStatus(credentials(HW_ID), (s, header, errors) -> {
            status.add(errors);
            return Unit.INSTANCE;
        });
        // Once deleted, the phone can no longer log in, so status fails with loginFalse.
        assertEquals("loginFalse", errorCode(await(status).get(0)));
    }

    @Test
    public void setPartitionArmStateArmsAndLogsAndPushesTheStatus() throws Exception {
        // Registering first gives the server a token to push to.
        register();
        addDevice(4, true, PWD_MD5);
        List<Object> reply = new ArrayList<>();
        TCCApiServices.Companion.setPartitionArmState(credentials(HW_ID), new TCCPartition(1, true), errors -> {
            reply.add(errors);
            return Unit.INSTANCE;
        });
        assertNull(await(reply).get(0));

        // The arm string lists partition:state pairs; after arming, partition 1 reads 1.
        assertEquals("01:1,02:1", getStatus().getArm());
        // A start of -1 asks for the newest page, so index 0 is the latest event.
        TCCEvent newest = getEvents(-1, 10, null, null).get(0);
        assertEquals("Partition 1 armed", newest.getCnam());
        assertEquals("admin", newest.getCu());
        // takePushes drains the recorded pushes; arming must cause exactly one statusChanges push
        // carrying the new arm string.
        List<TccServer.Push> pushes = server.takePushes();
        assertEquals(1, pushes.size());
        assertEquals("token-" + appId, pushes.get(0).token);
        assertEquals("statusChanges", pushes.get(0).data.get("type"));
        assertEquals("01:1,02:1", pushes.get(0).data.get("arm"));

        reply.clear();
        TCCApiServices.Companion.setPartitionArmState(credentials(HW_ID), new TCCPartition(1, false), errors -> {
            reply.add(errors);
            return Unit.INSTANCE;
        });
        // Only waits for the reply; the state change itself is checked through status.
        await(reply);
        assertEquals("01:0,02:1", getStatus().getArm());
    }

    @Test
    public void setRelayStateSwitchesAndAnImpulseSwitchesBack() throws Exception {
        addDevice(1, true, PWD_MD5);
        List<Object> reply = new ArrayList<>();
        // Output 1 is switched on with 1500 as its impulse length.
        TCCApiServices.Companion.setRelayState(credentials(HW_ID), 1, TCCRelayState.ON, 1500, errors -> {
            reply.add(errors);
            return Unit.INSTANCE;
        });
        assertNull(await(reply).get(0));
        assertEquals(TCCRelayState.ON, getStatus().getOutputList().get(0).getState());
        // A real sleep, since the switch back happens on the server's own clock; 2000 ms is longer
        // than the 1500 given.
        Thread.sleep(2000);
        assertEquals(TCCRelayState.OFF, getStatus().getOutputList().get(0).getState());
    }

    @Test
    public void getStatusParsesTheDevicesState() throws Exception {
        addDevice(1, true, PWD_MD5);
        TCCStatusObj status = getStatus();
        // Values the server reports for this device: four inputs, the third in sabotage, two
        // outputs, and the fourth pin in partition "02".
        assertEquals("Garage", status.getName());
        assertEquals("true", status.getOnline());
        assertEquals(4, status.getInputList().size());
        assertEquals(TCCRelayState.SAB, status.getInputList().get(2).getState());
        assertEquals(2, status.getOutputList().size());
        assertEquals("02", status.getPinList().get(3).getPartSegmensIndex());
    }

    @Test
    public void getEventLogsPagesNewestFirstWithinTheDates() throws Exception {
        addDevice(1, true, PWD_MD5);
        List<TCCEvent> all = getEvents(-1, 10, null, null);
        List<TCCEvent> page = getEvents(-1, 2, null, null);
        assertEquals(2, page.size());
        assertEquals(all.get(0).getIndex(), page.get(0).getIndex());
        // The next page starts one below the last index shown; for example, indexes 10 and 9 give
        // a start of 8, so its first event is the third newest.
        int next = Integer.parseInt(page.get(1).getIndex()) - 1;
        assertEquals(all.get(2).getIndex(), getEvents(next, 2, null, null).get(0).getIndex());

        long now = System.currentTimeMillis() / 1000;
        // The window runs from 3000 seconds ago to 60 seconds ahead, in epoch seconds, and must
        // leave out some older events.
        List<TCCEvent> lastHour = getEvents(-1, 10, String.valueOf(now - 3000), String.valueOf(now + 60));
        for (TCCEvent event : lastHour) {
            assertTrue(Long.parseLong(event.getTstamp()) >= now - 3000);
        }
        assertTrue(lastHour.size() < all.size());
    }

    @Test
    public void responseValidationRules() throws Exception {
        // Records each local broadcast as its action and DATA_KEY extra.
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction() + " " + intent.getStringExtra("DATA_KEY"));
            }
        };
        IntentFilter filter = new IntentFilter("BAD_VERSION");
        filter.addAction("NEW_API");
        filter.addAction("FIRMWARE_STATUS");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        TCCApiServices.Companion companion = TCCApiServices.Companion;

        JSONObject ok = new JSONObject("{\"data\":{},\"headers\":{\"version\":\"1.3\"}}");
        // A response with a version and no error passes with null.
        assertNull(companion.responseValidation(null, ok, null));
        // An errorCode of 404 becomes VERSION_DEPRECATED, while 500 gives null.
        assertEquals("VERSION_DEPRECATED", companion.responseValidation(null, ok, new JSONObject("{\"errorCode\":404}")).get(0).getCode());
        assertNull(companion.responseValidation(null, ok, new JSONObject("{\"errorCode\":500}")));
        // A null response body is a SERIALIZATION_ERROR.
        assertEquals("SERIALIZATION_ERROR", companion.responseValidation(null, null, new JSONObject()).get(0).getCode());
        // A missing version header is VERSION_MISSING; version 2.0 passes.
        assertEquals("VERSION_MISSING", companion.responseValidation(null, new JSONObject("{\"data\":{},\"headers\":{}}"), null).get(0).getCode());
        assertNull(companion.responseValidation(null, new JSONObject("{\"data\":{},\"headers\":{\"version\":\"2.0\"}}"), null));
        String firmware = "{\"data\":{},\"headers\":{\"version\":\"1.0\",\"maxVersion\":\"3\",\"minVersion\":\"1\",\"firmwareVersion\":\"2\"}}";
        assertNull(companion.responseValidation("HW1", new JSONObject(firmware), null));
        assertNull(companion.responseValidation(null, new JSONObject(firmware), null));
        // Errors under data.error become TCCError values, compared by code and message; an empty
        // array passes.
        ArrayList<TCCError> errors = companion.responseValidation(null,
                new JSONObject("{\"data\":{\"error\":[{\"code\":\"42\",\"message\":\"Busy\"}]},\"headers\":{\"version\":\"1.0\"}}"), null);
        assertEquals(new TCCError("42", "Busy"), errors.get(0));
        assertNull(companion.responseValidation(null, new JSONObject("{\"data\":{\"error\":[]},\"headers\":{\"version\":\"1.0\"}}"), null));

        // LocalBroadcastManager hands broadcasts over on the main looper, so the looper is idled
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly three arrive, in order: the deprecated notice, the new API notice and a firmware
        // status carrying current version "2".
        assertEquals(3, broadcasts.size());
        assertEquals("BAD_VERSION {\"error\":\"deprecated\"}", broadcasts.get(0));
        assertEquals("NEW_API {\"error\":\"new\"}", broadcasts.get(1));
        assertTrue(broadcasts.get(2).startsWith("FIRMWARE_STATUS ") && broadcasts.get(2).contains("\"currentVersion\":\"2\""));
    }

    @Test
    public void statusAndEventParsing() throws Exception {
        // Inputs are sorted by number: in2, in3, in10. Upper-case "ON" parses, and in3's "x"
        // becomes SAB; pins come from "PIN<n>" keys and "if" becomes ifParam.
        TCCStatusObj status = TCCStatusObj.Companion.createTCCStatus(new JSONObject(
                "{\"online\":\"true\",\"in10\":\"ON\",\"in2\":\"off\",\"in3\":\"x\",\"out1\":\"on\",\"out2\":\"sab\",\"PIN2\":\"03\",\"if\":\"5\"}"));
        assertEquals(3, status.getInputList().size());
        assertEquals(2, status.getInputList().get(0).getIndex());
        assertEquals(TCCRelayState.ON, status.getInputList().get(2).getState());
        assertEquals(TCCRelayState.SAB, status.getInputList().get(1).getState());
        assertEquals(TCCRelayState.OFF, status.getOutputList().get(1).getState());
        assertEquals("03", status.getPinList().get(0).getPartSegmensIndex());
        assertEquals("5", status.getIfParam());
        // A null object gives a null status.
        assertNull(TCCStatusObj.Companion.createTCCStatus(null));

        // Missing event fields become empty strings; JSON without an "events" key gives null.
        TCCEvents events = TCCEvents.Companion.createTCCEvents(new JSONObject("{\"events\":[{\"index\":\"7\",\"cnam\":\"Door\"},{}]}"));
        assertEquals("7", events.getEvents().get(0).getIndex());
        assertEquals("", events.getEvents().get(1).getCnam());
        assertNull(TCCEvents.Companion.createTCCEvents(new JSONObject("{\"other\":1}")));
    }

    @Test
    public void lowercasePinKeysAreNoInputs() throws Exception {
        // "pin1" contains "in1", so inputs must be matched at the start of the key: two inputs and
        // three pins.
        TCCStatusObj status = TCCStatusObj.Companion.createTCCStatus(new JSONObject(
                "{\"in1\":\"on\",\"in2\":\"off\",\"pin1\":\"01\",\"pin2\":\"01\",\"pin3\":\"02\"}"));
        assertEquals(2, status.getInputList().size());
        assertEquals(TCCRelayState.ON, status.getInputList().get(0).getState());
        assertEquals(3, status.getPinList().size());
    }

    @Test
    public void aServerThatCannotBeReachedIsAnErrorForTheCaller() throws Exception {
        // Starts and at once stops a second server, so the request below finds nothing listening.
        TccServer.start().stop();
        try {
            List<Object> reply = new ArrayList<>();
            TCCApiServices.Companion.getStatus(credentials(HW_ID), (status, header, errors) -> {
                reply.add(errors.get(0));
                return Unit.INSTANCE;
            });
            TCCError error = (TCCError) await(reply).get(0);
            // A connection failure is reported as SERIALIZATION_ERROR.
            assertEquals("SERIALIZATION_ERROR", error.getCode());
            // The app's screens take an error with an empty message for a success.
            assertFalse(error.getMessage().isEmpty());
        } finally {
            // Points the URL property back at the shared server so later tests reach it again.
            System.setProperty(TccServer.URL_PROPERTY, server.url());
        }
    }

    @Test
    public void aRequestCancelledByItsTagNeverCallsBack() throws Exception {
        addDevice(1, true, PWD_MD5);
        List<Object> reply = new ArrayList<>();
        TCCApiServices.Companion.getStatus(credentials(HW_ID), (status, header, errors) -> {
            reply.add(status);
            return Unit.INSTANCE;
        });
        // Cancels by the "GET_STATUS" tag straight after queueing; about 0.5 s of idling must then
        // bring no callback.
        ApiService.INSTANCE.cancelRequestByTag(context, "GET_STATUS");
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(reply.isEmpty());
        // Shows that later status requests still get through.
        getStatus();
    }
}
