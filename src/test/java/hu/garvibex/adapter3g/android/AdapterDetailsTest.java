/*
 * Robolectric tests that drive the adapter details screen end to end against a local TCC server
 * started once for the class. Each test launches the app and adds a device through the add
 * screens, then reads list rows, taps toggles, and checks what the screen, the Realm names or the
 * latest toast show once the server's pushes are handed to the app. The helpers list, row, text
 * and toggle find a view by list id and row position, so every check assumes the rows are laid out
 * as children of the ListView. Because server state carries over, a new test's numeric prefix
 * decides which earlier changes it sees.
 */
package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.fragments.AdapterDetailsFragment;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.tccapilibrary.enums.TCCRelayState;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.services.TCCApiServices;
import kotlin.Unit;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adapter details screen against the TCC stand-in: the seeded device "A1:B2:C3:D4:E5:F6"
 * (inputs 1-2 on partition 1, 3-4 on partition 2; partition 1 disarmed, 2 armed; output 2 on) is
 * added through the app's add screens, then shown and commanded, with the stand-in's status
 * pushes handed to the push service. The stand-in keeps its state across the tests, which run in
 * name order: the seeded states are read first, later tests flip what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdapterDetailsTest {

    /**
     * Shared by every test, so an output or partition one test switches stays switched for the
     * tests after it.
     */
    private static TccServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once after the last test.
        server.stop();
    }

    /** Starts the app, adds the seeded device and waits for its details screen to show it. */
    private static Activity openDetails() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1", "Garage", "admin", "1234");
        // The seeded device has two partitions, so two partition rows mean its status has arrived
        // and been drawn.
        AppHost.idleUntil(() -> list(main, R.id.partitionsListView).getChildCount() == 2);
        return main;
    }

    private static ListView list(Activity main, int id) {
        // Gives null while the current screen has no such view, which test2 relies on while the
        // grid click is still opening the details screen.
        return main.findViewById(id);
    }

    private static View row(Activity main, int listId, int position) {
        // getChildAt counts only laid-out rows, so the position is among the rows on screen; the
        // short lists here fit entirely.
        return list(main, listId).getChildAt(position);
    }

    private static String text(Activity main, int listId, int position, int id) {
        return ((TextView) row(main, listId, position).findViewById(id)).getText().toString();
    }

    private static ToggleButton toggle(Activity main, int listId, int position) {
        // Output rows and partition rows use different toggle ids; any list id other than the
        // outputs list gets the partition toggle id.
        return row(main, listId, position).findViewById(listId == R.id.outputsListView ? R.id.toggleBtn : R.id.partitionToggleBtn);
    }

    @Test
    public void test1_showsTheStatusOfTheDevice() {
        Activity main = openDetails();
        List<String> texts = AppHost.visibleTexts(main);
        // The message lists every visible text, so a missing header value shows what was rendered
        // instead.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Garage", "Online", "2.14", "21", "12", "198.51.100.24")));
        // Each entry is name, state and partition label; the label pairs the partition number with
        // its state, e.g. inputs 1 and 2 read "P1 - disarmed".
        String[][] inputs = {{"Input 1", "Inactive", "P1 - disarmed"}, {"Input 2", "Active", "P1 - disarmed"},
                {"Input 3", "Sabotage", "P2 - armed"}, {"Input 4", "Inactive", "P2 - armed"}};
        for (int i = 0; i < inputs.length; i++) {
            assertEquals(inputs[i][0], text(main, R.id.inputsListView, i, R.id.input_name_txt));
            assertEquals(inputs[i][1], text(main, R.id.inputsListView, i, R.id.input_state_text));
            assertEquals(inputs[i][2], text(main, R.id.inputsListView, i, R.id.partitionName));
        }
        assertEquals("Output 1", text(main, R.id.outputsListView, 0, R.id.output_name_txt));
        // Output 1 off and output 2 on, partition 1 disarmed and partition 2 armed, as the device
        // was seeded.
        assertFalse(toggle(main, R.id.outputsListView, 0).isChecked());
        assertTrue(toggle(main, R.id.outputsListView, 1).isChecked());
        assertEquals("Partition 2", text(main, R.id.partitionsListView, 1, R.id.partition_name_txt));
        assertFalse(toggle(main, R.id.partitionsListView, 0).isChecked());
        assertTrue(toggle(main, R.id.partitionsListView, 1).isChecked());
    }

    @Test
    public void test1_anOfflineDeviceIsShownOffline() {
        Activity main = AppHost.launch();
        // This hardware id differs from the seeded device's, and the screen is expected to report
        // it Offline.
        AppHost.addAdapter(main, "0102030405,127.0.0.1,2030,2", "Cottage", "owner", "secret");
        // Waits for the name rather than for partition rows, since only the header texts are
        // checked.
        AppHost.idleUntil(() -> AppHost.visibleTexts(main).contains("Cottage"));
        assertTrue(AppHost.visibleTexts(main).contains("Offline"));
    }

    @Test
    public void test1_inputsAndOutputsAddedSinceTheNamesWereStoredAreAppendedToThem() {
        openDetails();
        RealmDatabaseOperations names = RealmDatabaseOperations.getInstance();
        // Names and indexes are stored as newline-joined lines, one per item, so "1\n2" means both
        // outputs are stored.
        AppHost.idleUntil(() -> "1\n2".equals(names.getFirstAdapter().getOutputIndexes()));
        // As stored before the device had its last two inputs and its second output.
        String id = names.getFirstAdapter().getAdapterId();
        // Overwrites the stored lists with shorter ones, leaving inputs 3 and 4 and output 2
        // unnamed.
        names.updateNamesInList(id, "i", "Input 1\nInput 2", "1\n2");
        names.updateNamesInList(id, "o", "Output 1", "1");
        // Waits until the writes are readable before the relaunch, so the next status sees the
        // shorter lists.
        AppHost.idleUntil(() -> "1".equals(names.getFirstAdapter().getOutputIndexes()) && "1\n2".equals(names.getFirstAdapter().getInputIndexes()));
        // The app is started again: the details screen fetches the status and stores its names.
        AppHost.launch();
        // startsWith holds however many outputs end up stored, so the wait only marks that the new
        // status was stored.
        AppHost.idleUntil(() -> names.getFirstAdapter().getOutputIndexes().startsWith("1\n2"));
        // Extra idle time lets the input lists be stored too before they are read.
        AppHost.idleFor(300);
        // Stored names keep their order and the new items are appended after them with default
        // names, and each new output gets a pulse time of 0.
        assertEquals("Input 1\nInput 2\nInput 3\nInput 4", names.getFirstAdapter().getInputsName());
        assertEquals("1\n2\n3\n4", names.getFirstAdapter().getInputIndexes());
        assertEquals("Output 1\nOutput 2", names.getFirstAdapter().getOutputsName());
        assertEquals("0\n0", names.getFirstAdapter().getOutputPulseSeconds());
    }

    @Test
    public void test2_openingItFromTheGridSendsNoCommandUntilATap() {
        Activity main = AppHost.launch();
        // Two devices are added; only Porch uses the seeded hardware id, and its grid label is
        // shown upper-cased.
        AppHost.addAdapter(main, "0A:0B:0C:0D:0E:0F,127.0.0.1,2030,1", "Shed", "admin", "1234");
        AppHost.addAnotherAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,2", "Porch", "admin", "1234");
        AppHost.withText(main, "PORCH").performClick();
        AppHost.idleUntil(() -> list(main, R.id.outputsListView) != null && list(main, R.id.outputsListView).getChildCount() == 2);
        AppHost.idleFor(500);
        // After half a second the server has produced no push, so opening the screen switched
        // nothing.
        assertEquals(0, server.takePushes().size());
        assertTrue(toggle(main, R.id.outputsListView, 1).isChecked());
        toggle(main, R.id.outputsListView, 1).performClick();
        // sentTCCOutput becomes non-null once the tap's command has been sent.
        AppHost.idleUntil(() -> StatusProcessor.getInstance().sentTCCOutput != null);
        // deliverPushes gives the number of pushes handed over; exactly one is the command's
        // confirmation.
        assertEquals(1, AppHost.deliverPushes(server));
        assertFalse(toggle(main, R.id.outputsListView, 1).isChecked());
    }

    @Test
    public void test2_switchingAnOutputIsConfirmedByThePush() {
        Activity main = openDetails();
        boolean wasOn = toggle(main, R.id.outputsListView, 0).isChecked();
        toggle(main, R.id.outputsListView, 0).performClick();
        AppHost.idleUntil(() -> StatusProcessor.getInstance().sentTCCOutput != null);
        // While the command waits, the row shows its progress bar and the other output cannot be
        // tapped, so only one output command is pending.
        assertTrue(row(main, R.id.outputsListView, 0).findViewById(R.id.outputPrBar).isShown());
        assertFalse(toggle(main, R.id.outputsListView, 1).isEnabled());
        assertEquals(1, AppHost.deliverPushes(server));
        assertEquals(!wasOn, toggle(main, R.id.outputsListView, 0).isChecked());
        assertTrue(toggle(main, R.id.outputsListView, 0).isShown());
        assertTrue(toggle(main, R.id.outputsListView, 1).isEnabled());
        // The push's status replaces the former one: still two partitions.
        assertEquals(2, list(main, R.id.partitionsListView).getAdapter().getCount());
    }

    @Test
    public void test2_withoutAPushTheRowReturnsAfterTenSecondsAndTheUserIsTold() {
        Activity main = openDetails();
        boolean wasOn = toggle(main, R.id.outputsListView, 0).isChecked();
        toggle(main, R.id.outputsListView, 0).performClick();
        AppHost.idleUntil(() -> StatusProcessor.getInstance().sentTCCOutput != null);
        // Just over the ten-second wait, with no push delivered.
        AppHost.idleFor(10500);
        // Takes the queued confirmation without delivering it, so it can't reach the screen now or
        // in a later test.
        server.takePushes();
        assertTrue(toggle(main, R.id.outputsListView, 0).isShown());
        // The toggle shows its state from before the tap, and both the other output and the
        // partitions can be tapped again.
        assertEquals(wasOn, toggle(main, R.id.outputsListView, 0).isChecked());
        assertTrue(toggle(main, R.id.outputsListView, 1).isEnabled());
        assertTrue(toggle(main, R.id.partitionsListView, 0).isEnabled());
        assertEquals(main.getString(R.string.command_not_confirmed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void test3_anImpulseSwitchesTheOutputForItsPulseTime() {
        Activity main = openDetails();
        // What the device settings screen stores for a pulse time of 1 s on output 1; the user
        // comes back through the drawer.
        RealmDatabaseOperations.getInstance().updateNameInList(AdapterDetailsFragment.globalAdapterId, "o", 0, "Output 1", 1);
        AppHost.drawer(main, main.getString(R.string.mainScreenTitle));
        // The pulse surface shows only once the screen has re-read the stored pulse time.
        AppHost.idleUntil(() -> row(main, R.id.outputsListView, 0).findViewById(R.id.pulseSurface).isShown());
        assertEquals("1 s", text(main, R.id.outputsListView, 0, R.id.pulseTime));
        row(main, R.id.outputsListView, 0).findViewById(R.id.impulseBtn).performClick();
        AppHost.idleUntil(() -> StatusProcessor.getInstance().sentTCCOutput != null);
        // The impulse button's row uses a second progress bar, outputPrBar2.
        assertTrue(row(main, R.id.outputsListView, 0).findViewById(R.id.outputPrBar2).isShown());
        assertEquals(1, AppHost.deliverPushes(server));
        assertEquals(R.drawable.active, pulseImage(main));
        // The stand-in switches it off after the pulse time sent with the command.
        AppHost.idleFor(1500);
        assertEquals(1, AppHost.deliverPushes(server));
        assertEquals(R.drawable.inactive, pulseImage(main));
    }

    private static int pulseImage(Activity main) {
        ImageView image = row(main, R.id.outputsListView, 0).findViewById(R.id.pulse_state_img);
        // Robolectric records which resource a drawable came from, so the image can be compared
        // with an R.drawable id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void test4_aPartitionCannotBeArmedOffline() {
        Activity main = openDetails();
        assertFalse(toggle(main, R.id.partitionsListView, 0).isChecked());
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, Network.isInternetAvailable returns false, so the arm
        // request must be refused before sending.
        shadowOf(manager).setActiveNetworkInfo(null);
        toggle(main, R.id.partitionsListView, 0).performClick();
        AppHost.idleFor(100);
        assertEquals(main.getString(R.string.NoInternetToSendArmOrDisarm), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle(main, R.id.partitionsListView, 0).isChecked());
        // The toggle stays visible instead of being swapped for a progress bar, so no command is
        // waiting.
        assertTrue(toggle(main, R.id.partitionsListView, 0).isShown());
    }

    /** How many receivers are registered for this local broadcast. */
    @SuppressWarnings("unchecked")
    private static int registered(Activity main, Message action) throws ReflectiveOperationException {
        // LocalBroadcastManager keeps its receivers in a private map from action string to
        // receiver records; reading it by reflection ties this helper to that field name.
        java.lang.reflect.Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> receivers = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(main))).get(action.toString());
        // No entry for the action means no receiver is registered.
        return receivers == null ? 0 : receivers.size();
    }

    @Test
    public void test4_aPartitionLeftUnconfirmedIsReportedWithItsOwnStateAndNoListStaysRegistered() throws Exception {
        Activity main = openDetails();
        List<Intent> results = new ArrayList<>();
        // Collects every partition result broadcast, so the last one can be checked after the
        // timeout.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString()));
        assertFalse(toggle(main, R.id.partitionsListView, 0).isChecked());
        assertTrue(toggle(main, R.id.partitionsListView, 1).isChecked());
        toggle(main, R.id.partitionsListView, 0).performClick();
        AppHost.idleUntil(() -> StatusProcessor.getInstance().sentPartitionArm != null);
        // Past the ten-second wait, with the arm confirmation never delivered.
        AppHost.idleFor(10500);
        server.takePushes();
        Intent result = results.get(results.size() - 1);
        // Defaults of true make a missing extra fail the check; false means the change was not
        // confirmed.
        assertFalse(result.getBooleanExtra(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString(), true));
        // Partition 1 was disarmed, so false reports its own state and not partition 2's armed
        // state.
        assertFalse(result.getBooleanExtra(Message.PASS_RESULT_OF_IS_ARM_PARTITION_CHANGE.toString(), true));
        // Neither the lists on screen nor those the status and the timeout replaced wait for a
        // watchdog's stop any more.
        assertEquals(0, registered(main, Message.PASS_OBSERVER_CANCELING_TO_OUTPUT_LIST_ADAPTER));
        assertEquals(0, registered(main, Message.PASS_OBSERVER_CANCELING_TO_PARTITION_LIST_ADAPTER));
    }

    @Test
    public void test4_armingAPartitionShowsOnItsInputs() {
        Activity main = openDetails();
        boolean wasArmed = toggle(main, R.id.partitionsListView, 0).isChecked();
        toggle(main, R.id.partitionsListView, 0).performClick();
        AppHost.idleUntil(() -> StatusProcessor.getInstance().sentPartitionArm != null);
        assertTrue(row(main, R.id.partitionsListView, 0).findViewById(R.id.partitionPrBar).isShown());
        assertEquals(1, AppHost.deliverPushes(server));
        assertEquals(!wasArmed, toggle(main, R.id.partitionsListView, 0).isChecked());
        // The label of partition 1's inputs follows its new state after the push.
        String state = wasArmed ? "P1 - disarmed" : "P1 - armed";
        assertEquals(4, list(main, R.id.inputsListView).getAdapter().getCount());
        assertEquals(state, text(main, R.id.inputsListView, 0, R.id.partitionName));
        assertEquals(state, text(main, R.id.inputsListView, 1, R.id.partitionName));
        // Input 4 belongs to partition 2, whose state did not change.
        assertEquals("P2 - armed", text(main, R.id.inputsListView, 3, R.id.partitionName));
    }

    @Test
    public void test5_aStatusWithoutPartitionsLeavesTheirEmptyListNoHeight() {
        Activity main = openDetails();
        // A status push built by hand: only two inputs and two outputs, and no partition keys.
        java.util.Map<String, String> status = new java.util.HashMap<>();
        status.put("type", "statusChanges");
        status.put("hwId", "A1:B2:C3:D4:E5:F6");
        status.put("online", "true");
        status.put("ade", "0");
        for (String key : Arrays.asList("in1", "in2", "out1", "out2")) {
            status.put(key, "off");
        }
        // Handed to the app's push handling as if it came from the server.
        AppHost.deliverPush(status);
        AppHost.idleUntil(() -> list(main, R.id.partitionsListView).getAdapter().getCount() == 0);
        // The input list shrinks to the two inputs the push names.
        assertEquals(2, list(main, R.id.inputsListView).getAdapter().getCount());
        // A zero height means the empty partitions list takes no space on screen.
        assertEquals(0, list(main, R.id.partitionsListView).getLayoutParams().height);
    }

    @Test
    public void test5_aStatusPushRedrawsTheScreen() {
        Activity main = openDetails();
        boolean wasOn = toggle(main, R.id.outputsListView, 1).isChecked();
        // Output 2 is switched elsewhere while the screen shows: the stand-in pushes the status.
        TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials("A1:B2:C3:D4:E5:F6",
                AppIDManager.getAppID(main), new PushService(main).GetDeviceName(), "");
        // Switches output 2 through the library directly, not through the screen; the Kotlin
        // callback must return Unit, hence Unit.INSTANCE from Java.
        TCCApiServices.Companion.setRelayState(credentials, 2, wasOn ? TCCRelayState.OFF : TCCRelayState.ON, null, errors -> Unit.INSTANCE);
        // Each check hands over any queued push, so the wait ends once exactly one push has been
        // delivered.
        AppHost.idleUntil(() -> AppHost.deliverPushes(server) == 1);
        assertEquals(!wasOn, toggle(main, R.id.outputsListView, 1).isChecked());
    }
}
