package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.fragments.AddNew3GAdapter;
import hu.garvibex.adapter3g.android.qrcode.QrCodeScannerActivity;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding an adapter: the scanned code, the lookup of a bare id, and the registration
 * of the phone on the adapter's slot, from the start against the TCC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAdapterTest {

    /**
     * The colon form of the hardware id; bareIdIsLocated expects the lookup of "A1B2C3D4E5F6" to
     * come back as exactly this text.
     */
    private static final String GARAGE = "A1:B2:C3:D4:E5:F6";

    /**
     * Shared by every test in the class, so its state can carry from one test to the next.
     */
    private static TccServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The camera shows a QR code of "HWID,IP,PORT,SLOT"; the credentials screen opens. */
    @Test
    public void scannedCodeOpensCredentials() throws Exception {
        Activity main = AppHost.launch();
        main.findViewById(R.id.qrCodeBtn1).performClick();
        QrCodeScannerActivity scanner = AppHost.follow(main);
        // The scanner keeps its camera in a private field, so reflection fetches it; its shadow
        // can then feed preview frames as a real camera would.
        Field field = QrCodeScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);

        // A blank frame holds no code, so the scanner must keep running.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(scanner.isFinishing());
        // A frame with a valid four-field code must make the scanner finish.
        shadowOf(camera).invokePreviewCallback(frame(camera, GARAGE + ",127.0.0.1,2030,1"));
        assertTrue(scanner.isFinishing());
        // follow left main paused behind the scanner; after the scanner closes, main is resumed by
        // hand, as the platform would.
        AppHost.idleFor(100);
        AppHost.resume(main);
        assertEquals(GARAGE, text(main, R.id.addDeviceHwId));
    }

    /** Each wrong or empty field of a code is told in one toast. */
    @Test
    public void wrongCodeIsTold() {
        Activity main = AppHost.launch();
        AppHost.scan(main, ",10.5,0,1");
        // Each bad field adds its own reason, joined by commas in one toast: an empty id, "10.5"
        // as an address and port "0".
        assertEquals("The QR code is not valid: missing SIM ID, invalid IP address, invalid port!", ShadowToast.getTextOfLatestToast());
        AppHost.scan(main, "A1:B2:XY,bad_domain!,,1");
        assertEquals("The QR code is not valid: invalid SIM or hardware ID, invalid domain, missing port!", ShadowToast.getTextOfLatestToast());
        // A single field like this one gets only the short message, and no credentials screen
        // opens.
        AppHost.scan(main, "A1B2C3D4E5F6A1B2C3D4E5");
        assertEquals("The QR code is not valid.", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.addDeviceHwId));
        // A ten-digit id, a domain name, the top port 65535 and slot 2 are all accepted.
        AppHost.scan(main, "0102030405,tcc.example.com,65535,2");
        assertEquals("0102030405", text(main, R.id.addDeviceHwId));
    }

    /** A bare id is looked up without colons, then with them; an unknown one is told. */
    @Test
    public void bareIdIsLocated() {
        Activity main = AppHost.launch();
        String address = server.url().replaceAll("http://(.*):(\\d+)/.*", "$1,$2");
        AppHost.scan(main, "A1B2C3D4E5F6");
        // The lookup is answered by the server off the main thread, so the test polls instead of
        // idling a fixed time.
        AppHost.idleUntil(() -> main.findViewById(R.id.addDeviceHwId) != null);
        assertEquals(GARAGE, text(main, R.id.addDeviceHwId));
        // The bare id becomes the full four-field text, in colon form and with slot 1, as the
        // credentials fragment's "scanText" argument.
        assertEquals(GARAGE + "," + address + ",1", credentials(main).getArguments().getString("scanText"));

        // Back closes the credentials screen; the wait lets that settle before the next scan.
        main.onBackPressed();
        AppHost.idleFor(300);
        AppHost.scan(main, "0102030405");
        AppHost.idleUntil(() -> main.findViewById(R.id.addDeviceHwId) != null);
        // Unlike the first id, this one comes back unchanged.
        assertEquals("0102030405," + address + ",1", credentials(main).getArguments().getString("scanText"));

        main.onBackPressed();
        AppHost.idleFor(300);
        AppHost.scan(main, "0A0B0C0D0E");
        // An id the server does not know is told only after its answer, so the test waits for the
        // toast.
        AppHost.idleUntil(() -> "The QR code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.findViewById(R.id.addDeviceHwId));
    }

    /**
     * The user leaves the app while a bare id is looked up; the answer opens the
     * credentials screen, shown on return, and the add screen keeps no receiver once left.
     */
    @Test
    public void lookupAnsweredWhileAwayIsShownOnReturn() {
        Activity main = AppHost.launch();
        // The add screen is paused, saved and stopped before the main thread runs, so the lookup
        // answer arrives while the user is away.
        AppHost.scanThenLeave(main, "A1B2C3D4E5F6");
        AppHost.idleUntil(() -> credentials(main) != null);
        AppHost.resume(main);
        assertEquals(GARAGE, text(main, R.id.addDeviceHwId));
        // Counts receivers of AddNew3GAdapter's inner classes still registered in the local
        // broadcast manager; there must be none.
        assertEquals(0, AppHost.registrations(AddNew3GAdapter.class));
    }

    /**
     * Empty fields and a wrong password are told; the right one stores the adapter, which
     * the main screen shows, and a second scan of it is refused.
     */
    @Test
    public void registrationStoresAdapter() {
        Activity main = AppHost.launch();
        AppHost.scan(main, GARAGE + ",127.0.0.1,2030,1");
        // With the user name and password empty, their message comes first, even though the name
        // is filled in.
        register(main, "Garage", "", "");
        assertEquals("Please enter the user name and the password.", ShadowToast.getTextOfLatestToast());
        register(main, "", "admin", "1234");
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        register(main, "Garage", "admin", "4321");
        // The password is checked by the server, so the toast comes later; nothing may be stored.
        AppHost.idleUntil(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, RealmDatabaseOperations.getInstance().getAdapters().size());

        main.findViewById(R.id.addDeviceIconBtn).performClick();
        Activity icons = AppHost.follow(main);
        GridView grid = icons.findViewById(R.id.iconsGridView);
        // Position 6 is the seventh icon, which the stored adapter must name "main_icon007".
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        AppHost.idleFor(100);
        // The icon screen finished; main is resumed by hand, as after the scanner.
        AppHost.resume(main);
        register(main, "Garage", "admin", "1234");
        // The OK button disappears once the credentials screen is gone.
        AppHost.idleUntil(() -> main.findViewById(R.id.addDeviceOkBtn) == null);
        AppHost.idleFor(500);
        List<Adapter> adapters = RealmDatabaseOperations.getInstance().getAdapters();
        assertEquals(1, adapters.size());
        Adapter adapter = adapters.get(0);
        assertEquals(Arrays.asList(GARAGE, "Garage", "main_icon007", "1"),
                Arrays.asList(adapter.getSimId(), adapter.getLocalName(), adapter.getIconName(), adapter.getIndex()));
        assertTrue(AppHost.visibleTexts(main).contains("Garage"));
        assertEquals(6, ((ListView) main.findViewById(R.id.menuList)).getCount());

        AppHost.drawer(main, "Add new adapter");
        AppHost.scan(main, GARAGE + ",127.0.0.1,2030,1");
        // The same hardware id is refused at scan time, before any credentials screen.
        assertEquals("This adapter has already been added.", ShadowToast.getTextOfLatestToast());
    }

    /** A slot held by another phone is told with its holder, and can be taken over. */
    @Test
    public void heldSlotCanBeForced() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, GARAGE + ",127.0.0.1,2030,1", "Garage", "admin", "1234");
        AppHost.drawer(main, "Add new adapter");
        AppHost.scan(main, "0102030405,127.0.0.1,2030,1");
        register(main, "Cottage", "owner", "secret");
        // The holder's dialog comes only after the server's answer, so the test waits until it
        // shows.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(main).contains(
                "This user slot of the adapter is already used by another phone.\n\nowner (Another phone)"));
        // While the dialog is open, only the first adapter is stored.
        assertEquals(1, RealmDatabaseOperations.getInstance().getAdapters().size());

        // The positive button takes the slot over; a second adapter is then stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.addDeviceOkBtn) == null);
        AppHost.idleFor(500);
        assertEquals(2, RealmDatabaseOperations.getInstance().getAdapters().size());
        List<String> texts = AppHost.visibleTexts(main);
        // The main screen shows adapter names in upper case; the full text list is printed if the
        // check fails.
        assertTrue(texts.toString(), texts.contains("GARAGE") && texts.contains("COTTAGE"));
    }

    /** Fills in the credentials screen and taps OK. */
    private static void register(Activity main, String name, String user, String password) {
        ((EditText) main.findViewById(R.id.addDeviceName)).setText(name);
        ((EditText) main.findViewById(R.id.addDeviceUserName)).setText(user);
        ((EditText) main.findViewById(R.id.addDevicePassword)).setText(password);
        main.findViewById(R.id.addDeviceOkBtn).performClick();
        // A short idle runs the checks on the main thread; answers from the server need the
        // caller's own wait.
        AppHost.idleFor(100);
    }

    private static Fragment credentials(Activity main) {
        // The credentials screen is the fragment with this tag; null while it is not shown.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(FragmentTags.SUCCESS_ADD_ADAPTER);
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** An NV21 preview frame of the camera's size showing a QR code of the text (blank for null). */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width×height luma bytes followed by interleaved chroma at quarter size, so
        // 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Full luma makes the background white.
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            // The code is square, sized to the shorter side, and drawn from the top-left corner.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // A dark module sets the luma byte of that pixel to 0; rows are width
                        // bytes long.
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        // Chroma 0x80 carries no colour, leaving a grey-scale image.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        return nv21;
    }
}
