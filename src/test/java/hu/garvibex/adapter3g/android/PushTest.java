/*
 * Checks how the app handles push messages under Robolectric, against a TccServer started once for
 * the class: token registration, storing alarms, system notifications, the alert dialog, the
 * header counter and the notification inbox. Tests build pushes with alarm, hand them over through
 * AppHost.deliverPush, and read the outcome from NotificationsDatabase, the NotificationManager
 * shadow, the latest dialog and the visible texts. start launches the app with the Garage adapter;
 * alert and button wait until the latest dialog shows before using it. One test changes the
 * default time zone and restores it in a finally block.
 */
package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import hu.garvibex.adapter3g.android.activities.IpCameraViewActivity;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;
import hu.garvibex.adapter3g.android.push.FCMNotificationService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.Constans;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import tccserver.TccServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: registration of the push token, alarm pushes, the alert dialog and the
 * notification inbox, with pushes built from data maps and handed to the app's push service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PushTest {

    /**
     * GARAGE and GATE are hardware IDs, used alone as a push's hwId and, with host, port and slot
     * appended, as scan strings; DAY is one day in milliseconds.
     */
    private static final String GARAGE = "A1:B2:C3:D4:E5:F6";
    private static final String GATE = "0102030405";
    private static final long DAY = 86400000L;
    private static TccServer server;
    /**
     * The application context, used for preferences, the notifications database and the
     * notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void registersTheTokenOnceAdaptersExistAndAgainAfterARefresh() {
        Activity main = AppHost.launch();
        // With no adapter the main screen offers the QR scan; after the first one is added it
        // shows Inputs.
        assertTrue(AppHost.visibleTexts(main).contains("Scan QR code"));
        AppHost.addAdapter(main, GARAGE + ",127.0.0.1,2030,1", "Garage", "admin", "1234");
        String appId = AppIDManager.getAppID(app);
        // The token stored under FCM_TOKEN must be the one the server holds for this app ID, so
        // registration happened once an adapter existed.
        assertEquals(SharedPreferencesManager.getStringPreference(app, "FCM_TOKEN"), server.pushToken(appId));
        assertTrue(AppHost.visibleTexts(main).contains("Inputs"));

        // The platform hands out a new token; the next main screen registers it.
        app.getSharedPreferences("instance_id", Context.MODE_PRIVATE).edit().putString("token", "renewed").commit();
        // onNewToken goes to a service that Robolectric builds; the server is checked only after a
        // second adapter is added and the main screen shows again.
        Robolectric.setupService(FCMNotificationService.class).onNewToken("renewed");
        AppHost.addAnotherAdapter(main, GATE + ",127.0.0.1,2030,2", "Gate", "owner", "secret");
        assertEquals("renewed", server.pushToken(appId));
        List<String> grid = AppHost.visibleTexts(main);
        // With two adapters the main screen lists both names upper-cased and no longer shows
        // Inputs.
        assertTrue(grid.toString(), grid.contains("GARAGE") && grid.contains("GATE") && !grid.contains("Inputs"));
        // A tap opens that adapter's details; a long press, back on the main screen, opens its
        // device settings, which show the hardware ID.
        AppHost.withText(main, "GATE").performClick();
        AppHost.idleFor(300);
        assertTrue(AppHost.visibleTexts(main).containsAll(asList("Gate", "Inputs")));
        AppHost.drawer(main, "Main screen");
        AppHost.withText(main, "GARAGE").performLongClick();
        AppHost.idleFor(300);
        assertTrue(AppHost.visibleTexts(main).containsAll(asList("Device settings", GARAGE)));
    }

    @Test
    public void anAlarmOfAStoredAdapterIsStoredNotifiedAndCounted() {
        Activity main = start();
        long time = System.currentTimeMillis();
        // Of the three pushes, the second has a camera field with a prefix and a space, and the
        // third comes from a hardware ID that no stored adapter has.
        AppHost.deliverPush(alarm(GARAGE, "Door opened", time, null));
        AppHost.deliverPush(alarm(GARAGE, "Motion", time + 1, "c1: http://127.0.0.1/snap .jpg"));
        AppHost.deliverPush(alarm("FFFFFFFFFF", "Stranger", time + 2, null));
        List<String> rows = new ArrayList<>();
        for (NotificationItemModel row : new NotificationsDatabase(app).getAllNotificationItems()) {
            rows.add(row.getDeviceName() + "|" + row.getMessage() + "|" + row.getDate() + "|" + row.getIpUrl() + "|" + row.getIsSeen());
        }
        // Rows come newest first. The stranger's push is not stored, the camera URL is stored
        // without its prefix and space, a push without a camera stores an empty URL, and both rows
        // are unseen.
        assertEquals(asList("Garage|Motion|" + (time + 1) + "|http://127.0.0.1/snap.jpg|false",
                "Garage|Door opened|" + time + "|" + "|false"), rows);
        // The alert shows the first push in place of its system notification.
        List<Notification> shown = notifications();
        // Motion is the only notification posted, and the stranger's push posts none.
        assertEquals(1, shown.size());
        assertEquals("Motion", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The counter shows the two stored, unseen pushes.
        assertEquals("2", counter(main));
    }

    @Test
    public void theAlertShowsThePushAndTheTappedNotificationOpensTheCamera() {
        Activity main = start();
        long time = System.currentTimeMillis();
        AppHost.deliverPush(alarm(GARAGE, "Door opened", time, null));
        AppHost.deliverPush(alarm(GARAGE, "Motion", time + 1, "http://127.0.0.1/snap.jpg"));
        AppHost.deliverPush(alarm(GARAGE, "Window open", time + 2, null));
        alert();
        List<String> texts = AppHost.visibleTexts(main);
        // The alert shows the first push with the device name and its time as yyyy.MM.dd HH:mm on
        // the next line.
        assertTrue(texts.toString(), texts.containsAll(asList("Garage\n(" + new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time)) + ")", "Door opened", "OK")));
        assertEquals("3", counter(main));
        button(DialogInterface.BUTTON_NEGATIVE);
        // The negative button marks one push seen: 3 becomes 2.
        assertEquals("2", counter(main));

        // The app shows at most one alert in two seconds; the user then taps an earlier notification.
        AppHost.idleFor(2000);
        // get() throws if no posted notification reads Motion; its saved content intent is handed
        // to the activity as a new intent, as a tap would.
        Notification motion = notifications().stream().filter(n -> "Motion".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        AppHost.newIntent(main, shadowOf(motion.contentIntent).getSavedIntent());
        alert();
        // A push with a camera asks whether to open the camera view; Yes starts
        // IpCameraViewActivity with the URL as an extra and lowers the counter to 1.
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("Motion\n\nDo you want to open the camera view?"));
        button(DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(IpCameraViewActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("http://127.0.0.1/snap.jpg", camera.getStringExtra(Message.PASS_URL_TO_CAMERA_SURFACE.toString()));
        assertEquals("1", counter(main));
    }

    @Test
    public void theInboxShowsTodaysMarksThemSeenAndDeletesTheSwipedRow() {
        // Wherever the test runs, the phone's clock shows 14 o'clock: today began 14 hours ago.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 14 minus the current UTC hour: at 09:xx UTC it sets GMT+5 and at 22:xx UTC
        // GMT-8, and either way local time reads 14:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            Activity main = start();
            // 00:30 today, local; a fixed GMT offset has no daylight saving, so subtracting DAY
            // gives exactly 00:30 yesterday.
            long morning = LocalDate.now().atTime(0, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            AppHost.deliverPush(alarm(GARAGE, "Yesterday alarm", morning - DAY, null));
            AppHost.deliverPush(alarm(GARAGE, "Today alarm", morning, null));
            button(DialogInterface.BUTTON_NEGATIVE);
            main.findViewById(R.id.closeBtn).performClick();
            // The close button on the main screen opens the inbox, which AppHost.follow returns.
            Activity inbox = AppHost.follow(main);
            List<String> texts = AppHost.visibleTexts(inbox);
            assertTrue(texts.toString(), texts.contains("Notifications (Garage)") && texts.contains("Today alarm") && !texts.contains("Yesterday alarm"));
            // Opening the inbox marks every stored notification seen, so none is counted as new.
            assertEquals(0, new NotificationsDatabase(app).getNewNotificationItemsCount());
            // A push that arrives while the inbox is open must show up in it.
            AppHost.deliverPush(alarm(GARAGE, "Live alarm", System.currentTimeMillis(), null));
            AppHost.idleFor(100);
            assertTrue(AppHost.visibleTexts(inbox).contains("Live alarm"));

            // Minus moves the inbox one day back, where the earlier alarm shows.
            inbox.findViewById(R.id.dateFilterMinus).performClick();
            AppHost.idleFor(1200);
            assertTrue(AppHost.visibleTexts(inbox).contains("Yesterday alarm"));
            RecyclerView list = inbox.findViewById(R.id.notificationListRecyclerView);
            AppHost.swipeLeft(list, list.getChildAt(0));
            list.getChildAt(0).findViewById(R.id.view_list_repo_action_delete).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            // Row 0, the only row of yesterday, is deleted after confirmation; the two alarms of
            // today stay stored, and yesterday shows as empty.
            assertEquals(asList("Live alarm", "Today alarm"), stored());
            assertTrue(AppHost.visibleTexts(inbox).contains("No notifications."));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void inboxFromDetailsKeepsToItsAdapterRefusesAReversedRangeAndDeletesAll() {
        Activity main = start();
        // A second adapter is added so that Gate's push is stored but belongs to another adapter.
        AppHost.addAnotherAdapter(main, GATE + ",127.0.0.1,2030,2", "Gate", "owner", "secret");
        long now = System.currentTimeMillis();
        AppHost.deliverPush(alarm(GARAGE, "Garage earlier", now - 3 * DAY, null));
        AppHost.deliverPush(alarm(GATE, "Gate today", now, null));
        button(DialogInterface.BUTTON_NEGATIVE);
        // Opening GARAGE's details before the inbox limits it to Garage's pushes; none is from
        // today, since Garage's is three days old.
        AppHost.withText(main, "GARAGE").performClick();
        AppHost.idleFor(300);
        main.findViewById(R.id.closeBtn).performClick();
        Activity inbox = AppHost.follow(main);
        assertTrue(AppHost.visibleTexts(inbox).contains("No notifications."));

        inbox.findViewById(R.id.notificationDateFilter).performClick();
        AppHost.pickDate(inbox, R.id.dateFromTextViewEventList, LocalDate.now().minusDays(3));
        // From three days ago to four days ago is a reversed range and must be refused with this
        // toast.
        AppHost.pickDate(inbox, R.id.dateToTextViewEventList, LocalDate.now().minusDays(4));
        inbox.findViewById(R.id.btnFilterEventList).performClick();
        assertEquals("The end date must not be before the start date.", ShadowToast.getTextOfLatestToast());
        // With today as the to date the range is valid; Garage's push shows and Gate's does not.
        AppHost.pickDate(inbox, R.id.dateToTextViewEventList, LocalDate.now());
        inbox.findViewById(R.id.btnFilterEventList).performClick();
        AppHost.idleFor(100);
        List<String> texts = AppHost.visibleTexts(inbox);
        assertTrue(texts.toString(), texts.contains("Garage earlier") && !texts.contains("Gate today"));

        // Deleting all removes only Garage's notifications; Gate's stays in the database.
        inbox.findViewById(R.id.btnDeleteNotification).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.visibleTexts(inbox).contains("No notifications."));
        assertEquals(asList("Gate today"), stored());
    }

    /**
     * The inbox's rows swipe open to their delete button after a live push rebuilt the list, and
     * after the filter panel was opened and closed.
     */
    @Test
    public void inboxRowsSwipeAfterALivePushAndAfterTheFilterPanel() {
        Activity main = start();
        AppHost.deliverPush(alarm(GARAGE, "Door opened", System.currentTimeMillis(), null));
        button(DialogInterface.BUTTON_NEGATIVE);
        main.findViewById(R.id.closeBtn).performClick();
        Activity inbox = AppHost.follow(main);
        AppHost.deliverPush(alarm(GARAGE, "Live alarm", System.currentTimeMillis(), null));
        AppHost.idleFor(100);
        RecyclerView list = inbox.findViewById(R.id.notificationListRecyclerView);
        // Each pass swipes one row, checks that its main content moved left (negative
        // translationX), then opens and closes the filter panel; row 1 is thus swiped after the
        // panel was toggled once.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            AppHost.swipeLeft(list, row);
            assertTrue("row " + i, row.findViewById(R.id.view_list_main_content).getTranslationX() < 0);
            inbox.findViewById(R.id.notificationDateFilter).performClick();
            inbox.findViewById(R.id.notificationDateFilter).performClick();
            AppHost.idleFor(100);
        }
    }

    /** After the phone turned, a push brings one alert: the screen left behind shows none. */
    @Test
    public void afterTurningThePhoneAPushBringsOneAlert() {
        AppHost.turn(start());
        // The number of dialogs shown so far; after the push exactly one more must appear.
        int shown = ShadowDialog.getShownDialogs().size();
        AppHost.deliverPush(alarm(GARAGE, "Door opened", System.currentTimeMillis(), null));
        AppHost.idleFor(300);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Starts the app and adds the Garage device on its slot 1: its details screen shows. */
    @Test
    public void eachPushClosesTheDatabaseHandleItOpens() {
        start();
        // Counts this thread's open Realm instances of the app database; after a statusChanges
        // push and an alarm push the count must be back to the same value, and only the alarm is
        // stored.
        RealmConfiguration database = new RealmConfiguration.Builder().name(Constans.ADAPTER3G).build();
        int open = Realm.getLocalInstanceCount(database);
        Map<String, String> status = new HashMap<>();
        status.put("type", "statusChanges");
        status.put("hwId", GATE);
        AppHost.deliverPush(status);
        AppHost.deliverPush(alarm(GARAGE, "Door opened", System.currentTimeMillis(), null));
        assertEquals(1, new NotificationsDatabase(app).getAllNotificationItems().size());
        assertEquals(open, Realm.getLocalInstanceCount(database));
    }

    /**
     * Launches the app and adds Garage on slot 1 with admin credentials; returns the main screen.
     */
    private static Activity start() {
        Activity main = AppHost.launch();
        AppHost.addAdapter(main, GARAGE + ",127.0.0.1,2030,1", "Garage", "admin", "1234");
        return main;
    }

    /**
     * timestamp is the time in decimal milliseconds; the camera key is put only when non-null, so
     * null means the push has no camera key.
     */
    private static Map<String, String> alarm(String hwId, String body, long time, String camera) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "alarm");
        data.put("hwId", hwId);
        data.put("body", body);
        data.put("timestamp", String.valueOf(time));
        if (camera != null) {
            data.put("camera", camera);
        }
        return data;
    }

    private List<Notification> notifications() {
        // Every notification posted through the app's NotificationManager, as its shadow recorded
        // them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String counter(Activity main) {
        // The header's counter text, such as "2".
        return ((TextView) main.findViewById(R.id.headerTextViewForAction)).getText().toString();
    }

    /** The stored notifications' messages, newest first. */
    private List<String> stored() {
        List<String> messages = new ArrayList<>();
        for (NotificationItemModel row : new NotificationsDatabase(app).getAllNotificationItems()) {
            messages.add(row.getMessage());
        }
        return messages;
    }

    /** The alert, once it shows. */
    private static Dialog alert() {
        // A dialog that showed earlier and has already closed does not end the wait.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the alert once it shows. */
    private static void button(int which) {
        Dialog dialog = alert();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        AppHost.idleFor(100);
    }
}
