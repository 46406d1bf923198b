/*
 * Drives the device settings list against a TccServer started once for the class, with the app's
 * add screens putting up to three devices into storage first. The list's rows are reached by
 * position, expanded with their open button, and edited through their name fields, icon dialog,
 * inner input, output and partition lists, pulse spinners and trash button. After each edit the
 * test waits until RealmDatabaseOperations holds the new value, then checks the redrawn texts, the
 * notifications database and the toasts. The deletion tests also check the server side, by
 * querying status with the phone's own credentials.
 */
package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.services.TCCApiServices;
import kotlin.Unit;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device settings screen against the TCC stand-in: the seeded device "A1:B2:C3:D4:E5:F6"
 * (4 inputs, 2 outputs, 2 partitions) added through the app's add screens, then its row opened,
 * renamed, given an icon, its inner names and pulse times edited, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DeviceSettingsTest {

    /**
     * Hardware id of the first device, used for adding, for alarm pushes and for looking up its
     * notifications.
     */
    private static final String GARAGE = "A1:B2:C3:D4:E5:F6";

    private static TccServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Adds the Garage device, opens "Device settings" from the drawer and opens its row. */
    private static Activity openGarageRow() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, GARAGE + ",127.0.0.1,2030,1", "Garage", "admin", "1234");
        AppHost.drawer(main, "Device settings");
        // Garage is the only device here, so it sits at position 0.
        tapOpen(main, row(main, 0));
        return main;
    }

    private static View row(Activity main, int position) {
        // getChildAt counts visible children, so a position matches the list position only while
        // the list is scrolled to its top.
        return ((ListView) main.findViewById(R.id.adapterListView)).getChildAt(position);
    }

    private static void tapOpen(Activity main, View row) {
        row.findViewById(R.id.setOpenUpAndDownBtn).performClick();
        // The clock is moved on before idling so that any delayed work the tap posts is run, not
        // just work that is ready now.
        AppHost.advance(100);
        AppHost.idleFor(300);
    }

    /** The row of an inner list (inputs, outputs or partitions) of the open adapter row. */
    private static View inner(Activity main, int listId, int position) {
        return ((ListView) main.findViewById(listId)).getChildAt(position);
    }

    private static void click(View view) {
        view.performClick();
        AppHost.idleFor(300);
    }

    /**
     * Taps the row's trash button and confirms with "Yes". A push's alert, shown from its own
     * thread, may come up after the confirmation, so the confirmation is looked up by its type
     * (a loading dialog is an AlertDialog too).
     */
    private static void delete(View row) {
        click(row.findViewById(R.id.settings_deleteAdapter));
        AlertDialog confirmation = null;
        // The loop keeps the last matching dialog, and ProgressDialog is excluded because it
        // extends AlertDialog.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                confirmation = (AlertDialog) dialog;
            }
        }
        click(confirmation.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Adapter stored() {
        // In the single-device tests, and after Cottage is deleted, the first stored adapter is
        // Garage.
        return RealmDatabaseOperations.getInstance().getFirstAdapter();
    }

    /** An alarm push of the device, as the platform hands it to the app's push service. */
    private static void alarm(String hwId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "alarm");
        data.put("hwId", hwId);
        data.put("body", "Alarm");
        // A current timestamp makes the push look fresh when the app stores it as a notification.
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        AppHost.deliverPush(data);
    }

    private static List<String> deviceNamesOfNotifications(Context context, String hwId) {
        List<String> names = new ArrayList<>();
        // Collects the device name each stored notification carries, which is how renames and
        // deletions are seen to reach notifications.
        for (NotificationItemModel item : new NotificationsDatabase(context).getAllNotificationItemsByHwId(hwId)) {
            names.add(item.getDeviceName());
        }
        return names;
    }

    /** Adds the Garage device, then the Cottage device on its free slot 2. */
    private static Activity twoAdapters() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, GARAGE + ",127.0.0.1,2030,1", "Garage", "admin", "1234");
        // Cottage is added on slot 2, so it is listed second, at position 1.
        AppHost.addAnotherAdapter(main, "0102030405,127.0.0.1,2030,2", "Cottage", "owner", "secret");
        return main;
    }

    @Test
    public void longPressInTheGridOpensTheRowWhichFetchesAndStoresTheNames() {
        Activity main = twoAdapters();
        AppHost.drawer(main, "Main screen");
        GridView grid = main.findViewById(R.id.adapterGridView);
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is saved so it can be restored once the offline case has been
        // checked.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // In the grid, child 1 is Cottage; with no active network, the long press only shows the
        // no-internet toast and fetches nothing.
        grid.getChildAt(1).findViewById(R.id.adapter_icon).performLongClick();
        AppHost.idleFor(300);
        assertEquals(main.getString(R.string.NoInternetNoGetStatus), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(online);
        View row = row(main, 1);
        // The row is closed first so that the open tap is what starts the fetch.
        click(row.findViewById(R.id.setCloseUpAndDownBtn));
        tapOpen(main, row);
        // The fetched input names are stored joined by newlines, so the wait ends once both have
        // arrived.
        AppHost.idleUntil(() -> "Input 1\nInput 2".equals(RealmDatabaseOperations.getInstance().getAdapters().get(1).getInputsName()));
        AppHost.idleFor(300);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("0102030405", "COTTAGE", "Input 1", "Input 2", "Output 1", "Partition 1")));
        // Garage's id is absent because only Cottage's row is expanded; the name is shown
        // upper-cased.
        assertFalse(texts.contains("A1:B2:C3:D4:E5:F6"));

        // A long press on the hardware id copies it to the clipboard.
        row(main, 1).findViewById(R.id.settings_hwid).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0102030405", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Each row's status that keeps the user waiting offers Cancel after ten seconds. */
    @Test
    public void eachSlowStatusOffersCancelAfterTenSeconds() {
        Activity main = twoAdapters();
        AppHost.addAnotherAdapter(main, "0A:0B:0C:0D:0E:0F,127.0.0.1,2030,1", "Shed", "admin", "1234");
        AppHost.drawer(main, "Device settings");
        // Positions 1 and 2 are Cottage and Shed, the two rows added after the first.
        for (int position = 1; position <= 2; position++) {
            // Holding the server's monitor keeps its reply back, so the loading dialog stays up
            // while the clock moves ten seconds.
            synchronized (server) {
                // The stand-in answers once the test lets it go.
                tapOpen(main, row(main, position));
                AppHost.advance(10000);
                android.app.ProgressDialog loading = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());
                // After ten seconds the loading dialog's negative button becomes visible; the next
                // second is advanced while the lock is still held.
                assertEquals(View.VISIBLE, loading.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
                AppHost.advance(1000);
            }
            // Leaving the block lets the reply through, and the dialog closes before the next row
            // is tried.
            AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void renamingTrimsTheNameAndRenamesTheStoredNotifications() {
        Activity main = openGarageRow();
        // The alarm stores a notification under the old name, so the rename can be seen to reach
        // it.
        alarm(GARAGE);
        View row = row(main, 0);
        click(row.findViewById(R.id.edit_device_name));
        ((EditText) row.findViewById(R.id.settings_adapter_name_edit)).setText("  My   Box  ");
        click(row.findViewById(R.id.edit_device_name));
        // "  My   Box  " is stored as "my box": trimmed, inner spaces collapsed to one and
        // lower-cased, while the row shows it upper-cased.
        AppHost.idleUntil(() -> "my box".equals(stored().getLocalName()));
        AppHost.idleFor(300);
        assertEquals("MY BOX", ((TextView) row(main, 0).findViewById(R.id.settings_adapter_name2)).getText().toString());
        assertEquals(Arrays.asList("my box"), deviceNamesOfNotifications(main, GARAGE));

        // An empty name keeps the old one; more than 30 characters are refused with a toast.
        click(row(main, 0).findViewById(R.id.edit_device_name));
        EditText edit = row(main, 0).findViewById(R.id.settings_adapter_name_edit);
        // The field accepts 30 characters, so 32 typed leave "...0123" and raise the too-long
        // toast.
        edit.setText("abcdefghijklmnopqrstuvwxyz012345");
        assertEquals("abcdefghijklmnopqrstuvwxyz0123", edit.getText().toString());
        assertEquals(main.getString(R.string.tooLongTextMsg), ShadowToast.getTextOfLatestToast());
        // A name of spaces only is not stored.
        edit.setText("   ");
        click(row(main, 0).findViewById(R.id.edit_device_name));
        AppHost.idleFor(300);
        assertEquals("my box", stored().getLocalName());
    }

    @Test
    public void theChosenIconIsStoredAndShown() {
        Activity main = openGarageRow();
        click(row(main, 0).findViewById(R.id.set_openIconSelectionDialogBtn));
        Activity dialog = AppHost.follow(main);
        GridView icons = dialog.findViewById(R.id.iconsGridView);
        // The dialog offers 15 icons, and the first is drawn with the red frame background.
        assertEquals(15, icons.getCount());
        assertEquals(R.drawable.bg_rectangle_redframe, shadowOf(icons.getChildAt(0).findViewById(R.id.icon_element).getBackground()).getCreatedFromResId());
        // Position 6 is stored as "main_icon007"; the tap also finishes the dialog.
        icons.performItemClick(icons.getChildAt(6), 6, 6);
        assertTrue(dialog.isFinishing());
        // main is resumed by hand so it redraws with the stored icon.
        AppHost.resume(main);
        AppHost.idleUntil(() -> "main_icon007".equals(stored().getIconName()));
        AppHost.idleFor(300);
        ImageView icon = row(main, 0).findViewById(R.id.set_settingsIconImage);
        assertEquals(R.drawable.main_icon007, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The icon dialog outlives its process: restored there, the tapped icon is stored. */
    @Test
    public void theIconDialogRestoredInANewProcessStoresTheTappedIcon() throws Exception {
        Activity main = openGarageRow();
        click(row(main, 0).findViewById(R.id.set_openIconSelectionDialogBtn));
        // The dialog is rebuilt in a new process, so the tap must store the icon without the
        // activity that opened it.
        GridView icons = AppHost.restoreInNewProcess(AppHost.follow(main)).findViewById(R.id.iconsGridView);
        icons.performItemClick(icons.getChildAt(6), 6, 6);
        AppHost.idleUntil(() -> "main_icon007".equals(stored().getIconName()));
    }

    @Test
    public void innerNamesAndAnOutputsPulseTimeAreStored() {
        Activity main = openGarageRow();
        click(inner(main, R.id.inputsListInSettings, 1).findViewById(R.id.edit));
        ((EditText) inner(main, R.id.inputsListInSettings, 1).findViewById(R.id.edit_name)).setText("Door");
        click(inner(main, R.id.inputsListInSettings, 1).findViewById(R.id.edit));
        // Input names are stored as one newline-joined string, and only index 1 changes.
        AppHost.idleUntil(() -> "Input 1\nDoor\nInput 3\nInput 4".equals(stored().getInputsName()));

        click(inner(main, R.id.partitionListInSettings, 1).findViewById(R.id.edit));
        ((EditText) inner(main, R.id.partitionListInSettings, 1).findViewById(R.id.edit_name)).setText("");
        click(inner(main, R.id.partitionListInSettings, 1).findViewById(R.id.edit));

        click(inner(main, R.id.outputsListInSettings, 1).findViewById(R.id.output_item_edit));
        View output = inner(main, R.id.outputsListInSettings, 1);
        ((EditText) output.findViewById(R.id.output_item_edit_name)).setText("Gate");
        click(output.findViewById(R.id.pulseToggleBtn));
        // Switching the pulse on redraws the row, so the output's view is looked up again before
        // its spinners are set.
        output = inner(main, R.id.outputsListInSettings, 1);
        ((Spinner) output.findViewById(R.id.minutesSpinner)).setSelection(2);
        ((Spinner) output.findViewById(R.id.secondsSpinner)).setSelection(5);
        AppHost.idleFor(100);
        click(output.findViewById(R.id.output_item_save));
        // Minute index 2 and second index 5 give the "2 min 5 s" shown below, which is stored as
        // 2*60+5 = 125 for the second output, while the first stays 0.
        AppHost.idleUntil(() -> "0\n125".equals(stored().getOutputPulseSeconds()));
        AppHost.idleFor(300);
        assertEquals("Output 1\nGate", stored().getOutputsName());
        assertEquals("-1\n0", stored().getOutputPulseStates());
        assertEquals("Partition 1\nPartition 2", stored().getPartitionsName());
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Door", "Gate", "2 min 5 s")));
    }

    @Test
    public void aNameTypedBackToItselfIsWhatTheNextRedrawShows() {
        Activity main = openGarageRow();
        click(inner(main, R.id.inputsListInSettings, 0).findViewById(R.id.edit));
        click(inner(main, R.id.partitionListInSettings, 0).findViewById(R.id.edit));
        click(inner(main, R.id.outputsListInSettings, 0).findViewById(R.id.output_item_edit));
        // Each pair is a list id and the id of its name field inside that list's first row.
        int[][] fields = {{R.id.inputsListInSettings, R.id.edit_name}, {R.id.partitionListInSettings, R.id.edit_name},
                {R.id.outputsListInSettings, R.id.output_item_edit_name}};
        String[] names = {"Input 1", "Partition 1", "Output 1"};
        for (int i = 0; i < names.length; i++) {
            EditText edit = inner(main, fields[i][0], 0).findViewById(fields[i][1]);
            edit.setText("Other");
            // Each field is typed away from its name and back again, so the redraw must show the
            // last typed text and not "Other".
            edit.setText(names[i]);
        }
        // Switching the output's pulse on redraws the adapter's row.
        click(inner(main, R.id.outputsListInSettings, 0).findViewById(R.id.pulseToggleBtn));
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((EditText) inner(main, fields[i][0], 0).findViewById(fields[i][1])).getText().toString());
        }
    }

    @Test
    public void aNewPulseTimeStartsAtOneSecondAndNeverGoesBelowIt() {
        Activity main = openGarageRow();
        click(inner(main, R.id.outputsListInSettings, 0).findViewById(R.id.output_item_edit));
        click(inner(main, R.id.outputsListInSettings, 0).findViewById(R.id.pulseToggleBtn));
        View output = inner(main, R.id.outputsListInSettings, 0);
        Spinner seconds = output.findViewById(R.id.secondsSpinner);
        // A newly switched-on pulse shows 1 s, and selecting position 0 of the seconds spinner
        // still leaves 1 selected, so that is what is stored.
        assertEquals("1 s", ((TextView) output.findViewById(R.id.pulseTime)).getText().toString());
        seconds.setSelection(0);
        assertEquals(1, seconds.getSelectedItem());
        click(output.findViewById(R.id.output_item_save));
        AppHost.idleUntil(() -> "1\n0".equals(stored().getOutputPulseSeconds()));
    }

    @Test
    public void deletingOneOfTwoAdaptersKeepsTheOtherListed() {
        Activity main = twoAdapters();
        AppHost.drawer(main, "Device settings");
        tapOpen(main, row(main, 1));
        // Cottage, at position 1, is deleted; Garage stays stored and listed, and the drawer menu
        // keeps 6 entries.
        delete(row(main, 1));
        AppHost.idleUntil(() -> ((ListView) main.findViewById(R.id.adapterListView)).getChildCount() == 1);
        assertEquals(GARAGE, stored().getSimId());
        assertTrue(AppHost.visibleTexts(main).contains("GARAGE"));
        assertEquals(6, ((ListView) main.findViewById(R.id.menuList)).getCount());
    }

    @Test
    public void deletingTheLastAdapterFreesItsSlotAndLeavesTheAddScreen() {
        Activity main = openGarageRow();
        alarm(GARAGE);
        delete(row(main, 0));
        // Once no adapter is left the app moves to the add screen, which is detected by its QR
        // button; the menu shrinks to 4 entries.
        AppHost.idleUntil(() -> main.findViewById(R.id.qrCodeBtn1) != null);
        AppHost.idleFor(500);
        assertEquals(0, RealmDatabaseOperations.getInstance().getAdaptersSize());
        // Deleting the device also drops the notifications stored for it.
        assertEquals(Collections.emptyList(), deviceNamesOfNotifications(main, GARAGE));
        assertEquals(main.getString(R.string.deleteAdapterSuccessInfo), ShadowToast.getTextOfLatestToast());
        ListView menu = main.findViewById(R.id.menuList);
        assertEquals(4, menu.getCount());

        // The stand-in no longer knows this phone on the device.
        TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials(GARAGE,
                AppIDManager.getAppID(main), new PushService(main).GetDeviceName(), "");
        // Null means the server has not answered yet, an empty string means no error, and
        // otherwise the first error's code is kept.
        String[] code = new String[1];
        TCCApiServices.Companion.getStatus(credentials, (status, headers, errors) -> {
            code[0] = errors == null ? "" : errors.get(0).getCode();
            return Unit.INSTANCE;
        });
        AppHost.idleUntil(() -> code[0] != null);
        // The server answers loginFalse, so deletion also removed this phone's access on the
        // device.
        assertEquals("loginFalse", code[0]);
    }
}
