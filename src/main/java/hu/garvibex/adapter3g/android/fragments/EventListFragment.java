/*
 * Shows one device's event log for a date range, fetched ten events at a time through
 * TCCApiServices and listed newest page first with year headers between groups. The range lives in
 * three places that setDateViews keeps in step: the from/to text views, the fromDateTMP/toDateTMP
 * fields and the static dates of DateFilterService. The arrow buttons shift the range a day at a
 * time and defer the fetch by a one-second timer, the date pickers and the filter button set it
 * directly, and the footer button pages further back by event id. Each response passes through
 * EventProcessor, processFinishGetEventLogs, distinctEventLogList and createListStructure before
 * reaching EventListAdapter.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.adapters.EventListAdapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.helpers.EventLogsItem;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.model.EventModel;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.DateFilterService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.params.EventLogTaskParams;
import hu.garvibex.adapter3g.android.services.processors.EventProcessor;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.adapter3g.android.utils.Network;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

/**
 * Reads its adapter and hardware ids from the arguments set by newInstance; the hardware id goes
 * into every request's credentials.
 */
public class EventListFragment extends BaseFragment {
    private ListView eventListView;

    private String adapterId;
    private String hwId;

    /**
     * Holds only EventModel items; the year headers are added later by createListStructure into a
     * separate list for the adapter.
     */
    private ArrayList<EventModel> eventLogsList = new ArrayList<>();
    private EventListAdapter eventListAdapter;
    /**
     * The footer's "download more" button, hidden whenever a new range is requested and shown
     * again only when EventProcessor reports a further page.
     */
    private LinearLayout btnDownloadMoreEvent;
    private Button btnLoadMoreItem;

    private TextView dateFromYear;
    private TextView dateFromDate;
    private TextView dateYear;
    private TextView dateDate;
    private TextView dateToYear;
    private TextView dateToDate;
    private ImageView ivMinusDate;
    private ImageView ivPlusDate;
    private TextView fromDate;
    private TextView toDate;
    private Button btnFilter;
    private RelativeLayout filterContainer;
    private LinearLayout filterSign;

    private Context context;
    private Fragment fragment;
    private FragmentActivity fragmentActivity;
    private RelativeLayout rlStatusBtn;
    private LinearLayout filterTextlinearLayout;
    private TextView tvEventText;
    private ImageView ivEventMenu;
    /**
     * Index sent with each request. Range queries send -1 because every range change resets it;
     * the footer sets it to the last listed id minus one, e.g. 249 after an event with id 250.
     */
    private int nextQueryIndex;

    /**
     * Mirrors of the shown range. setDateViews writes into these objects with setTime, while the
     * arrow handlers and the pickers replace them with newly parsed Date objects.
     */
    private Date fromDateTMP;
    private Date toDateTMP;
    /**
     * Incremented on each left-arrow tap and reset to zero by a right-arrow tap; dayPlus behaves
     * the same way in the other direction.
     */
    private int dayMinus = 0; //mennyi napot kell vissza ugrani
    private int dayPlus = 0;

    //left arrow vars
    private long leftNextActTime = 0;
    /**
     * Counts left taps inside one timer window; the second tap sets isLeftSecondPush and resets
     * the count to zero, and doLeft also resets it when the timer fires.
     */
    private int leftPushCounter = 0;
    /**
     * When true, doLeft fetches only if isLeftSecondPush is set and at least one unit of actTime
     * has passed since leftNextActTime.
     */
    private boolean leftStopDownloading = false;
    private boolean isLeftSecondPush = false;

    //right arrow vars
    private long rightActTime = 0;
    /**
     * The right-arrow fields work like the left ones, but are driven by ivPlusDate and read by
     * doRight.
     */
    private long rightNextActTime = 0;
    private int rightPushCounter = 0;
    private boolean rightStopDownloading = false;
    private boolean isRightSecondPush = false;

    /**
     * Display and parse format for the from/to text views, using the configured locale.
     * convertStringToDate parses that text back, so anything written into those views has to match
     * this pattern.
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * Rebuilds the grouped list with the event whose id arrives in the broadcast marked as
     * selected or unselected, then recalculates the list height. An intent without the id extra
     * gives -1, so an event is affected only if its id is -1.
     */
    private BroadcastReceiver eventModelDatasReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSelected = intent.getBooleanExtra(Message.PASS_EVENT_MODEL_IS_SELECTED_TO_FRAGMENT.toString(), false);
            int id = intent.getIntExtra(Message.PASS_EVENT_MODEL_ID_TO_FRAGMENT.toString(), -1);

            ArrayList<Object> tmpList = createListStructure(isSelected, id);
            eventListAdapter = new EventListAdapter(getContext(), tmpList);
            Adapter3GService.getInstance().setListViewHeightBasedOnChildren(eventListView);
        }
    };

    /**
     * The ids go into this fragment's own arguments, which the system keeps when it recreates it.
     */
    public static EventListFragment newInstance(String adapter, String hwId) {
        EventListFragment fragment = new EventListFragment();
        Bundle adapterBundle = new Bundle();
        adapterBundle.putString(Message.KEY_ADAPTER.toString(), adapter);
        adapterBundle.putString(Message.KEY_HWID.toString(), hwId);
        fragment.setArguments(adapterBundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so layout parameters come only from the inflated layout itself.
        View view = inflater.inflate(R.layout.fragment_event_list_layout, null);

        if (getActivity() != null) {
            context = getContext();
        }

        // Prepares the loading dialog before any request; getEventLogs only shows and dismisses
        // it. onResume sets it up again for the same kind of dialog.
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.getEventLogs), DialogType.GET_EVENTS);

        dateFormat = new SimpleDateFormat("yyyy. M. dd", getResources().getConfiguration().locale);
        eventListView = view.findViewById(R.id.eventListView);
        // The first query after creating the view starts from index -1.
        nextQueryIndex = -1;

        Log.i("tellcontrol", "isConfigurationRealm ==> EventListFragment ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();

        fromDate = view.findViewById(R.id.dateFromTextViewEventList);
        toDate = view.findViewById(R.id.dateToTextViewEventList);
        btnFilter = view.findViewById(R.id.btnFilterEventList);
        filterContainer = view.findViewById(R.id.eventListFilterContainer);
        filterTextlinearLayout = view.findViewById(R.id.filterdatasLayout);
        filterSign = view.findViewById(R.id.dateFilterSign);

        dateFromYear = view.findViewById(R.id.dateFromYear);
        dateFromDate = view.findViewById(R.id.dateFromDate);
        dateYear = view.findViewById(R.id.dateYear);
        dateDate = view.findViewById(R.id.dateDate);
        dateToYear = view.findViewById(R.id.dateToYear);
        dateToDate = view.findViewById(R.id.dateToDate);

        // Placeholders only; each branch below overwrites them, and setDateViews copies the chosen
        // dates into them as well.
        fromDateTMP = new Date();
        toDateTMP = new Date();

        GeneralMethods.getInstance().setInterval();
        ivPlusDate = view.findViewById(R.id.dateFilterPlus);
        ivMinusDate = view.findViewById(R.id.dateFilterMinus);
        SimpleDateFormat simpleYearFormat = new SimpleDateFormat("yyyy | ", getResources().getConfiguration().locale);
        SimpleDateFormat simpleMonthAndDateFormat = new SimpleDateFormat("MM.dd", getResources().getConfiguration().locale);

        Calendar calendarFromDate = Calendar.getInstance();
        Calendar calendarToDate = Calendar.getInstance();
        // Restores a range kept in DateFilterService from an earlier visit; without one, both ends
        // start at the current time. Because setDateViews stores both ends in DateFilterService,
        // the to-date check below sees the value written here.
        if (DateFilterService.getFromDate() != null) {
            fromDate.setText(dateFormat.format(DateFilterService.getFromDate()));
            setDateViews(DateFilterService.getFromDate(), DateFilterService.getToDate());
            fromDateTMP.setTime(DateFilterService.getFromDate().getTime());
        } else {
            fromDate.setText(dateFormat.format(calendarFromDate.getTime()));
            setDateViews(calendarFromDate.getTime(), calendarToDate.getTime());
            fromDateTMP.setTime(System.currentTimeMillis());
        }

        if (DateFilterService.getToDate() != null) {
            toDate.setText(dateFormat.format(DateFilterService.getToDate()));
            setDateViews(DateFilterService.getFromDate(), DateFilterService.getToDate());
            toDateTMP.setTime(DateFilterService.getToDate().getTime());
        } else {
            toDate.setText(dateFormat.format(calendarToDate.getTime()));
            setDateViews(calendarFromDate.getTime(), calendarToDate.getTime());
            toDateTMP.setTime(System.currentTimeMillis());
        }

        // A left tap moves the shown range one day back at once, but the fetch waits for the
        // one-second timer. isRunLeft stays true until the timer fires, so further taps only move
        // the dates, and the single fetch then reads whatever text is shown at that moment.
        ivMinusDate.setOnClickListener(view1 -> {
            // Starts an empty collection in EventProcessor so pages from the old range are not
            // merged into the new one.
            EventProcessor.getInstance().eventLogsItem = new EventLogsItem();
            dayMinus += 1;
            dayPlus = 0;

            if (dayMinus > 0) {
                // Takes the shown text as the base, so a range set by a picker or by a previous
                // result moves from what the user sees.
                fromDateTMP = convertStringToDate(fromDate.getText().toString().trim());
                toDateTMP = convertStringToDate(toDate.getText().toString().trim());
            }

            // Both changeDate calls read fromDateTMP and toDateTMP, which do not change until
            // setDateViews copies in the new bounds. The text and the stored range therefore
            // agree. For example, an end at 23:59 on the 10th becomes 23:59 on the 9th.
            fromDate.setText(dateFormat.format(changeDate("minusFrom", 1)));
            toDate.setText(dateFormat.format(changeDate("minusTo", 1)));

            setDateViews(changeDate("minusFrom", 1), changeDate("minusTo", 1));
            nextQueryIndex = -1;
            leftPushCounter++;

            // The first tap in a window clears both flags, so doLeft will fetch unconditionally
            // unless a second tap changes them.
            if (leftPushCounter == 1) {
                isLeftSecondPush = false;
                leftStopDownloading = false;

                if (!isRunLeft) {
                    pushLeftArrow();
                }
            }

            // A second tap records actTime in leftNextActTime and sets leftStopDownloading when
            // the difference to a fresh actTime is below one. doLeft then fetches only after at
            // least one unit has passed since that record.
            if (leftPushCounter == 2) {
                isLeftSecondPush = true;
                leftNextActTime = GeneralMethods.getInstance().actTime();

                if (leftNextActTime - GeneralMethods.getInstance().actTime() < 1l) {
                    leftStopDownloading = true;
                }

                if (!isRunLeft) {
                    pushLeftArrow();
                }

                leftPushCounter = 0;
            }
            Log.e("counter minus:  ", " " + dayMinus);

        });

        // The range never moves past today. The handler does nothing while the shown end date and
        // getToday() are equal by isEqualTwoDate. Otherwise it mirrors the left arrow, using the
        // plus keys of changeDate and the right-side timer fields.
        ivPlusDate.setOnClickListener(view1 -> {
            toDateTMP = convertStringToDate(toDate.getText().toString().trim());

            if (!GeneralMethods.getInstance().isEqualTwoDate(toDateTMP, GeneralMethods.getInstance().getToday())) {
                EventProcessor.getInstance().eventLogsItem = new EventLogsItem();

                dayPlus += 1;
                dayMinus = 0;

                if (dayPlus > 0) {
                    fromDateTMP = convertStringToDate(fromDate.getText().toString().trim());
                    toDateTMP = convertStringToDate(toDate.getText().toString().trim());
                }

                // plusTo adds dayCounter + 1 days and then sets hour -1. Calendar is lenient, so
                // an end at 23:59 on the 10th becomes 23:59 on the 11th, exactly one day later.
                fromDate.setText(dateFormat.format(changeDate("plusFrom", 1)));
                toDate.setText(dateFormat.format(changeDate("plusTo", 1)));

                setDateViews(changeDate("plusFrom", 1), changeDate("plusTo", 1));
                nextQueryIndex = -1;
                rightPushCounter++;

                if (rightPushCounter == 1) {
                    isRightSecondPush = false;
                    rightStopDownloading = false;

                    if (!isRunRight) {
                        pushRightArrow();
                    }
                }

                if (rightPushCounter == 2) {
                    isRightSecondPush = true;
                    rightNextActTime = GeneralMethods.getInstance().actTime();

                    if (rightNextActTime - GeneralMethods.getInstance().actTime() < 1l) {
                        rightStopDownloading = true;
                    }

                    if (!isRunRight) {
                        pushRightArrow();
                    }

                    rightPushCounter = 0;
                }

                Log.e("counter plus:  ", " " + dayPlus);
            }
        });

        // Kept for the status button's fragment transaction and for the LocalBroadcastManager
        // calls in onResume and onPause.
        fragmentActivity = getActivity();
        fragment = MainActivity.currentFragment;

        rlStatusBtn = view.findViewById(R.id.btn_status);
        ivEventMenu = view.findViewById(R.id.ivEventsMenu);
        ivEventMenu.setColorFilter(Color.WHITE);
        tvEventText = view.findViewById(R.id.tvEventsMenu);
        tvEventText.setTextColor(Color.WHITE);

        // The footer is added before any adapter is set on the list; its view holds
        // btnDownloadMoreEvent, which is looked up below.
        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater1.inflate(R.layout.event_list_download_more_button_layout, null, false);
        eventListView.addFooterView(v);

        // Compares only the range stored in DateFilterService. It rejects an end on an earlier
        // calendar day than the start. Because the yyyyMMdd strings are compared first, a same-day
        // pair is accepted even when the end's time is earlier, e.g. start 14:00 and end 00:00 on
        // the 10th.
        btnFilter.setOnClickListener(view1 -> {
            Date toDate = DateFilterService.getToDate();
            Date fromDate = DateFilterService.getFromDate();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            String toDateStr = simpleDateFormat.format(toDate);
            String fromDateStr = simpleDateFormat.format(fromDate);

            nextQueryIndex = -1;

            if (toDate != null && fromDate != null && !toDateStr.equals(fromDateStr) && toDate.before(fromDate)) {
                Toast.makeText(getContext(),
                        getResources().getText(R.string.toDateBiggerThanFromDate),
                        Toast.LENGTH_SHORT).show();
            } else {
                filterContainer.setVisibility(View.GONE);

                if (Network.getInstance().isInternetAvailable()) {
                    filterTextlinearLayout.setVisibility(View.VISIBLE);
                    // Passes true, so the dates kept in DateFilterService are used rather than the
                    // shown text.
                    getEventsByFilter(true);
                } else {
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.noInternetToGetEvents),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btnDownloadMoreEvent = v.findViewById(R.id.btnDownloadMoreEvent);
        // Fetches the next older page. The timestamps are sent as null and the index is the last
        // listed id minus one. An empty list leaves nextQueryIndex unchanged. Because the adapter
        // then already has items, processFinishGetEventLogs appends the page instead of replacing
        // the list.
        btnDownloadMoreEvent.setOnClickListener(view12 -> {
            if (Network.getInstance().isInternetAvailable()) {
                if (eventLogsList.size() > 0) {
                    Log.i("hodovanszki", ">> last event logs list element id: " + eventLogsList.get(eventLogsList.size() - 1).getId());
                    nextQueryIndex = eventLogsList.get(eventLogsList.size() - 1).getId() - 1;
                }

                EventLogTaskParams params = new EventLogTaskParams(nextQueryIndex);
                params.setHwId(hwId);
                params.setFromDateTimestamp(null);
                params.setToDateTimestamp(null);

                getEventLogs(params);
            } else {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.noInternetToGetEvents),
                        Toast.LENGTH_LONG).show();
            }
        });

        // Replaces this fragment in mainContainer with the adapter's details, after recording it
        // in MainActivity. The back stack entry lets Back return here.
        rlStatusBtn.setOnClickListener(view13 -> {
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                AdapterDetailsFragment adapterDetailsFragment = AdapterDetailsFragment.newInstance(adapterId);
                MainActivity.setCurrentFragment(adapterDetailsFragment);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.mainContainer, adapterDetailsFragment, FragmentTags.ADAPTER_DETAILS);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
        });

        // The ids are read only after the listeners are wired, but before the first fetch below,
        // which needs hwId for its credentials.
        if (getArguments() != null) {
            adapterId = getArguments().getString(Message.KEY_ADAPTER.toString());
            hwId = getArguments().getString(Message.KEY_HWID.toString());
        }

        if (Network.getInstance().isInternetAvailable()) {
            // Uses the shown text as the range, which at this point was filled from
            // DateFilterService or set to the current time above.
            getEventsByFilter(false);
        } else {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.noInternetToGetEvents),
                    Toast.LENGTH_LONG).show();
        }

        // Opens on the stored start date, or today when there is none. A picked day becomes
        // 00:00:00 of that day; DatePicker months are zero-based, so month + 1 is shown.
        // setDateViews then reformats the text and stores the new start in fromDateTMP and
        // DateFilterService.
        fromDate.setOnClickListener(view1 -> {
            Calendar mcurrentDate = Calendar.getInstance();
            if (DateFilterService.getFromDate() != null) {
                mcurrentDate.setTime(DateFilterService.getFromDate());
            }

            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, year, month, day) -> {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                String dateStr = year + ". " + Integer.toString(month + 1) + ". " + day;
                fromDate.setText(dateStr);
                fromDateTMP = new Date(cal.getTimeInMillis());

                setDateViews(fromDateTMP, toDateTMP);
                DateFilterService.setFromDate(new Date(cal.getTimeInMillis()));
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });

        // The stored end is parsed from the "year. month. day" string with dateFormat, so it holds
        // midnight at the start of the picked day. getEventsByFilter later converts it with the
        // end-of-range flags of GeneralMethods.
        toDate.setOnClickListener(view14 -> {
            Calendar mcurrentDate = Calendar.getInstance();
            if (DateFilterService.getToDate() != null) {
                mcurrentDate.setTime(DateFilterService.getToDate());
            }

            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, year, monthOfYear, dayOfMonth) -> {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                cal.set(Calendar.HOUR, -1);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);

                String toDateStr = year + ". " + (monthOfYear + 1) + ". " + dayOfMonth;

                Log.i("hodovanszki_Eventlist", "dayOfMonth: " + dayOfMonth);

                toDate.setText(year + ". " + (monthOfYear + 1) + ". " + dayOfMonth);

                try {
                    Date tmpToDate = dateFormat.parse(toDateStr);
                    Log.i("hodovanszki_Eventlist", "toDateStr: " + toDateStr);

                    DateFilterService.setToDate(tmpToDate);
                    toDateTMP = tmpToDate;

                    setDateViews(fromDateTMP, toDateTMP);
                } catch (ParseException e) { e.printStackTrace(); }
            }, mYear, mMonth, mDay);
            // Limits the end date to getToday(), matching the right arrow's stop at today.
            datePickerDialog.getDatePicker().setMaxDate(GeneralMethods.getInstance().getToday().getTime());
            datePickerDialog.show();
        });
        return view;
    }

    /**
     * Sends one request for up to ten events starting at the params' index, within the optional
     * from/to timestamps, as the device identified by hwId, the app id and the device name. The
     * callback turns the answer into params for processFinishGetEventLogs and then dismisses the
     * loading dialog. An exception while building the request is only logged.
     */
    private void getEventLogs(EventLogTaskParams eventLogTaskParams) {
        try {
            PushService pushService = new PushService(context);
            // requireContext throws when the fragment is detached; the catch below logs that
            // message like any other setup failure.
            TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials(
                    eventLogTaskParams.getHwId(),
                    AppIDManager.getAppID(requireContext()),
                    pushService.GetDeviceName(),
                    ""
            );
            LoadingDialog.showDialog(true);
            TCCApiServices.Companion.getEventLogs(
                    credentials,
                    eventLogTaskParams.getNextQueryIndex(),
                    10,
                    eventLogTaskParams.getFromDateTimestamp(),
                    eventLogTaskParams.getToDateTimestamp(),
                    (tccEvents, headers, errors) -> {
                        String errorMsg = "";
                        EventLogTaskParams resultParams = null;

                        // Only the first error's message and code are passed on, even when the
                        // list holds more.
                        if (errors != null && errors.size() > 0) {
                            errorMsg = errors.get(0).getMessage();
                        } else {
                            // createEventsTemp fills EventProcessor's eventLogsItem, which the
                            // next line reads. Each new range query starts that item empty;
                            // the footer's pages are added to it.
                            EventProcessor.getInstance().createEventsTemp(tccEvents, context);
                            resultParams = new EventLogTaskParams(EventProcessor.getInstance().eventLogsItem);
                        }

                        if (errors != null && errors.size() > 0) {
                            // A null item with an error message sends processFinishGetEventLogs
                            // down its error branch; without a message it returns early.
                            resultParams = new EventLogTaskParams(null);
                            resultParams.setErrorMsg(errorMsg);
                            resultParams.setErrorCode(errors.get(0).getCode());
                        }

                        processFinishGetEventLogs(resultParams);
                        LoadingDialog.dismissDialog();

                        return Unit.INSTANCE;
                    }
            );
        } catch (Exception e) {
            Log.e("tcc_log", "GetEventLogs_doInBackground ==> " + e.getMessage());
        }
    }

    /**
     * Assumes the host is MainActivity, since the cast throws otherwise. The action bar's close
     * button toggles the filter panel, and the list is disabled while the panel is visible so it
     * cannot take taps behind it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ActionBar supportActionBar = ((MainActivity) context).getSupportActionBar();
        if (supportActionBar == null) return;

        ImageView closeBtn = supportActionBar.getCustomView().findViewById(R.id.closeBtn);
        TextView headerTextView = supportActionBar.getCustomView().findViewById(R.id.headerTextViewForAction);

        headerTextView.setVisibility(View.GONE);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setImageResource(R.drawable.tcc_icn_plusfilter_close);

        closeBtn.setOnClickListener(view -> {
            // Reads filterContainer when tapped, so it relies on onCreateView having run by then.
            if (filterContainer.getVisibility() == View.VISIBLE) {
                closeBtn.setImageResource(R.drawable.tcc_icn_plusfilter_close);
                eventListView.setEnabled(true);
                filterContainer.setVisibility(View.GONE);
            } else if (filterContainer.getVisibility() == View.GONE) {
                closeBtn.setImageResource(R.drawable.tcc_icn_plusfilter_close);
                eventListView.setEnabled(false);
                filterContainer.setVisibility(View.VISIBLE);
            } else {
                filterContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With isFromFilter, the dates kept in DateFilterService win over the shown text. Otherwise
     * the text is used, which the arrow timers rely on. Clears the list, the pages EventProcessor
     * collected, and hides the footer before asking for the new range. nextQueryIndex is sent as
     * it stands, so callers reset it to -1 first.
     */
    public void getEventsByFilter(boolean isFromFilter) {
        String fromDateStr = fromDate.getText().toString();
        String toDateStr = toDate.getText().toString();

        // Parses the shown text with dateFormat; text that does not match gives null here.
        Date fromDate = convertStringToDate(fromDateStr.trim());
        Date toDate = convertStringToDate(toDateStr.trim());

        if (isFromFilter) {
            if (DateFilterService.getFromDate() != null) {
                fromDate = DateFilterService.getFromDate();
            }

            if (DateFilterService.getToDate() != null) {
                toDate = DateFilterService.getToDate();
            }
        }

        // Hides the footer until the response says whether another page exists.
        btnDownloadMoreEvent.setVisibility(View.GONE);

        // Drops the pages collected for the previous range so the response holds only the new
        // range's events.
        EventProcessor.getInstance().eventLogsItem = new EventLogsItem();
        eventLogsList.clear();
        if (eventListAdapter != null) {
            eventListAdapter.notifyDataSetChanged();
        }

        EventLogTaskParams eventLogTaskParams = new EventLogTaskParams(nextQueryIndex);
        eventLogTaskParams.setHwId(hwId);

        // A null timestamp from GeneralMethods is sent as null, so that bound is not passed in the
        // request.
        String fromDateLocalFormatStr = GeneralMethods.getInstance().localConfDateToMyFormatDateStr(fromDate, true);
        Long fromDateTimestampLong =
                GeneralMethods.getInstance().formatDateStringToTimestamp(fromDateLocalFormatStr, context, false);

        eventLogTaskParams.setFromDateTimestamp(fromDateTimestampLong == null ? null : String.valueOf(fromDateTimestampLong));

        String toDateLocalFormatStr = GeneralMethods.getInstance().localConfDateToMyFormatDateStr(toDate, false);
        Long toDateTimestampLong =
                GeneralMethods.getInstance().formatDateStringToTimestamp(toDateLocalFormatStr, context, true);

        eventLogTaskParams.setToDateTimestamp(toDateTimestampLong == null ? null : String.valueOf(toDateTimestampLong));
        getEventLogs(eventLogTaskParams);
    }

    /**
     * Returns the SimpleDateFormat hour letters for the device setting: "HH" for a 24-hour clock,
     * "hh" for a 12-hour clock.
     */
    public String getHourZoneBySystem() {
        boolean is24HourZone = DateFormat.is24HourFormat(context);
        return is24HourZone ? "HH" : "hh";
    }

    /**
     * Writes one stored DateFilterService date into its text view, including hours and minutes.
     * Any other value clears both views.
     */
    private void updateLabel(DATE which) {
        String labelFormat = "yyyy.MM.dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(labelFormat, getResources().getConfiguration().locale);

        switch (which) {
            case DATE_FROM:
                fromDate.setText(sdf.format(DateFilterService.getFromDate()));
                break;
            case DATE_TO:
                toDate.setText(sdf.format(DateFilterService.getToDate()));
                break;
            default:
                fromDate.setText("");
                toDate.setText("");
                break;
        }
    }

    enum DATE {
        DATE_TO,
        DATE_FROM;
    }

    /**
     * The receiver is registered only while the fragment is resumed and is removed again in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.getEventLogs), DialogType.GET_EVENTS);

        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(eventModelDatasReceive,
                new IntentFilter(Message.PASS_EVENT_MODEL_TO_FRAGMENT.toString()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(eventModelDatasReceive);
    }

    /**
     * Expects non-null params. An error message is handed to ErrorNameHandle. Otherwise a missing
     * item or data list ends the call, and the events are merged into eventLogsList, deduplicated
     * and regrouped. A fresh adapter is then set and the range is adjusted to the span of the
     * events.
     */
    public void processFinishGetEventLogs(EventLogTaskParams eventLogsTaskParams) {
        String errorMsg = eventLogsTaskParams.getErrorMsg();
        String errorCode = eventLogsTaskParams.getErrorCode();

        if (errorMsg != null && errorMsg.length() > 0) {
            ErrorNameHandle.getInstance().getErrorName(context, errorCode, errorMsg);
        } else {
            EventLogsItem eventLogsItem = eventLogsTaskParams.getEventLogsItem();
            if (eventLogsItem == null || eventLogsItem.getEventLogsData() == null) {
                return;
            }

            ArrayList<EventModel> eventLogsResponse = eventLogsTaskParams.getEventLogsItem().getEventLogsData();
            // EventProcessor decides this flag while processing the response, so the footer shows
            // only when another page can be fetched.
            if (EventProcessor.getInstance().isVisibleNextBtn) {
                btnDownloadMoreEvent.setVisibility(View.VISIBLE);
            } else {
                btnDownloadMoreEvent.setVisibility(View.GONE);
            }

            if (eventLogsResponse == null) {
                eventLogsList.clear();
                eventListAdapter.notifyDataSetChanged();

                Toast.makeText(context, getResources().getString(R.string.failedGetEvents), Toast.LENGTH_LONG).show();
            } else {
                // With no adapter or an empty one, the response replaces the list; otherwise it is
                // appended. Appending can repeat events already collected for this range, and
                // distinctEventLogList removes them.
                if ((eventListAdapter == null) || (eventListAdapter.isEmpty())) {
                    eventLogsList = eventLogsResponse;
                } else {
                    eventLogsList.addAll(eventLogsResponse);
                }

                distinctEventLogList();

                if (eventLogsList.size() > 0) {
                    ArrayList<Object> tmpList = createListStructure(false, -1);
                    eventListAdapter = new EventListAdapter(getContext(), tmpList);

                    // Treats the last item as the earliest and the first as the latest. When
                    // isEqualTwoDate says they differ and they are not both strictly inside the
                    // current range, the shown range becomes their span. For example, events on
                    // the 8th and 9th under a range of the 10th change the range to 8th–9th.
                    Date firstItemDate = GeneralMethods.getInstance().timestampToDate(eventLogsList.get(0).getDate());
                    Date lastItemDate =
                            GeneralMethods.getInstance().timestampToDate(eventLogsList.get(eventLogsList.size() - 1).getDate());
                    boolean isLastInRange = lastItemDate.after(fromDateTMP) && lastItemDate.before(toDateTMP);
                    boolean isFirstInRange = firstItemDate.after(fromDateTMP) && firstItemDate.before(toDateTMP);
                    boolean isSetFromAndTo = isLastInRange && isFirstInRange;

                    if (!GeneralMethods.getInstance().isEqualTwoDate(firstItemDate, lastItemDate) && !isSetFromAndTo) {
                        setDateViews(lastItemDate, firstItemDate);
                    }

                    // The list's height is set from its children after the adapter is attached.
                    // The observer redoes this whenever the data changes, and each new adapter
                    // gets its own observer.
                    eventListView.setAdapter(eventListAdapter);

                    if (eventLogsList.size() > 0) {
                        Adapter3GService.getInstance().setListViewHeightBasedOnChildren(eventListView);
                    }

                    eventListAdapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            if (eventLogsList.size() > 0) {
                                Adapter3GService.getInstance().setListViewHeightBasedOnChildren(eventListView);
                            }
                        }
                    });
                } else {
                    // An empty result removes the adapter so the old events are no longer shown.
                    eventListView.setAdapter(null);
                    Toast.makeText(context, getResources().getString(R.string.notFindEvents), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Removes duplicate events, keeping the first occurrence of each
    public void distinctEventLogList() {
        ArrayList<EventModel> tmpList = new ArrayList<>();
        // Compares with EventModel.equals and contains, so the cost grows with the square of the
        // list size; order is preserved.
        for (EventModel tmp : eventLogsList) {
            if (!tmpList.contains(tmp))
                tmpList.add(tmp);
        }

        eventLogsList.clear();
        eventLogsList.addAll(tmpList);
    }

    /**
     * Builds the adapter's rows: a year String before each run of events sharing a year, with the
     * very first header left out when that year is the current year. With years Y, Y, Y-1 and Y as
     * the current year, it returns [e0, e1, "Y-1", e2]. It also sets the selection flag on the
     * event whose id matches.
     */
    public ArrayList<Object> createListStructure(boolean isSelected, int id) {
        ArrayList<Object> tempList = new ArrayList<>();

        if (eventLogsList.size() > 0) {
            String currentYear = eventLogsList.get(0).getYear();

            if (!currentYear.equals(GeneralMethods.getInstance().getCurrentYear())) {
                tempList.add(currentYear);
            }

            if (eventLogsList.size() == 1) {
                tempList.add(eventLogsList.get(0));

                // With a single event it gets the selection check here; the loop below starts at
                // index 1.
                if (eventLogsList.get(0).getId() == id) {
                    eventLogsList.get(0).setSelected(isSelected);
                }
            } else {
                tempList.add(eventLogsList.get(0));

                for (int i = 1; i < eventLogsList.size(); i++) {
                    if (eventLogsList.get(i).getId() == id) {
                        eventLogsList.get(i).setSelected(isSelected);
                    }

                    String tmp = eventLogsList.get(i).getYear();
                    if (!tmp.equals(currentYear)) {
                        tempList.add(tmp);
                        tempList.add(eventLogsList.get(i));
                        currentYear = tmp;
                    } else {
                        tempList.add(eventLogsList.get(i));
                    }
                }
            }
        }

        return tempList;
    }

    /**
     * Expects a millisecond timestamp string; non-numeric text throws NumberFormatException.
     */
    private Date getLastItemDate(String timestamp) {
        return new Date(Long.parseLong(timestamp));
    }

    /**
     * Computes a shifted range bound from fromDateTMP or toDateTMP in the default time zone;
     * seconds and milliseconds are kept. An unknown key returns the current time.
     */
    private Date changeDate(String value, int dayCounter) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        switch (value) {
            case "minusFrom":
                Calendar calendar0 = Calendar.getInstance();
                calendar0.setTime(fromDateTMP);
                // Start bounds move by dayCounter days and go to 00:00, e.g. from 14:30 on the
                // 10th to 00:00 on the 9th.
                calendar0.add(Calendar.DAY_OF_MONTH, -dayCounter);
                calendar0.set(Calendar.HOUR_OF_DAY, 0);
                calendar0.set(Calendar.MINUTE, 0);

                return calendar0.getTime();
            case "minusTo":
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(toDateTMP);
                // With dayCounter 1 the day is unchanged, and lenient hour -1 rolls back to 23:00
                // of the previous day. So 23:59 on the 10th becomes 23:59 on the 9th.
                calendar1.add(Calendar.DAY_OF_MONTH, -dayCounter + 1);
                calendar1.set(Calendar.HOUR_OF_DAY, -1);
                calendar1.set(Calendar.MINUTE, 59);

                return calendar1.getTime();
            case "plusFrom":
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(fromDateTMP);
                calendar2.add(Calendar.DAY_OF_MONTH, dayCounter);
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.MINUTE, 0);

                return calendar2.getTime();
            case "plusTo":
                Calendar calendar3 = Calendar.getInstance();
                calendar3.setTime(toDateTMP);
                calendar3.add(Calendar.DAY_OF_MONTH, dayCounter + 1);
                calendar3.set(Calendar.HOUR_OF_DAY, -1);
                calendar3.set(Calendar.MINUTE, 59);

                return calendar3.getTime();
        }

        return new Date();
    }

    /**
     * Returns null instead of throwing when the text does not match dateFormat; the stack trace is
     * only printed.
     */
    private Date convertStringToDate(String date) {
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    /**
     * True from scheduling until doLeft runs, so at most one left timer is pending at a time.
     */
    private boolean isRunLeft = false;
    /**
     * A Handler made without a Looper argument posts to the Looper of the thread that created the
     * fragment. This lets doLeft, which arrives from the Timer's background thread, touch the
     * views.
     */
    final Handler leftHandler = new Handler();
    final Timer leftTimer = new Timer();

    /**
     * Runs once per timer window. It clears the running flag and tap count and then fetches the
     * range now shown, unless the stop flag from a second tap applies and too little actTime has
     * passed.
     */
    final Runnable doLeft = new Runnable() {
        public void run() {
            isRunLeft = false;
            leftPushCounter = 0;

            if (!leftStopDownloading ||
                    (isLeftSecondPush && (GeneralMethods.getInstance().actTime() - leftNextActTime >= 1l))) {
                getEventsByFilter(false);
            }
        }
    };

    public void pushLeftArrow() {
        isRunLeft = true;

        TimerTask doAsynchronousTaskLeft = new TimerTask() {
            public void run() {
                leftHandler.post(doLeft);
            }
        };

        // The fetch waits one second after the first tap of a window; each Timer keeps its own
        // background thread for this.
        leftTimer.schedule(doAsynchronousTaskLeft, 1000);
    }

    private boolean isRunRight = false;
    final Handler rightHandler = new Handler();
    final Timer rightTimer = new Timer();

    /**
     * Same rules as doLeft, for the right-arrow flags.
     */
    final Runnable doRight = new Runnable() {
        public void run() {
            isRunRight = false;
            rightPushCounter = 0;

            if (!rightStopDownloading ||
                    (isRightSecondPush && (GeneralMethods.getInstance().actTime() - rightNextActTime >= 1l))) {
                getEventsByFilter(false);
            }
        }
    };

    public void pushRightArrow() {
        isRunRight = true;

        TimerTask doAsynchronousTask = new TimerTask() {
            public void run() {
                rightHandler.post(doRight);
            }
        };

        rightTimer.schedule(doAsynchronousTask, 1000);
    }

    /**
     * Single place that keeps the range in step. It writes both text views, copies the times into
     * the TMP objects, stores both dates in DateFilterService, then fills the compact year and day
     * labels.
     */
    private void setDateViews(Date fromDate, Date toDate) {
        this.fromDate.setText(dateFormat.format(fromDate));
        this.toDate.setText(dateFormat.format(toDate));

        this.toDateTMP.setTime(toDate.getTime());
        this.fromDateTMP.setTime(fromDate.getTime());

        DateFilterService.setFromDate(fromDate);
        DateFilterService.setToDate(toDate);

        SimpleDateFormat simpleYearFormat = new SimpleDateFormat("yyyy | ", getResources().getConfiguration().locale);
        SimpleDateFormat simpleMonthAndDateFormat = new SimpleDateFormat("M.dd", getResources().getConfiguration().locale);

        if (toDate == null) {
            toDate = new Date(System.currentTimeMillis());
        }

        if (fromDate == null) {
            fromDate = new Date(System.currentTimeMillis());
        }

        Calendar calendarFromDate = Calendar.getInstance();
        calendarFromDate.setTime(fromDate);
        int fromYear = calendarFromDate.get(Calendar.YEAR);
        int fromDay = calendarFromDate.get(Calendar.DAY_OF_MONTH);

        Calendar calendarToDate = Calendar.getInstance();
        calendarToDate.setTime(toDate);
        int toYear = calendarToDate.get(Calendar.YEAR);
        int toDay = calendarToDate.get(Calendar.DAY_OF_MONTH);

        // Only the year and the day of month are compared, not the month. Equal values show one
        // year/day label and hide the range sign; otherwise both ends and the sign are shown.
        if (fromYear == toYear && fromDay == toDay) {
            this.dateFromDate.setVisibility(View.GONE);
            this.dateFromYear.setVisibility(View.GONE);
            this.dateToYear.setVisibility(View.GONE);
            this.dateToDate.setVisibility(View.GONE);
            this.dateYear.setVisibility(View.VISIBLE);
            this.dateDate.setVisibility(View.VISIBLE);

            this.dateYear.setText(simpleYearFormat.format(fromDate));
            this.dateDate.setText(simpleMonthAndDateFormat.format(fromDate));

            filterSign.setVisibility(View.GONE);
        } else {
            this.dateFromDate.setVisibility(View.VISIBLE);
            this.dateFromYear.setVisibility(View.VISIBLE);
            this.dateToYear.setVisibility(View.VISIBLE);
            this.dateToDate.setVisibility(View.VISIBLE);

            this.dateFromYear.setText(simpleYearFormat.format(fromDate));
            this.dateFromDate.setText(simpleMonthAndDateFormat.format(fromDate));
            this.dateToYear.setText(simpleYearFormat.format(toDate));
            this.dateToDate.setText(simpleMonthAndDateFormat.format(toDate));

            filterSign.setVisibility(View.VISIBLE);

            this.dateYear.setVisibility(View.GONE);
            this.dateDate.setVisibility(View.GONE);
        }
    }
}
