/*
 * Shows stored notifications for a chosen day range, lets the user shift that range a day at a
 * time, pick its ends, apply a filter, and delete one or all items. The current range lives in
 * DateFilterService and is shared by every path. getNotifications and setFilteredArray turn it
 * into millisecond bounds, query NotificationsDatabase.filterNotificationsByDate with the hardware
 * id from getHwid, and hand the list to the adapter. Arrow taps update the range at once but
 * reload only after a one-second delay: a Timer posts a Runnable to a main-thread Handler.
 * onResume may open a lock screen and registers the refresh receiver, and onDestroy unregisters
 * it.
 */
package hu.garvibex.adapter3g.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.adapters.NotificationListAdapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.EventLogsItem;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;
import hu.garvibex.adapter3g.android.services.DateFilterService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.LockService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.services.processors.EventProcessor;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.swipe.DividerItemDecoration;
import hu.garvibex.adapter3g.android.swipe.ItemTouchHelperCallback;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides its views, the activity keeps a working copy of the range in fromDateTMP and toDateTMP,
 * and separate tap-burst state for each arrow. Several fields are static, so they outlive any
 * single instance and hold whatever the most recent instance last wrote.
 */
public class NotificationListActivity extends AppCompatActivity {

    /**
     * Set by getNotifications, true only on the adapter-details path, and passed to every
     * NotificationListAdapter built here.
     */
    private boolean shouldShowNotificationTitle = false;
    /**
     * Read from the launching intent's extras, and false when the key is absent. It decides
     * whether getHwid looks up an adapter and whether the title shows the adapter's local name.
     */
    private boolean isFromAdapterDetails = false;
    /**
     * Comes from the "from_main_shouldnt_show" extra. When true, onResume skips both lock-screen
     * checks.
     */
    private boolean shouldnt_show_lockscreen = false;

    /**
     * After getNotifications this is the same list object as notificationItemModels.
     * setFilteredArray replaces it with a fresh query result and leaves notificationItemModels
     * unchanged.
     */
    public static ArrayList<NotificationItemModel> notificationItems;
    /**
     * Built in setRecyclerView and rebuilt by each refresh broadcast. Because it is static, it
     * points at the newest adapter.
     */
    public static NotificationListAdapter adapter;
    private NotificationsDatabase notificationsDatabase;
    /**
     * Result of the last getNotifications call. setVisibilites and adapter.updateData are fed from
     * this list.
     */
    private ArrayList<NotificationItemModel> notificationItemModels;
    /**
     * Set to the resumed instance in onResume. The refresh receiver does nothing while it is null.
     */
    public static Activity activity;
    private ImageView ivBack;
    private ImageView btnDeleteAllNotification;
    private TextView noNotifcation;
    private RelativeLayout rlToolbar;

    private TextView notificationTitle;

    public RecyclerView notificationListRecyclerView;
    private LinearLayout filterTextlinearLayout;
    private ImageView btnShowDateFilter;
    private Button btnFilter;
    private TextView fromDate;
    private TextView toDate;
    private ImageView ivPlusDate;
    private ImageView ivMinusDate;
    /**
     * Each minus tap increments dayMinus and zeroes dayPlus, and each accepted plus tap does the
     * reverse. Both values are otherwise only logged.
     */
    private int dayMinus = 0;
    private int dayPlus = 0;
    /**
     * Working copies of the range that changeDate reads. setDateViews overwrites them in place
     * through setTime.
     */
    private Date fromDateTMP;
    private Date toDateTMP;
    private LinearLayout filterSign;
    private TextView dateFromYear;
    private TextView dateFromDate;
    private TextView dateYear;
    private TextView dateDate;
    private TextView dateToYear;
    private TextView dateToDate;
    private RelativeLayout filterContainer;
    private FrameLayout notificationFilterFrame;

    /**
     * Created in onCreate with the configuration locale, using the same pattern
     * convertStringToDate parses. Text written to fromDate and toDate can therefore be read back:
     * a day five of month three prints as the year followed by ". 3. 05".
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * Holds actTime() taken at the second minus tap of a burst. doLeft compares it with a fresh
     * actTime() reading.
     */
    private long leftNextActTime = 0;
    /**
     * Counts minus taps in the current burst. The second tap resets it to 0, and so does doLeft
     * when it fires.
     */
    private int leftPushCounter = 0;
    /**
     * Set on the second tap of a burst. doLeft then reloads only if isLeftSecondPush holds and
     * actTime() has advanced by at least 1 since leftNextActTime.
     */
    private boolean leftStopDownloading = false;
    private boolean isLeftSecondPush = false;
    private long rightActTime = 0;
    private long rightNextActTime = 0;
    /**
     * Counters and flags for the plus arrow. They follow the same rules as their left-hand
     * counterparts.
     */
    private int rightPushCounter = 0;
    private boolean rightStopDownloading = false;
    private boolean isRightSecondPush = false;

    /**
     * True from onResume until onPause.
     */
    public static boolean isActiveNotificationListActivity;

    /**
     * Handles PASS_REFRESH_NOTIFICATION_LIST_KEY broadcasts. When a non-empty seen-date extra is
     * present, it marks that notification seen and rebroadcasts the counter. It then reloads the
     * current range and installs a new adapter around the reloaded list.
     */
    private BroadcastReceiver refreshNotificationListMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null) {
                String seenNotificationDate = intent.getStringExtra(Message.PASS_REMOVE_SEEN_NOTIFICATION_DATE_KEY.toString());
                // A missing or empty extra means there is no notification to mark as seen, so only
                // the reload below runs.
                if (seenNotificationDate != null) {
                    if (seenNotificationDate.length() > 0) {
                        Log.i("seenNotification", "isRemoveSeenNotification is true");
                        notificationsDatabase.setSeenNotificationItem(seenNotificationDate);
                        refreshCounter();
                    }
                }

                Log.i("seenNotification", "isRemoveSeenNotification is false");

                // Passing false keeps the toolbar title unchanged on refreshes.
                getNotifications(false);
                // The callback runs when the adapter asks to delete a row. It reloads, updates
                // visibility, then deletes only if the user confirms in deleteItemDialog.
                adapter = new NotificationListAdapter(activity, NotificationListActivity.this.getApplicationContext(), notificationItems, notificationListRecyclerView, position -> {
                    getNotifications(false);
                    setVisibilites(notificationItemModels);
                    deleteItemDialog((dialog, which) -> {
                        deleteItemDialogEvent(position);
                    });

                }, shouldShowNotificationTitle,true);
                // mItemTouchHelper was built in setRecyclerView during onCreate. The receiver is
                // registered only later, in onResume, so the helper exists here.
                adapter.setItemTouchHelperExtension(mItemTouchHelper);
                notificationListRecyclerView.setAdapter(adapter);
                setVisibilites(notificationItemModels);
                // After getNotifications, notificationItemModels and notificationItems are one
                // list. The adapter is fed from the same data it was constructed with.
                adapter.updateData(notificationItemModels);
            }
        }
    };

    /**
     * Field initializers run when the activity is constructed on the main thread, so this Handler
     * posts back to it. The Timer runs its tasks on its own thread, and the hop through the
     * Handler lets doLeft touch views and the adapter.
     */
    final Handler leftHandler = new Handler();
    final Timer leftTimer = new Timer();

    /**
     * Runs one second after the first minus tap of a burst. It re-queries using the raw
     * DateFilterService range.
     */
    final Runnable doLeft = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag lets the next minus tap schedule a new delayed reload.
            isRunLeft = false;
            leftPushCounter = 0;
            // The first part reloads after a single tap. After a double tap it reloads only once
            // actTime() is at least 1 past the second tap; a double tap with no later advance
            // produces no reload.
            if (!leftStopDownloading || (isLeftSecondPush && GeneralMethods.getInstance().actTime() - leftNextActTime >= 1)) {
                setFilteredArray(DateFilterService.getFromDate().getTime(), DateFilterService.getToDate().getTime());
            }
        }
    };
    /**
     * True while a delayed minus reload is pending. It stops further taps from scheduling a second
     * one.
     */
    private boolean isRunLeft = false;

    final Handler rightHandler = new Handler();
    final Timer rightTimer = new Timer();

    /**
     * Mirror of doLeft for the plus arrow, gated by the right-hand flags.
     */
    final Runnable doRight = new Runnable() {
        @Override
        public void run() {
            isRunRight = false;
            rightPushCounter = 0;
            if (!rightStopDownloading || (isRightSecondPush && GeneralMethods.getInstance().actTime() - rightNextActTime >= 1)) {
                setFilteredArray(DateFilterService.getFromDate().getTime(), DateFilterService.getToDate().getTime());
            }
        }
    };
    private boolean isRunRight = false;

    /**
     * Created once in setRecyclerView and attached to the list. The same helper is handed to every
     * adapter built afterwards.
     */
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language setup runs before super.onCreate and before the layout is inflated.
        GeneralMethods.getInstance().setLanguage(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list_layout);
        // The database helper and dateFormat must exist before loadSurface, because it queries the
        // database and formats dates immediately.
        notificationsDatabase = new NotificationsDatabase(getApplicationContext());
        dateFormat = new SimpleDateFormat("yyyy. M. dd", getResources().getConfiguration().locale);
        loadSurface();
    }

    /**
     * Finds the views, sets today's range when none is stored, loads and shows the list, marks
     * loaded items as seen, and wires every button.
     */
    private void loadSurface() {

        RealmDatabaseOperations.getInstance().isConfigurationRealm();

        notificationTitle = findViewById(R.id.notificationTitleId);

        notificationFilterFrame = findViewById(R.id.notificationFilterFrame);
        filterTextlinearLayout = findViewById(R.id.filterdatasLayout);
        filterContainer = findViewById(R.id.eventListFilterContainer);
        // The filter panel starts hidden. btnShowDateFilter toggles it and btnFilter closes it.
        filterContainer.setVisibility(View.GONE);
        filterSign = findViewById(R.id.dateFilterSign);
        dateFromYear = findViewById(R.id.dateFromYear);
        dateFromDate = findViewById(R.id.dateFromDate);
        dateYear = findViewById(R.id.dateYear);
        dateDate = findViewById(R.id.dateDate);
        dateToYear = findViewById(R.id.dateToYear);
        dateToDate = findViewById(R.id.dateToDate);
        fromDate = findViewById(R.id.dateFromTextViewEventList);
        toDate = findViewById(R.id.dateToTextViewEventList);
        btnFilter = findViewById(R.id.btnFilterEventList);
        ivPlusDate = findViewById(R.id.dateFilterPlus);
        ivMinusDate = findViewById(R.id.dateFilterMinus);

        rlToolbar = findViewById(R.id.customToolbar);
        ivBack = findViewById(R.id.backBtn);
        btnDeleteAllNotification = findViewById(R.id.btnDeleteNotification);
        noNotifcation = findViewById(R.id.tvHasNoNotification);
        notificationListRecyclerView = findViewById(R.id.notificationListRecyclerView);

        // Start of today. Only hour, minute and second are cleared here.
        final Calendar fromDatefilter = Calendar.getInstance();
        fromDatefilter.set(Calendar.HOUR_OF_DAY, 0);
        fromDatefilter.set(Calendar.MINUTE, 0);
        fromDatefilter.set(Calendar.SECOND, 0);

        // End of today, 23:59:59.999. It pairs with fromDatefilter as the default range.
        final Calendar toDatefilter = Calendar.getInstance();
        toDatefilter.set(Calendar.HOUR_OF_DAY, 23);
        toDatefilter.set(Calendar.MINUTE, 59);
        toDatefilter.set(Calendar.SECOND, 59);
        toDatefilter.set(Calendar.MILLISECOND, 999);

        // Placeholder objects. The range setup below overwrites them in place with setTime.
        fromDateTMP = new Date();
        toDateTMP = new Date();

        GeneralMethods.getInstance().setInterval();

        // Both flags are read from the same extras and default to false when their keys are
        // missing.
        if (getIntent().getExtras() != null) {
            isFromAdapterDetails = getIntent().getExtras().getBoolean(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString());
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shouldnt_show_lockscreen = extras.getBoolean("from_main_shouldnt_show");
        }

        // Without a saved range the first load is today's, as set below.
        if (DateFilterService.getFromDate() == null) {
            DateFilterService.setFromDate(fromDatefilter.getTime());
            DateFilterService.setToDate(toDatefilter.getTime());
        }
        // Must run after the range is set, because getNotifications builds its bounds from
        // DateFilterService. Passing true sets the toolbar title.
        getNotifications(true);

        // setRecyclerView builds the adapter from notificationItems, so it must come after
        // getNotifications.
        setRecyclerView();

        // Back returns result code 2 and tells MainActivity not to show the lock screen before
        // finishing.
        ivBack.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("", "");
            MainActivity.shouldShowLockScreen(false);
            setResult(2, intent);
            finish();
        });

        deleteAllNotificationItemEvent();

        // Marks every unseen item in the loaded range as seen in the database. Items outside the
        // current range are not touched.
        for (int i = notificationItems.size() - 1; i >= 0; i--) {

            if (!notificationItems.get(i).getIsSeen()) {
                notificationsDatabase.setSeenNotificationItem(notificationItems.get(i).getDate());
            }
        }

        btnShowDateFilter = findViewById(R.id.notificationDateFilter);

        // Clicking swaps the icon and the panel's visibility. A view that is neither VISIBLE nor
        // GONE is simply hidden. Neither branch freezes the list.
        btnShowDateFilter.setOnClickListener(button -> {
            if (filterContainer.getVisibility() == View.VISIBLE) {
                btnShowDateFilter.setImageResource(R.drawable.tcc_icn_plusfilter_close);
                setRecyclerViewState(false);
                filterContainer.setVisibility(View.GONE);
            } else if (filterContainer.getVisibility() == View.GONE) {
                btnShowDateFilter.setImageResource(R.drawable.tcc_icn_deletefilter);
                setRecyclerViewState(false);
                filterContainer.setVisibility(View.VISIBLE);
            } else {
                filterContainer.setVisibility(View.GONE);
            }
        });

        setVisibilites(notificationItemModels);

        // Tapping the surrounding frame hides the panel without resetting the toggle icon.
        notificationFilterFrame.setOnClickListener(view -> filterContainer.setVisibility(View.GONE));

        // Moves the whole range one day back. It re-reads the shown text into the working dates,
        // computes the shifted ends with changeDate, stores and shows them, and schedules a
        // delayed reload.
        ivMinusDate.setOnClickListener(v -> {
            dayMinus++;
            dayPlus = 0;
            if (dayMinus > 0) {
                // Parsing the text gives midnight of each shown day. That is the input all
                // changeDate calls below start from.
                fromDateTMP = convertStringToDate(fromDate.getText().toString().trim());
                toDateTMP = convertStringToDate(toDate.getText().toString().trim());
            }
            fromDate.setText(dateFormat.format(changeDate("minusFrom", 1)));
            toDate.setText(dateFormat.format(changeDate("minusTo", 1)));

            Calendar MINfromDateFilter = Calendar.getInstance();
            MINfromDateFilter.setTime(changeDate("minusFrom", 1));
            MINfromDateFilter.set(Calendar.HOUR_OF_DAY, 0);
            MINfromDateFilter.set(Calendar.MINUTE, 0);
            MINfromDateFilter.set(Calendar.SECOND, 0);

            Calendar MINtoDateFilter = Calendar.getInstance();
            MINtoDateFilter.setTime(changeDate("minusTo", 1));
            MINtoDateFilter.set(Calendar.HOUR_OF_DAY, 23);
            MINtoDateFilter.set(Calendar.MINUTE, 59);
            MINtoDateFilter.set(Calendar.SECOND, 59);
            MINtoDateFilter.set(Calendar.MILLISECOND, 999);

            // setDateViews below writes DateFilterService again. The values left stored are the
            // ones passed to it, whose to-end is 23:59.
            DateFilterService.setFromDate(MINfromDateFilter.getTime());
            DateFilterService.setToDate(MINtoDateFilter.getTime());

            // Arguments are evaluated before the call. setDateViews then overwrites the working
            // dates in place, so calling changeDate after this line would shift them a second
            // time.
            setDateViews(changeDate("minusFrom", 1), changeDate("minusTo", 1));

            leftPushCounter++;

            // The first tap of a burst clears both flags and schedules a reload unless one is
            // already pending.
            if (leftPushCounter == 1) {
                isLeftSecondPush = false;
                leftStopDownloading = false;
                if (!isRunLeft)
                    pushLeftArrow();
            }

            // The second tap marks the burst and records the time; when the gap computed here is
            // under 1, it sets the stop flag. The counter goes back to 0, so a third tap acts as a
            // first and clears the stop flag again.
            if (leftPushCounter == 2) {
                isLeftSecondPush = true;
                leftNextActTime = GeneralMethods.getInstance().actTime();
                if ((leftNextActTime - GeneralMethods.getInstance().actTime()) < 1) {
                    leftStopDownloading = true;
                }
                if (!isRunLeft)
                    pushLeftArrow();
                leftPushCounter = 0;
            }


            Log.e("counter minus:  ", " " + dayMinus);
        });

        // Moves the range one day forward. It is ignored when the shown to-date matches today, so
        // the range never goes past today.
        ivPlusDate.setOnClickListener(v -> {

            toDateTMP = convertStringToDate(toDate.getText().toString().trim());

            if (!(GeneralMethods.getInstance().isEqualTwoDate(toDateTMP, GeneralMethods.getInstance().getToday()))) {

                // Every accepted forward step replaces EventProcessor's shared eventLogsItem with
                // a new EventLogsItem.
                EventProcessor.getInstance().eventLogsItem = new EventLogsItem();
                dayPlus++;
                dayMinus = 0;
                if (dayPlus > 0) {
                    fromDateTMP = convertStringToDate(fromDate.getText().toString().trim());
                    toDateTMP = convertStringToDate(toDate.getText().toString().trim());
                }
                fromDate.setText(dateFormat.format(changeDate("plusFrom", 1)));
                toDate.setText(dateFormat.format(changeDate("plusTo", 1)));

                // Computed before setDateViews changes the working dates, for the same reason as
                // on the minus path.
                Date dateFrom = changeDate("plusFrom", 1);
                Date dateTo = changeDate("plusTo", 1);

                Calendar PLfromDateFilter = Calendar.getInstance();
                PLfromDateFilter.setTime(changeDate("plusFrom", 1));
                PLfromDateFilter.set(Calendar.HOUR_OF_DAY, 0);
                PLfromDateFilter.set(Calendar.MINUTE, 0);
                PLfromDateFilter.set(Calendar.SECOND, 0);

                Calendar PLtoDateFilter = Calendar.getInstance();
                PLtoDateFilter.setTime(changeDate("plusTo", 1));
                PLtoDateFilter.set(Calendar.HOUR_OF_DAY, 23);
                PLtoDateFilter.set(Calendar.MINUTE, 59);
                PLtoDateFilter.set(Calendar.SECOND, 59);
                PLtoDateFilter.set(Calendar.MILLISECOND, 999);

                DateFilterService.setFromDate(PLfromDateFilter.getTime());
                DateFilterService.setToDate(PLtoDateFilter.getTime());

                setDateViews(dateFrom, dateTo);

                rightPushCounter++;

                // Same burst logic as the minus arrow, using the right-hand counter, flags, Timer
                // and Handler.
                if (rightPushCounter == 1) {
                    isRightSecondPush = false;
                    rightStopDownloading = false;
                    if (!isRunRight)
                        pushRightArrow();
                }

                if (rightPushCounter == 2) {
                    isRightSecondPush = true;
                    rightNextActTime = GeneralMethods.getInstance().actTime();
                    if ((rightNextActTime - GeneralMethods.getInstance().actTime()) < 1) {
                        rightStopDownloading = true;
                    }
                    if (!isRunRight)
                        pushRightArrow();
                    rightPushCounter = 0;
                }
                Log.e("counter plus:  ", " " + dayPlus);
            }
        });

        // Shows the stored range and copies it into the working dates. The else branches fall back
        // to today's start and end. Each setDateViews call also writes the range back to
        // DateFilterService.
        if (DateFilterService.getFromDate() != null) {
            fromDate.setText(dateFormat.format(DateFilterService.getFromDate()));
            setDateViews(DateFilterService.getFromDate(), DateFilterService.getToDate());
            fromDateTMP.setTime(DateFilterService.getFromDate().getTime());
        } else {
            DateFilterService.setFromDate(fromDatefilter.getTime());
            fromDate.setText(dateFormat.format(fromDatefilter.getTime()));
            setDateViews(fromDatefilter.getTime(), toDatefilter.getTime());
            fromDateTMP.setTime(fromDatefilter.getTimeInMillis());
        }

        if (DateFilterService.getToDate() != null) {
            toDate.setText(dateFormat.format(DateFilterService.getToDate()));
            setDateViews(DateFilterService.getFromDate(), DateFilterService.getToDate());
            toDateTMP.setTime(DateFilterService.getToDate().getTime());
        } else {
            DateFilterService.setToDate(toDatefilter.getTime());
            toDate.setText(dateFormat.format(toDatefilter.getTime()));
            setDateViews(fromDatefilter.getTime(), toDatefilter.getTime());
            toDateTMP.setTime(toDatefilter.getTimeInMillis());
        }

        // Opens a date picker on the stored from-date, or on today when none is stored. Picking a
        // date only updates the range; nothing reloads until Filter is pressed.
        fromDate.setOnClickListener(v -> {

            final Calendar c = Calendar.getInstance();

            if (DateFilterService.getFromDate() != null) {
                c.setTime(DateFilterService.getFromDate());
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(NotificationListActivity.this,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        // Calendar months and DatePicker months are both zero-based, so
                        // monthOfYear is set directly. The display text adds 1.
                        final Calendar pickedFromCalendar = Calendar.getInstance();
                        pickedFromCalendar.set(Calendar.YEAR, year1);
                        pickedFromCalendar.set(Calendar.MONTH, monthOfYear);
                        pickedFromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        pickedFromCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        pickedFromCalendar.set(Calendar.MINUTE, 0);
                        pickedFromCalendar.set(Calendar.SECOND, 0);

                        String tmp = year1 + ". " + (monthOfYear + 1) + ". " + (dayOfMonth);
                        fromDate.setText(tmp);
                        // The picked day at 00:00:00 becomes the new from-date. setDateViews pairs
                        // it with the current to-date.
                        fromDateTMP = new Date(pickedFromCalendar.getTimeInMillis());
                        setDateViews(fromDateTMP, toDateTMP);

                        DateFilterService.setFromDate(new Date(pickedFromCalendar.getTimeInMillis()));
                        Log.e("dates from: ", " " + pickedFromCalendar.getTimeInMillis());

                    }, year, month, day);
            datePickerDialog.show();
        });

        // Opens a date picker on the stored to-date. Its maximum is set to today, so the end
        // cannot be in the future.
        toDate.setOnClickListener(v -> {

            final Calendar c = Calendar.getInstance();

            if (DateFilterService.getToDate() != null) {
                c.setTime(DateFilterService.getToDate());
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(NotificationListActivity.this,
                    (view, year12, monthOfYear, dayOfMonth) -> {
                        final Calendar pickedToCalendar = Calendar.getInstance();
                        pickedToCalendar.set(Calendar.YEAR, year12);
                        pickedToCalendar.set(Calendar.MONTH, monthOfYear);
                        pickedToCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        pickedToCalendar.set(Calendar.HOUR, -1);
                        pickedToCalendar.set(Calendar.MINUTE, 59);
                        pickedToCalendar.set(Calendar.SECOND, 59);

                        String tmp = year12 + ". " + (monthOfYear + 1) + ". " + (dayOfMonth);

                        Log.i("hodovanszki_dayOfMonth", "dayOfMonth: " + dayOfMonth);

                        // The text has the "yyyy. M. d" shape, which dateFormat's pattern parses
                        // back to midnight of the picked day.
                        toDate.setText(year12 + ". " + (monthOfYear + 1) + ". " + (dayOfMonth));
                        try {
                            // If parsing fails, only the text changes; the stored range and the
                            // date views keep their previous values.
                            toDateTMP = dateFormat.parse(tmp);
                            DateFilterService.setToDate(new Date(pickedToCalendar.getTimeInMillis()));
                            // setDateViews stores toDateTMP, which is midnight of the picked day,
                            // into DateFilterService. getDateMilliSec later widens it to the end
                            // of that day.
                            setDateViews(fromDateTMP, toDateTMP);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Log.e("dates to: ", " " + pickedToCalendar.getTimeInMillis());

                    }, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(GeneralMethods.getInstance().getToday().getTime());
            datePickerDialog.show();
        });

        // Applies the stored range. Both ends are compared as yyyyMMdd day strings, so two times
        // on the same calendar day always pass.
        btnFilter.setOnClickListener(v -> {

            Date fromDate = DateFilterService.getFromDate();
            Date toDate = DateFilterService.getToDate();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String toDayText = dateFormat.format(toDate);
            String fromDayText = dateFormat.format(fromDate);

            // Rejects only ends on different days where the to-day is earlier. Example: a
            // from-date on day 12 and a to-date on day 10 show the toast and change nothing.
            if (toDate != null && fromDate != null && !toDayText.equals(fromDayText) && toDate.before(fromDate)) {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.toDateBiggerThanFromDate), Toast.LENGTH_SHORT).show();
            } else {
                btnShowDateFilter.setImageResource(R.drawable.tcc_icn_plusfilter_close);
                filterContainer.setVisibility(View.GONE);
                // Closes the panel, resets the toggle icon and shows the range summary before
                // re-querying with whole-day bounds.
                filterTextlinearLayout.setVisibility(View.VISIBLE);

                setFilteredArray(getDateMilliSec(true),getDateMilliSec(false));
            }
        });

    }


    /**
     * Turns the stored range into query bounds. For the to end it yields 23:59:59.999 of the
     * stored day, whatever the stored time was. For the from end it sets the 12-hour HOUR field,
     * so a morning value such as the stored midnight becomes 00:00:01 of that day.
     */
    private long getDateMilliSec(boolean isFrom) {
        Calendar calendar = Calendar.getInstance();

        if(isFrom){
            calendar.setTime(DateFilterService.getFromDate());
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
        } else {
            calendar.setTime(DateFilterService.getToDate());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }


        return calendar.getTimeInMillis();
    }

    private void setRecyclerView() {
        notificationListRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        notificationListRecyclerView.setHasFixedSize(true);
        notificationListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Requires getNotifications to have run, so notificationItems is set and
        // shouldShowNotificationTitle matches the current mode. The row callback follows the same
        // reload-then-confirm flow as the refresh receiver.
        adapter = new NotificationListAdapter(NotificationListActivity.this, NotificationListActivity.this.getApplicationContext(), notificationItems, notificationListRecyclerView, position -> {
            getNotifications(false);
            setVisibilites(notificationItemModels);
            deleteItemDialog((dialog, which) -> {
                deleteItemDialogEvent(position);
            });

        }, shouldShowNotificationTitle, true);
        notificationListRecyclerView.setAdapter(adapter);
        notificationListRecyclerView.setLayoutManager(new LinearLayoutManager(NotificationListActivity.this));
        // Adds the project's divider between rows. Only this method adds it, so it is added once
        // per activity instance.
        notificationListRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        setVisibilites(notificationItemModels);
        adapter.updateData(notificationItemModels);

        // The swipe helper is attached to the list and then given to the adapter. Adapters rebuilt
        // by the receiver reuse this same helper.
        mCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(notificationListRecyclerView);
        adapter.setItemTouchHelperExtension(mItemTouchHelper);
    }

    /**
     * Passing true freezes layout and scrolling of the list, and false unfreezes it. This class
     * passes only false.
     */
    private void setRecyclerViewState(boolean state) {
        if (state) {
            notificationListRecyclerView.setLayoutFrozen(true);
        } else {
            notificationListRecyclerView.setLayoutFrozen(false);
        }
    }

    /**
     * Wires the delete-all button to a confirmation dialog with a centred white custom title. On
     * yes, every notification in the current range is deleted.
     */
    private void deleteAllNotificationItemEvent() {
        btnDeleteAllNotification.setOnClickListener(v -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(NotificationListActivity.this);

            TextView titleText = new TextView(getApplicationContext());
            titleText.setText(getApplicationContext().getString(R.string.ConfirmToDeleteAdapterTitle));
            titleText.setPadding(0, 70, 0, 0);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextSize(20);
            titleText.setTextColor(Color.WHITE);
            builder1.setCustomTitle(titleText);

            builder1.setTitle(getApplicationContext().getString(R.string.ConfirmToDeleteAdapterTitle));
            builder1.setMessage(getApplicationContext().getString(R.string.ConfirmToDeleteAllNotifications));

            builder1.setPositiveButton(getApplicationContext().getString(R.string.yes), (dialog, which) -> {
                // Reloads first so the deletion loop walks the range as it is in the database
                // right now.
                getNotifications(false);
                //remove from database
                for (int i = notificationItems.size() - 1; i >= 0; i--) {
                    notificationsDatabase.deleteNotificationItem(notificationItems.get(i), i);
                    adapter.notifyItemRemoved(i);
                    adapter.removeAt(i);
                    adapter.updateData(notificationItemModels);
                    setVisibilites(notificationItemModels);
                }
                // Hides the button once the loop ends, even if setVisibilites showed it during the
                // loop.
                btnDeleteAllNotification.setVisibility(View.GONE);

            });

            builder1.setNegativeButton(getApplicationContext().getResources().getString(R.string.no), (dialog, which) -> {
            });

            // The message view exists only after the dialog is shown, so it is looked up and
            // restyled after show().
            AlertDialog alert11 = builder1.show();
            TextView messageText = alert11.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextSize(15);
        });
    }

    /**
     * Sets the process default locale and updates these resources' configuration to the given
     * language code.
     */
    public static void changeLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Loads the current range into notificationItemModels and notificationItems, which then hold
     * the same list. Both branches run the same query. The adapter-details branch also reads the
     * adapter's local name from Realm and sets the title flag. isFirst only controls whether the
     * title is written.
     */
    private void getNotifications(boolean isFirst) {
        if (isFromAdapterDetails) {
            String hwId = getHwid();
            Realm realm = Realm.getDefaultInstance();
            String adapterLocalName = RealmDatabaseOperations.getInstance().getAdapterLocalName(realm, hwId);

            notificationItemModels = notificationsDatabase.filterNotificationsByDate(getDateMilliSec(true),getDateMilliSec(false), getHwid());

            if (isFirst) {
                // The title becomes the notifications title followed by the adapter's local name
                // in parentheses.
                notificationTitle.setText(getResources().getString(R.string.notifications_title) + " " + "(" + adapterLocalName + ")");
            }
            shouldShowNotificationTitle = true;
        } else {
            shouldShowNotificationTitle = false;

            notificationItemModels = notificationsDatabase.filterNotificationsByDate(getDateMilliSec(true),getDateMilliSec(false), getHwid());

            if (isFirst) {
                notificationTitle.setText(getResources().getString(R.string.notifications_title));
            }
        }
        notificationItems = notificationItemModels;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Either preference condition can start the lock screen, unless the caller passed the skip
        // flag.
        if (!shouldnt_show_lockscreen) {
            if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false)) {
                startLockScreenActivity();
            }

            if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "USE_TEXT_PASSWORD", false)
                    && LockService.needToLock(getApplicationContext())) {
                startLockScreenActivity();
            }
        }

        Date date = new Date();
        // Stamps the current time on resume and again in onPause. The stored value is the last
        // time this list was shown or left.
        SharedPreferencesManager.setLongPreference(getApplicationContext(), "NOTIFICATION_ITEMS_CHECKED_TIMES", date.getTime());
        Log.e("saved noti date: ", " " + date.getTime());

        // The static flags and activity reference are set before the receiver is registered, so a
        // broadcast arriving right after registration finds activity non-null.
        isActiveNotificationListActivity = true;
        activity = this;
        // Kept while paused and released in onDestroy; an earlier resume's registration is
        // dropped first, so each broadcast is handled once.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshNotificationListMessageReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshNotificationListMessageReceiver,
                new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_LIST_KEY.toString()));

    }

    /**
     * Called only from the positive button of deleteItemDialog. The size check skips positions
     * beyond the end of notificationItems.
     */
    private void deleteItemDialogEvent(int position) {
        if (notificationItems.size() > position) {
            notificationsDatabase.deleteNotificationItem(adapter.mDatas.get(position), position);
            // The row the user sees is removed from the database and from the database's list,
            // which is notificationItems, then from the adapter's data, and the view is notified.
            adapter.mDatas.remove(position);
            adapter.notifyItemRemoved(position);

            // Shows the empty-state text and the delete-all button according to the current size
            // of notificationItemModels.
            setVisibilites(notificationItemModels);

            setVisibilites(notificationItemModels);
            Toast.makeText(getApplicationContext(), getString(R.string.removed_single_notification_item), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the lock screen activity suited to the API level.
     */
    private void startLockScreenActivity() {
        // Both branches pass FROM_MAINACTIVITY and the no-animation flag. Only the target class
        // depends on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent lockIntent = new Intent(NotificationListActivity.this, LockScreenActivity.class);
            lockIntent.putExtra("FROM_MAINACTIVITY", true);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(lockIntent);
        } else {
            Intent lockIntent = new Intent(NotificationListActivity.this, LockScreenForLowerApiActivity.class);
            lockIntent.putExtra("FROM_MAINACTIVITY", true);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(lockIntent);
        }
    }

    /**
     * Broadcasts the database's getNotificationCountBySeen value. The value is sent as an extra
     * whose key equals the action name.
     */
    public void refreshCounter() {
        Intent intent = new Intent(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString());
        intent.putExtra(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString(), notificationsDatabase.getNotificationCountBySeen());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


    /**
     * An empty list shows the no-notification text and hides delete-all. Any other size does the
     * opposite.
     */
    public void setVisibilites(ArrayList<NotificationItemModel> notificationItemModels) {
        if (notificationItemModels.size() == 0) {
            noNotifcation.setVisibility(View.VISIBLE);
            btnDeleteAllNotification.setVisibility(View.GONE);
        } else {
            btnDeleteAllNotification.setVisibility(View.VISIBLE);
            noNotifcation.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume. It is false whenever this screen is not in the
        // foreground.
        isActiveNotificationListActivity = false;

        Date date = new Date();
        SharedPreferencesManager.setLongPreference(getApplicationContext(), "NOTIFICATION_ITEMS_CHECKED_TIMES", date.getTime());
        Log.e("saved noti date: ", " " + date.getTime());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so a stored non-empty language is already
        // applied to this activity's resources. With no stored language, the base context is used
        // unchanged.
        String lang = Settings.getLanguage(base);
        if (lang != null && !lang.equals(""))
            super.attachBaseContext(MyContextWrapper.wrap(base, lang));
        else
            super.attachBaseContext(base);
    }

    /**
     * Confirmation dialog for a single row. The caller's listener runs on yes, and no only
     * dismisses the dialog.
     */
    public void deleteItemDialog(DialogInterface.OnClickListener listener) {
        new androidx.appcompat.app.AlertDialog.Builder(NotificationListActivity.this)
                .setTitle(R.string.ConfirmToDeleteAdapterTitle)
                .setMessage(R.string.removed_single_notification_item_dialog)
                .setIcon(R.drawable.delete_noti)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshNotificationListMessageReceiver);
    }

    /**
     * Shifts one end of the working range by the given number of days. From-ends come out at
     * midnight and to-ends at 23:59 of the target day. An unmatched direction string returns the
     * current time.
     */
    private Date changeDate(String direct, int days) {

        Date date = new Date();
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar c;

        switch (direct) {
            case "plusFrom":

                c = Calendar.getInstance();
                c.setTime(fromDateTMP);
                c.add(Calendar.DATE, days);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                date = c.getTime();
                break;

            case "plusTo":

                // hour -1 rolls back to 23 o'clock of the previous day
                c = Calendar.getInstance();
                c.setTime(toDateTMP);
                // Example: with toDateTMP at midnight of day 10 and days = 1, adding 2 days gives
                // day 12 at 00:00. Hour -1 then gives day 11 at 23:00, and minute 59 gives day 11
                // at 23:59.
                c.add(Calendar.DATE, days + 1);
                c.set(Calendar.HOUR_OF_DAY, -1);
                c.set(Calendar.MINUTE, 59);
                date = c.getTime();
                break;

            case "minusFrom":

                c = Calendar.getInstance();
                c.setTime(fromDateTMP);
                c.add(Calendar.DATE, -days);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                date = c.getTime();
                break;

            case "minusTo":

                c = Calendar.getInstance();
                c.setTime(toDateTMP);
                // Example: with toDateTMP at midnight of day 10 and days = 1, the add is 0 days.
                // Hour -1 gives day 9 at 23:00, and minute 59 gives day 9 at 23:59, one day before
                // the old end.
                c.add(Calendar.DATE, -days + 1);
                c.set(Calendar.HOUR_OF_DAY, -1);
                c.set(Calendar.MINUTE, 59);
                date = c.getTime();
                break;
        }

        return date;
    }

    /**
     * Parses the "yyyy. M. dd" text shown in the range views into midnight of that day. Returns
     * null when the text does not match.
     */
    private Date convertStringToDate(String strDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. M. dd", getResources().getConfiguration().locale);
        Date convDate = null;

        try {
            convDate = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convDate;
    }

    /**
     * Schedules doLeft for 1000 ms later. The Timer thread only posts it to the main-thread
     * Handler.
     */
    public void pushLeftArrow() {
        isRunLeft = true;
        TimerTask doAsync = new TimerTask() {
            public void run() {
                leftHandler.post(doLeft);
            }
        };
        leftTimer.schedule(doAsync, 1000);
    }

    /**
     * Re-queries the database for the given bounds and replaces notificationItems. A non-null
     * result is handed to the adapter with addNewList, and the empty-state views follow the new
     * result.
     */
    private void setFilteredArray(long fromMillis , long toMillis) {

        Log.i("dates: ",fromMillis + " " + toMillis);

        ArrayList<NotificationItemModel> filteredArray = notificationsDatabase.filterNotificationsByDate(fromMillis, toMillis, getHwid());
        notificationItems = filteredArray;
        if (filteredArray != null) {
            adapter.addNewList(filteredArray);
        }
        setVisibilites(filteredArray);
    }

    /**
     * Right-hand twin of pushLeftArrow. It schedules doRight for 1000 ms later on rightTimer.
     */
    public void pushRightArrow() {
        isRunRight = true;
        TimerTask doAsync = new TimerTask() {
            public void run() {
                rightHandler.post(doRight);
            }
        };
        rightTimer.schedule(doAsync, 1000);
    }

    /**
     * Writes both ends to the text views and copies them into the working dates in place. It
     * passes them to DateFilterService, then shows either one year and day pair or a from–to pair.
     */
    private void setDateViews(Date from, Date to) {

        fromDate.setText(dateFormat.format(from));
        toDate.setText(dateFormat.format(to));
        toDateTMP.setTime(to.getTime());
        fromDateTMP.setTime(from.getTime());

        DateFilterService.setFromDate(from);
        DateFilterService.setToDate(to);

        // The year format appends " | " after the four-digit year. The day format prints month and
        // zero-padded day, so the fifth of month three reads "3.05".
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy | ", getResources().getConfiguration().locale);
        SimpleDateFormat dayFormat = new SimpleDateFormat("M.dd", getResources().getConfiguration().locale);

        boolean isSingleDay = false;

        if (to == null) {
            to = new Date(System.currentTimeMillis());
        }

        if (from == null) {
            from = new Date(System.currentTimeMillis());
        }

        Calendar c = Calendar.getInstance();
        c.setTime(from);
        int yearFrom = c.get(Calendar.YEAR);
        int dayFrom = c.get(Calendar.DAY_OF_YEAR);


        Calendar c1 = Calendar.getInstance();
        c1.setTime(to);
        int yearTo = c1.get(Calendar.YEAR);
        int dayTo = c1.get(Calendar.DAY_OF_YEAR);

        // Only year and day of year are compared. For example, 00:00 and 23:59 on the same day
        // count as a single day, while 23:59 on one day and 00:00 on the next do not.
        if (yearFrom == yearTo && dayFrom == dayTo) {
            isSingleDay = true;
        }

        if (isSingleDay == false) {
            dateFromDate.setVisibility(View.VISIBLE);
            dateFromYear.setVisibility(View.VISIBLE);
            dateToYear.setVisibility(View.VISIBLE);
            dateToDate.setVisibility(View.VISIBLE);

            dateFromYear.setText(yearFormat.format(from));
            dateFromDate.setText(dayFormat.format(from));

            //to
            dateToYear.setText(yearFormat.format(to));
            dateToDate.setText(dayFormat.format(to));

            filterSign.setVisibility(View.VISIBLE);
            dateYear.setVisibility(View.GONE);
            dateDate.setVisibility(View.GONE);
        } else {
            dateFromDate.setVisibility(View.GONE);
            dateFromYear.setVisibility(View.GONE);
            dateToYear.setVisibility(View.GONE);
            dateToDate.setVisibility(View.GONE);

            dateYear.setVisibility(View.VISIBLE);
            dateDate.setVisibility(View.VISIBLE);

            dateYear.setText(yearFormat.format(from));
            dateDate.setText(dayFormat.format(from));

            filterSign.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" unless the screen was opened from adapter details. In that case it reads the
     * adapter id from StatusProcessor's status item and looks up its id in Realm. Any exception is
     * logged, and "" is returned.
     */
    private String getHwid(){
        String hwid = "";
        try{
            if (isFromAdapterDetails) {
                Realm realm = Realm.getDefaultInstance();
                String adapterId = StatusProcessor.getInstance().getStatusItem.getAdapterId();
                hwid = RealmDatabaseOperations.getInstance().getAdapterSimid(realm, adapterId);
            }
        }catch (Exception e){
            Log.e("getHwId_exception",e.getMessage());
            return "";
        }
        return hwid;
    }
}
