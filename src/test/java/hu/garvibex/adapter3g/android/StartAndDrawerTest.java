/*
 * Robolectric tests that launch the app's activities against one local TccServer and check where
 * it starts, what the drawer lists and opens, the action bar title, back button and notification
 * counter, and the Help and Contact screens. Every test reads or writes the same application-wide
 * preferences and app database, so a test sets the state it depends on before launching. Most
 * steps go through AppHost, which launches the activity, drives the drawer and waits on the
 * looper. Checks are made on fragment class names and on visible text, not on internal fields.
 */
package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hu.garvibex.adapter3g.android.activities.LockScreenActivity;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.SplashScreen;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.fragments.AppSettingsFragment;
import hu.garvibex.adapter3g.android.fragments.ContactFragment;
import hu.garvibex.adapter3g.android.fragments.HelperFragment;
import hu.garvibex.adapter3g.android.fragments.MainScreenFragment;
import hu.garvibex.adapter3g.android.menu.MenuElement;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.utils.Constans;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (splash routing), MainActivity's drawer, action bar and exit dialog, and the Help and
 * Contact screens, run from the launcher activity against the TCC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartAndDrawerTest {

    /**
     * Shared by every test in the class; started once before the first test and stopped after the
     * last.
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

    /**
     * Returns the simple class name of the fragment in the main container, so tests compare plain
     * strings; called before any fragment is attached it throws NullPointerException.
     */
    private static String screen(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainContainer).getClass().getSimpleName();
    }

    /**
     * Reads the drawer's items through the list's adapter in position order, so rows that are
     * scrolled off screen are counted too.
     */
    private static List<String> menuTitles(Activity main) {
        ListView menu = main.findViewById(R.id.menuList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(((MenuElement) menu.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * The title lives in the custom action bar view, not in the support action bar's own title.
     */
    private static String title(Activity main) {
        return ((TextView) ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle)).getText().toString();
    }

    /** The class of the activity the splash screen starts after its second, with these settings. */
    private static String splashRoute(boolean usePassword, long minutesSinceLastOpen, boolean askFirstTime) {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences are written before the splash is built, so its startup reads these
        // values.
        SharedPreferencesManager.setBooleanPreference(context, "USE_TEXT_PASSWORD", usePassword);
        SharedPreferencesManager.setBooleanPreference(context, "SHOULD_ASK_PASSWORD_FIRST_TIME", askFirstTime);
        // Stored as epoch seconds in a string; for example, 6 minutes gives the current second
        // minus 360.
        SharedPreferencesManager.setStringPreference(context, "LAST_OPENED_TIME", String.valueOf(System.currentTimeMillis() / 1000 - minutesSinceLastOpen * 60));
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // One second of virtual time lets the splash's delay run out, so it starts the next
        // activity and finishes.
        AppHost.advance(1000);
        assertTrue(splash.isFinishing());
        // The shadow records started intents, and this call takes the one the splash queued.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startOpensMainActivityWithTheAddScreenWhenNoAdapterIsStored() {
        Activity main = AppHost.launch();
        assertTrue(main instanceof MainActivity);
        // With nothing stored, the first screen is the add-adapter screen.
        assertEquals("AddNew3GAdapter", screen(main));
        assertTrue(AppHost.visibleTexts(main).contains("Scan the QR code on the adapter to add it."));
    }

    @Test
    public void anAdapterStoredBySchemaVersionTwoIsKeptAndGetsItsPulseValues() throws Exception {
        // The database as version 2 of the app left it: no public address and no pulse columns.
        ArrayList<String> columns = new ArrayList<>();
        // Builds the column list by reflection over Adapter's instance fields, leaving out the
        // three fields the launch below is expected to add.
        for (java.lang.reflect.Field field : Adapter.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !Arrays.asList("outerIpAddress", "outputPulseSeconds", "outputPulseStates").contains(field.getName())) {
                columns.add(field.getName());
            }
        }
        HashMap<String, Object> row = new HashMap<>();
        row.put("adapterId", "20200101120000");
        row.put("localName", "garage");
        row.put("simId", "A1:B2:C3:D4:E5:F6");
        row.put("iconName", "main_icon001");
        // Every value is stored as a string, even the index.
        row.put("index", "1");
        // Per-output values are newline-joined, one line per output, so this adapter has two
        // outputs.
        row.put("outputsName", "Output 1\nOutput 2");
        row.put("outputIndexes", "1\n2");
        // Both maps are keyed by the Adapter class name: one maps the table to its column names,
        // the other to its rows.
        LinkedHashMap<String, ArrayList<String>> tables = new LinkedHashMap<>();
        tables.put(Adapter.class.getName(), columns);
        LinkedHashMap<String, ArrayList<HashMap<String, Object>>> rows = new LinkedHashMap<>();
        rows.put(Adapter.class.getName(), new ArrayList<>(Arrays.asList(row)));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), Constans.ADAPTER3G);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // The version is written first, ahead of the tables and rows, so the file reads as a
            // version-2 store.
            out.writeLong(2);
            out.writeObject(tables);
            out.writeObject(rows);
        }

        assertTrue(AppHost.launch() instanceof MainActivity);
        // Polls until the upgrade has filled in the pulse seconds, one "0" per output line.
        AppHost.idleUntil(() -> "0\n0".equals(RealmDatabaseOperations.getInstance().getFirstAdapter().getOutputPulseSeconds()));
        assertEquals("garage", RealmDatabaseOperations.getInstance().getFirstAdapter().getLocalName());
        // Pulse states default to -1 for each of the two outputs.
        assertEquals("-1\n-1", RealmDatabaseOperations.getInstance().getFirstAdapter().getOutputPulseStates());
    }

    @Test
    public void splashRoutesToTheLockScreenOnlyWhenAPasswordIsDue() {
        // Traced cases: with a password set, 6 minutes since the last open locks and 1 minute does
        // not. Without a password, even 60 minutes does not lock, while the ask-first-time flag
        // locks at 0 minutes.
        assertEquals(LockScreenActivity.class.getName(), splashRoute(true, 6, false));
        assertEquals(MainActivity.class.getName(), splashRoute(true, 1, false));
        assertEquals(MainActivity.class.getName(), splashRoute(false, 60, false));
        assertEquals(LockScreenActivity.class.getName(), splashRoute(false, 0, true));
    }

    @Test
    public void drawerWithoutAdapterOpensEachScreenAndBackOnTheAddScreenAsksToExit() {
        Activity main = AppHost.launch();
        // Lets the activity settle before the toolbar's navigation button is looked for.
        AppHost.advance(100);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button has no id to find it by, so each ImageButton child of the toolbar
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Runs 500 ms of frames so the drawer's opening animation finishes before its state is
        // checked.
        AppHost.frames(main, 500);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Without a stored adapter there are four entries, and none of them is Main screen or
        // Device settings.
        assertEquals(Arrays.asList("Add new adapter", "App settings", "Help", "Contact"), menuTitles(main));
        // Pairs of menu title and expected fragment class; the add screen comes last so the back
        // press below starts from it.
        String[][] screens = {{"App settings", "AppSettingsFragment"}, {"Help", "HelperFragment"},
                {"Contact", "ContactFragment"}, {"Add new adapter", "AddNew3GAdapter"}};
        for (String[] entry : screens) {
            AppHost.drawer(main, entry[0]);
            assertEquals(entry[1], screen(main));
            // Only the add screen's title is left unchecked.
            if (!entry[1].equals("AddNew3GAdapter")) {
                assertEquals(entry[0], title(main));
            }
        }
        AppHost.frames(main, 500);
        // Picking an entry also closes the drawer.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        assertTrue(AppHost.visibleTexts(main).contains("Do you want to exit the app?"));
    }

    @Test
    public void drawerWithAnAdapterAddsMainScreenAndDeviceSettings() {
        Activity main = AppHost.launch();
        // The QR text holds the hardware id, address, port and a last field, followed by the name,
        // user and password.
        AppHost.addAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1", "Garage", "admin", "1234");
        // Once an adapter is stored, Main screen and Device settings join the menu.
        assertEquals(Arrays.asList("Main screen", "Add new adapter", "Device settings", "App settings", "Help", "Contact"), menuTitles(main));
        AppHost.drawer(main, "Device settings");
        assertEquals("SettingsFragment", screen(main));
        // The settings screen shows the adapter name in upper case.
        assertTrue(AppHost.visibleTexts(main).contains("GARAGE"));
        AppHost.drawer(main, "Main screen");
        assertEquals("AdapterDetailsFragment", screen(main));
        assertEquals("Garage", title(main));
        // With a single adapter, back on its details screen asks to exit, just as it does on the
        // add screen.
        main.onBackPressed();
        assertTrue(AppHost.visibleTexts(main).contains("Do you want to exit the app?"));
    }

    @Test
    public void backArrowOnTheDetailsOfOneOfTwoAdaptersReturnsToTheGrid() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1", "Garage", "admin", "1234");
        AppHost.addAnotherAdapter(main, "0A:0B:0C:0D:0E:0F,127.0.0.1,2030,1", "Shed", "admin", "1234");
        // The back arrow sits in the custom action bar view, which stays the same view across
        // screens, so one reference is enough.
        View back = ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.actionBarBackButton);
        assertEquals("MainScreenFragment", screen(main));
        // On the grid of adapters the back arrow is hidden.
        assertFalse(back.isShown());
        // Grid tiles show names in upper case, so the tile is found by "SHED".
        AppHost.withText(main, "SHED").performClick();
        AppHost.idleUntil(() -> "AdapterDetailsFragment".equals(screen(main)));
        assertEquals("Shed", title(main));
        assertTrue(back.isShown());
        back.performClick();
        AppHost.idleUntil(() -> "MainScreenFragment".equals(screen(main)));
        assertTrue(AppHost.visibleTexts(main).contains("GARAGE"));
    }

    /**
     * Each screen listens to its broadcasts once while shown, however often the app is left and
     * resumed, and not at all once left.
     */
    @Test
    public void screensListenOnceWhileShownAndNotOnceLeft() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1", "Garage", "admin", "1234");
        AppHost.addAnotherAdapter(main, "0A:0B:0C:0D:0E:0F,127.0.0.1,2030,1", "Shed", "admin", "1234");
        // Each row holds a menu title, the fragment class and the expected count of broadcast
        // registrations while it is shown: 2 for the main screen, 1 for the others.
        Object[][] screens = {{"Main screen", MainScreenFragment.class, 2}, {"App settings", AppSettingsFragment.class, 1},
                {"Help", HelperFragment.class, 1}, {"Contact", ContactFragment.class, 1}};
        for (Object[] screen : screens) {
            AppHost.drawer(main, (String) screen[0]);
            // Pausing and then resuming must leave the count unchanged, since a registration on
            // every resume would raise it.
            AppHost.pause(main);
            AppHost.resume(main);
            assertEquals((String) screen[0], screen[2], AppHost.registrations((Class<?>) screen[1]));
        }
        // Device settings is not in the table, so once it is shown every listed screen must be
        // down to zero.
        AppHost.drawer(main, "Device settings");
        for (Object[] screen : screens) {
            assertEquals((String) screen[0], 0, AppHost.registrations((Class<?>) screen[1]));
        }
    }

    @Test
    public void notificationCounterShowsTheUnseenPushes() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1", "Garage", "admin", "1234");
        TextView counter = ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.headerTextViewForAction);
        // Empty text, not "0", when nothing is unseen.
        assertEquals("", counter.getText().toString());
        for (int i = 0; i < 2; i++) {
            Map<String, String> data = new HashMap<>();
            data.put("type", "alarm");
            data.put("hwId", "A1:B2:C3:D4:E5:F6");
            data.put("body", "Door " + i);
            // Adding i keeps the two timestamps apart.
            data.put("timestamp", String.valueOf(System.currentTimeMillis() + i));
            AppHost.deliverPush(data);
        }
        // Two pushes for the stored adapter's hardware id give the count "2".
        assertEquals("2", counter.getText().toString());
    }

    @Test
    public void helpShowsHeaderFirstLineAndOneRowPerHelpLine() {
        Activity main = AppHost.launch();
        AppHost.drawer(main, "Help");
        String[] lines = main.getResources().getStringArray(R.array.helperArray);
        LinearLayout rows = main.findViewById(R.id.helperItemContainer);
        // One row per entry of helperArray, in the same order.
        assertEquals(lines.length, rows.getChildCount());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], ((TextView) rows.getChildAt(i).findViewById(R.id.helpLine)).getText().toString());
        }
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.contains(main.getString(R.string.helperHeader)));
        assertTrue(texts.contains(main.getString(R.string.helperLine1)));
        // the title keeps its size on a screen above the small-screen limits
        TextView title = ((AppCompatActivity) main).getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        // 18 sp in pixels is 18 times scaledDensity; with the xhdpi qualifier and the default font
        // scale that is 36 px.
        assertEquals(18 * main.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
    }

    @Test
    public void contactOpensWebAndMailCopiesTheAppIdAndShowsVersionAndBuild() {
        Activity main = AppHost.launch();
        AppHost.drawer(main, "Contact");
        main.findViewById(R.id.contact_web).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://" + main.getString(R.string.contact_web_address), web.getDataString());
        main.findViewById(R.id.contact_email).performClick();
        // The mail click starts an intent whose EXTRA_INTENT holds the ACTION_SEND, as a chooser
        // does, and it is the second intent taken.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.contact_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        String appId = ((TextView) main.findViewById(R.id.contact_appid)).getText().toString();
        // The id shown is the DEVICE_ID preference, and it must not be empty.
        assertEquals(SharedPreferencesManager.getStringPreference(main, "DEVICE_ID"), appId);
        assertFalse(appId.isEmpty());
        // Tapping the id is what makes the copy button visible.
        main.findViewById(R.id.contact_appid).performClick();
        View copy = main.findViewById(R.id.copyBtn);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        // Lets the copy and its toast run before they are checked.
        AppHost.idleFor(100);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(appId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copyOK), ShadowToast.getTextOfLatestToast());

        assertEquals("1.0.0", ((TextView) main.findViewById(R.id.contact_appversion)).getText().toString());
        // The expected build date comes from a fixed millisecond value formatted in the default
        // locale, the same way the screen is expected to format it.
        String built = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(1596458153850L));
        assertEquals("Build: " + built, ((TextView) main.findViewById(R.id.contact_date)).getText().toString());
    }
}
