/*
 * Drives the event log screen under Robolectric against a TccServer that is started once for the
 * class, and checks the rows, toasts and dialogs the screen shows. Each test opens the log for one
 * adapter through openLog, acts through tap and pick, and reads the visible event names through
 * rows. The expected rows for a day are computed from GARAGE_EVENTS and seededAt, so the checks
 * follow the wall clock instead of fixed dates. The static server and seededAt are shared by all
 * tests; one test swaps the server URL property and restores it in a finally block.
 */
package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import hu.garvibex.adapter3g.android.fragments.EventListFragment;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event log: opened from the adapter details' Events button, against the stand-in
 * whose "Garage" events are 2 h, 1 h and 10 min old and whose "Shed" has 11 events, 1 to 11 days
 * old.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private static final String GARAGE = "A1:B2:C3:D4:E5:F6,127.0.0.1,2030,1";
    private static final String SHED = "0A:0B:0C:0D:0E:0F,127.0.0.1,2030,1";
    /** Garage's seeded events, newest first: age in seconds, name, category colour. */
    private static final Object[][] GARAGE_EVENTS = {
            {600, "Output 2 on", R.color.color_event_name_output},
            {3600, "Power restored", R.color.color_event_name_service},
            {7200, "Input 2 active", R.color.color_event_name_input}};
    /**
     * server is created before the first test and stopped after the last; the tests share it.
     */
    private static TccServer server;
    /**
     * The epoch second from which garageEventsOn subtracts each event's age.
     */
    private static long seededAt;

    @BeforeClass
    public static void startServer() throws Exception {
        // Taken in seconds, the unit GARAGE_EVENTS' ages are in, and read just before the server
        // starts.
        seededAt = System.currentTimeMillis() / 1000;
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Adds the adapter with the admin/1234 credentials, then taps Events on its details screen;
     * the 700 ms idle is the same wait the tests give a filter reply before asserting.
     */
    private static Activity openLog(String scan, String name) {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, scan, name, "admin", "1234");
        main.findViewById(R.id.btn_events).performClick();
        AppHost.idleFor(700);
        return main;
    }

    private static void tap(Activity main, int id, long wait) {
        main.findViewById(id).performClick();
        AppHost.idleFor(wait);
    }

    /** The event names the list shows, top down. */
    private static List<String> rows(Activity main) {
        // Only the ListView's current children are read, so rows scrolled out of view are not
        // counted; name views that are not shown are skipped.
        ListView list = main.findViewById(R.id.eventListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvEventName);
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Garage's events whose time falls on the day daysAgo days before today, newest first. */
    private static List<String> garageEventsOn(int daysAgo) {
        // The day's bounds in epoch seconds, half-open [from, to): with daysAgo 0, from is today's
        // midnight and to is tomorrow's, since minusDays(-1) adds a day. An event 7200 s old, seen
        // at 01:00 local time, falls before from and counts for day 1.
        ZoneId zone = ZoneId.systemDefault();
        long from = LocalDate.now().minusDays(daysAgo).atStartOfDay(zone).toEpochSecond();
        long to = LocalDate.now().minusDays(daysAgo - 1).atStartOfDay(zone).toEpochSecond();
        List<String> names = new ArrayList<>();
        for (Object[] event : GARAGE_EVENTS) {
            // Ages come off seededAt rather than the current time, so the result does not drift
            // while tests run; GARAGE_EVENTS' order is kept, so the list stays newest first.
            long time = seededAt - (Integer) event[0];
            if (time >= from && time < to) {
                names.add((String) event[1]);
            }
        }
        return names;
    }

    private static String day(int daysAgo) {
        // Unpadded month and zero-padded day. The offset is daysAgo times 86 400 000 ms, so across
        // a daylight-saving change the instant moves by an hour from local midnight.
        return new SimpleDateFormat("yyyy. M. dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private static void pick(Activity main, int id, int daysAgo) {
        // updateDate takes a zero-based month, hence getMonthValue() - 1: March, value 3, is
        // passed as 2.
        LocalDate date = LocalDate.now().minusDays(daysAgo);
        main.findViewById(id).performClick();
        // The click must have made a DatePickerDialog the latest dialog; any other dialog type
        // fails this cast.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(50);
    }

    /** Shows the day's events, or tells that there are none. */
    private static void assertDay(Activity main, List<String> expected) {
        // Exact list equality, so both order and count matter; the toast is only checked when no
        // events are expected.
        assertEquals(expected, rows(main));
        if (expected.isEmpty()) {
            assertEquals(main.getString(R.string.notFindEvents), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void openShowsTodaysEventsWithCategoryColoursOrTellsOffline() {
        Activity main = openLog(GARAGE, "Garage");

        // Which Garage events count as today depends on the hour: before 02:00 local time the 7200
        // s old one belongs to yesterday, so the list is computed, not fixed.
        List<String> today = garageEventsOn(0);
        assertDay(main, today);
        ListView list = main.findViewById(R.id.eventListView);
        // Only events that are among the visible rows get their colour checked; an event of
        // another day matches no row and checks nothing.
        for (Object[] event : GARAGE_EVENTS) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tvEventName);
                if (name != null && name.getText().toString().equals(event[1])) {
                    assertEquals(ContextCompat.getColor(main, (Integer) event[2]), name.getCurrentTextColor());
                }
            }
        }

        // Leaving for the status screen first makes the second Events tap open the log anew, now
        // with no active network.
        tap(main, R.id.btn_status, 300);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(main, R.id.btn_events, 300);
        assertEquals(main.getString(R.string.noInternetToGetEvents), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void arrowsMoveByDayNotPastTodayAndPickersFilterARange() {
        Activity main = openLog(GARAGE, "Garage");
        TextView to = main.findViewById(R.id.dateToTextViewEventList);

        // Two Minus taps, with 1300 ms after each, must move the shown end date back two days.
        tap(main, R.id.dateFilterMinus, 1300);
        tap(main, R.id.dateFilterMinus, 1300);
        assertEquals(day(2), to.getText().toString());
        assertDay(main, garageEventsOn(2));
        tap(main, R.id.dateFilterPlus, 1300);
        assertEquals(day(1), to.getText().toString());
        assertDay(main, garageEventsOn(1));
        tap(main, R.id.dateFilterPlus, 1300);
        // This Plus comes when the end date is already today, and the date must stay at day(0).
        tap(main, R.id.dateFilterPlus, 100);
        assertEquals(day(0), to.getText().toString());
        assertDay(main, garageEventsOn(0));

        // The filter panel: from yesterday to today holds all three, each once.
        tap(main, R.id.closeBtn, 100);
        pick(main, R.id.dateFromTextViewEventList, 1);
        pick(main, R.id.dateToTextViewEventList, 0);
        // Yesterday to today covers every age in GARAGE_EVENTS, 7200 s at most, whatever the hour,
        // so the expected rows are fixed here, unlike in the arrow checks.
        tap(main, R.id.btnFilterEventList, 700);
        assertEquals(Arrays.asList("Output 2 on", "Power restored", "Input 2 active"), rows(main));

        tap(main, R.id.closeBtn, 100);
        // A from date later than the to date must be refused with this toast; the list is not
        // checked.
        pick(main, R.id.dateFromTextViewEventList, 0);
        pick(main, R.id.dateToTextViewEventList, 1);
        tap(main, R.id.btnFilterEventList, 100);
        assertEquals(main.getString(R.string.toDateBiggerThanFromDate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadMoreAppendsTheNextOlderPage() {
        Activity main = openLog(SHED, "Shed");
        // Every Shed event is at least a day old, so today's view is empty and the no-events toast
        // must show.
        assertDay(main, new ArrayList<>());

        // The first load-more must bring ten rows, zones 11 down to 2; the second appends zone 1
        // after them, so earlier rows keep their place.
        tap(main, R.id.btnDownloadMoreEvent, 700);
        List<String> expected = new ArrayList<>();
        for (int zone = 11; zone >= 2; zone--) {
            expected.add("Zone " + zone + " open");
        }
        assertEquals(expected, rows(main));

        tap(main, R.id.btnDownloadMoreEvent, 700);
        expected.add("Zone 1 open");
        assertEquals(expected, rows(main));
    }

    @Test
    public void tapExpandsTheRowWithItsDetails() {
        Activity main = openLog(SHED, "Shed");
        tap(main, R.id.btnDownloadMoreEvent, 700);
        ListView list = main.findViewById(R.id.eventListView);

        // Row 0 is the newest loaded event, zone 11, whose details must read input, admin, 1130, 1
        // and 11.
        list.getChildAt(0).findViewById(R.id.eventListItemContainer).performClick();
        AppHost.idleFor(100);
        View row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.detailsEventItemView).isShown());
        List<String> details = new ArrayList<>();
        for (int id : new int[]{R.id.cTabData, R.id.userCUData, R.id.eventCodeCCData, R.id.particioCPData, R.id.zoneCZData}) {
            details.add(((TextView) row.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList(main.getString(R.string.event_formatted_name_input), "admin", "1130", "1", "11"), details);
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.tvEventDateTime)).getCurrentTextColor());
        // Only the tapped row expands; row 1's details stay GONE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.detailsEventItemView).getVisibility());

        // A second tap on the same row collapses it again.
        row.findViewById(R.id.eventListItemContainer).performClick();
        AppHost.idleFor(100);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.detailsEventItemView).getVisibility());
    }

    /**
     * An error reply without a message (here from a server answering only that) ends the wait;
     * the log listens to its rows' taps once while shown and not at all once left.
     */
    @Test
    public void errorWithoutMessageEndsTheWaitAndTheLogListensOnlyWhileShown() throws Exception {
        Activity main = openLog(GARAGE, "Garage");
        AppHost.pause(main);
        AppHost.resume(main);
        // A pause and resume must leave exactly one registration, not a second one added by the
        // resume.
        assertEquals(1, AppHost.registrations(EventListFragment.class));

        // Binds an ephemeral loopback port (0) and answers every path with one fixed error reply
        // whose message is empty.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] reply = "{\"data\":{\"error\":[{\"code\":\"loginFalse\",\"message\":\"\"}]},\"headers\":{\"version\":\"1.0\"}}".getBytes("UTF-8");
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        bare.start();
        // The finally block restores the main server's URL and stops this server even if the tap
        // throws, so later tests do not call a stopped server.
        System.setProperty(TccServer.URL_PROPERTY, "http://" + bare.getAddress().getHostString() + ":" + bare.getAddress().getPort());
        try {
            tap(main, R.id.btnFilterEventList, 700);
        } finally {
            System.setProperty(TccServer.URL_PROPERTY, server.url());
            bare.stop(0);
        }
        // The dialog shown for the filter request must be closed, though the reply had no message
        // to show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(main, R.id.btn_status, 300);
        // Once the log has been left for the status screen, no registration may remain.
        assertEquals(0, AppHost.registrations(EventListFragment.class));
    }

    /**
     * The user left and came back while a page loaded: the next page's loading dialog still shows
     * twenty seconds on, while its answer is awaited.
     */
    @Test
    public void aLoadingPageKeepsItsDialogThoughTheUserLeftDuringTheLastOne() {
        Activity main = openLog(SHED, "Shed");
        // While this block holds the server's monitor, the page load is started, the clock is
        // moved 15 s and the screen is paused and resumed.
        synchronized (server) {
            // The stand-in answers once the test lets it go.
            tap(main, R.id.btnDownloadMoreEvent, 0);
            AppHost.advance(15000);
            AppHost.pause(main);
            AppHost.resume(main);
        }
        // Ten rows mean the first page has arrived; only then is the second load started.
        AppHost.idleUntil(() -> rows(main).size() == 10);
        synchronized (server) {
            tap(main, R.id.btnDownloadMoreEvent, 0);
            // With the second reply held back, 20 s of clock time must not close its loading
            // dialog.
            AppHost.advance(20000);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void statusReturnsToDetailsAndTheLogKeepsItsRange() {
        Activity main = openLog(GARAGE, "Garage");
        tap(main, R.id.closeBtn, 100);
        // Only the from date is picked, as yesterday; the to date keeps what the screen set.
        pick(main, R.id.dateFromTextViewEventList, 1);
        tap(main, R.id.btnFilterEventList, 700);

        tap(main, R.id.btn_status, 300);
        assertEquals("Garage", ((TextView) main.findViewById(R.id.adapterDetailsName)).getText().toString());
        assertTrue(main.findViewById(R.id.btn_events).isShown());

        // Back on the log, the from date and all three rows must be those of the range chosen
        // before leaving.
        tap(main, R.id.btn_events, 700);
        assertEquals(day(1), ((TextView) main.findViewById(R.id.dateFromTextViewEventList)).getText().toString());
        assertEquals(Arrays.asList("Output 2 on", "Power restored", "Input 2 active"), rows(main));
    }
}
