package hu.garvibex.adapter3g.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.adapters.InputListAdapter;
import hu.garvibex.adapter3g.android.adapters.OutputListAdapter;
import hu.garvibex.adapter3g.android.adapters.PartitionListAdapter;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.helpers.GetStatusItem;
import hu.garvibex.adapter3g.android.helpers.OutputItem;
import hu.garvibex.adapter3g.android.helpers.PartitionItem;
import hu.garvibex.adapter3g.android.managers.AppIDManager;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.adapter3g.android.utils.Network;
import hu.garvibex.adapter3g.android.utils.RealmFields;
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import kotlin.Unit;

/**
 * One adapter's screen: its status (name, online, firmware, GSM, voltage, outer IP) and its input,
 * output and partition lists. The status is fetched when the view is made and redrawn from
 * StatusProcessor's status item whenever a status push or a command result arrives. The list
 * adapters send the commands and run their 10-second watchdogs; this screen builds them and stops
 * a watchdog once the device has confirmed.
 */
public class AdapterDetailsFragment extends BaseFragment {

    private static final String ADAPTER_ID_KEY = "adapterId";

    /**
     * True between onStart and onStop while an adapter is shown. The row toggles act and status
     * pushes are applied only while it is true.
     */
    public static boolean isActiveThisActivity = false;

    /**
     * Set by the drawer before it opens another screen; the pending watchdogs are then stopped
     * when this screen stops. Cleared when the screen starts.
     */
    public static boolean isCancelObservarTask = false;

    /** The lists on screen, or null; each list adapter refreshes the other while it sends. */
    public static OutputListAdapter outputListAdapter;
    public static PartitionListAdapter partitionListAdapter;

    /** The adapter on screen; status pushes are matched against its SIM id. */
    public static String globalAdapterId;

    private String adapterId;
    private Adapter adapter;
    /** Kept so its change listener stays: the rows read names saved by asynchronous commits. */
    private RealmResults<Adapter> storedAdapter;

    private TextView nameText, onlineText, versionText, gsmText, voltageText, outerIpText;
    private ListView inputsListView, outputsListView, partitionsListView;
    private View partitionsSection;

    private NotificationsDatabase notificationsDatabase;
    private TextView tvNotificationCounter;

    /**
     * A status push, or the result of an output or partition command, which carries it under the
     * action's own name: true when the device confirmed the command (that list's watchdog is then
     * stopped), false after the watchdog ran out or the request failed. Either way the screen is
     * redrawn from StatusProcessor's status item.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.hasExtra(action)) {
                if (intent.getBooleanExtra(action, false)) {
                    stopWatchdog(context, Message.PASS_RESULT_OF_OUT_CHANGE.toString().equals(action)
                            ? Message.PASS_OBSERVER_CANCELING_TO_OUTPUT_LIST_ADAPTER
                            : Message.PASS_OBSERVER_CANCELING_TO_PARTITION_LIST_ADAPTER);
                } else {
                    Toast.makeText(context, R.string.command_not_confirmed, Toast.LENGTH_LONG).show();
                }
            }
            showStatus(StatusProcessor.getInstance().getStatusItem);
        }
    };

    private final BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        }
    };

    /**
     * @param adapterId the stored adapter's id (Adapter.adapterId)
     */
    public static AdapterDetailsFragment newInstance(String adapterId) {
        AdapterDetailsFragment fragment = new AdapterDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ADAPTER_ID_KEY, adapterId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GeneralMethods.getInstance().setLanguage(getContext());
        View view = inflater.inflate(R.layout.fragment_adapter_details, container, false);
        nameText = view.findViewById(R.id.adapterDetailsName);
        onlineText = view.findViewById(R.id.adapterDetailsOnline);
        versionText = view.findViewById(R.id.adapterDetailsVersion);
        gsmText = view.findViewById(R.id.adapterDetailsGsm);
        voltageText = view.findViewById(R.id.adapterDetailsVoltage);
        outerIpText = view.findViewById(R.id.adapterDetailsOuterIp);
        inputsListView = view.findViewById(R.id.inputsListView);
        outputsListView = view.findViewById(R.id.outputsListView);
        partitionsListView = view.findViewById(R.id.partitionsListView);
        partitionsSection = view.findViewById(R.id.partitionsSection);
        notificationsDatabase = new NotificationsDatabase(getContext());

        adapterId = getArguments() != null ? getArguments().getString(ADAPTER_ID_KEY) : null;
        adapter = RealmDatabaseOperations.getInstance().getAdapter(adapterId);
        if (adapter == null) {
            Toast.makeText(getContext(), R.string.NoLoadDetailsInfoMessage, Toast.LENGTH_LONG).show();
            return view;
        }
        globalAdapterId = adapterId;
        // MainActivity reopens this adapter from it when Back leaves the event list.
        RealmDatabaseOperations.getInstance().updateUserLastAdapterId(adapterId);
        // NotificationListActivity, opened from here, filters on this id.
        StatusProcessor.getInstance().getStatusItem.setAdapterId(adapterId);

        setUpSection(view.findViewById(R.id.inputsHeader), view.findViewById(R.id.inputsArrow), inputsListView, adapter.getIsOpenInputList(), 0);
        setUpSection(view.findViewById(R.id.outputsHeader), view.findViewById(R.id.outputsArrow), outputsListView, adapter.getIsOpenOutputList(), 1);
        setUpSection(view.findViewById(R.id.partitionsHeader), view.findViewById(R.id.partitionsArrow), partitionsListView, adapter.getIsOpenPartitionList(), 2);
        partitionsSection.setVisibility(View.GONE);

        view.findViewById(R.id.btn_events).setOnClickListener(v -> {
            EventListFragment eventListFragment = EventListFragment.newInstance(adapterId, adapter.getSimId());
            MainActivity.setCurrentFragment(eventListFragment);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mainContainer, eventListFragment, FragmentTags.EVENT_LIST);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        storedAdapter = Realm.getDefaultInstance().where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findAll();
        storedAdapter.addChangeListener(results -> redrawRows());

        fetchStatus();
        return view;
    }

    /**
     * Opens or closes a list from the adapter's stored flag (null counts as open); a tap on the
     * header flips it and stores the new flag.
     *
     * @param section 0 inputs, 1 outputs, 2 partitions
     */
    private void setUpSection(View header, ImageView arrow, ListView list, Boolean isOpen, int section) {
        showSection(arrow, list, isOpen == null || isOpen);
        header.setOnClickListener(v -> {
            boolean open = list.getVisibility() != View.VISIBLE;
            showSection(arrow, list, open);
            RealmDatabaseOperations.getInstance().updateAdapter(adapterId,
                    section == 0 ? open : null, section == 1 ? open : null, section == 2 ? open : null);
        });
    }

    private void showSection(ImageView arrow, ListView list, boolean open) {
        list.setVisibility(open ? View.VISIBLE : View.GONE);
        arrow.setImageResource(open ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
    }

    /**
     * Asks the server for the status, as SettingsAdapterListAdapter.getStatusWithApi does: offline
     * only a toast; otherwise the loading dialog, then either the first error (ErrorNameHandle) or
     * the processed status, which is saved and shown.
     */
    private void fetchStatus() {
        Context context = getContext();
        if (!Network.getInstance().isInternetAvailable()) {
            Toast.makeText(context, R.string.NoInternetNoGetStatus, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            TCCAuthenticationCredentials credentials = new TCCAuthenticationCredentials(adapter.getSimId(),
                    AppIDManager.getAppID(context), new PushService(context).GetDeviceName(), "");
            LoadingDialog.setDialog(context, getString(R.string.getStatusInfo), DialogType.GET_STATUS);
            LoadingDialog.showDialog(true);
            TCCApiServices.Companion.getStatus(credentials, (status, header, errors) -> {
                LoadingDialog.dismissDialog();
                // A listed error counts even when its message is empty.
                if (errors != null && errors.size() > 0) {
                    ErrorNameHandle.getInstance().getErrorName(context, errors.get(0).getCode(), errors.get(0).getMessage());
                } else if (status != null) {
                    Realm realm = Realm.getDefaultInstance();
                    StatusProcessor.getInstance().createStatusTemp(realm, adapterId, status, context);
                    saveStatus(realm, StatusProcessor.getInstance().getStatusItem);
                    showStatus(StatusProcessor.getInstance().getStatusItem);
                }
                return Unit.INSTANCE;
            });
        } catch (Exception ex) {
            LoadingDialog.dismissDialog();
            Log.e("tcc_log", "AdapterDetailsFragment_getStatus ==> " + ex.getMessage());
        }
    }

    /**
     * Stores the names and numbers of the inputs, outputs and partitions (the rows read them from
     * the adapter) and the device data of the status.
     */
    private void saveStatus(Realm realm, GetStatusItem item) {
        GeneralMethods.getInstance().saveInputNames(adapterId, item.getInputListItemData());
        GeneralMethods.getInstance().saveOutputNames(adapterId, item.getOutputListItemData());
        GeneralMethods.getInstance().savePartitionNames(adapterId, item.getPartitionListItemData());
        RealmDatabaseOperations.getInstance().updateAdapter(realm, adapterId, item.getIsOnline(), item.getName(),
                item.getVer(), item.getGsm(), item.getVoltage(), item.getOuterIpAddress());
    }

    /**
     * Draws the header and builds the three lists anew from the status item. New list adapters
     * start with no command pending, so the command locks and busy flags are cleared with them.
     */
    private void showStatus(GetStatusItem item) {
        if (getView() == null || adapter == null || item.getInputListItemData() == null) {
            return;
        }
        nameText.setText(item.getName());
        onlineText.setText(item.getIsOnline() ? R.string.online : R.string.offline);
        versionText.setText(item.getVer());
        gsmText.setText(String.valueOf(item.getGsm()));
        voltageText.setText(String.valueOf(item.getVoltage()));
        outerIpText.setText(item.getOuterIpAddress());
        partitionsSection.setVisibility(item.getIsHidePartitions() ? View.GONE : View.VISIBLE);

        Adapter3GService.getInstance().isPushOutput = false;
        Adapter3GService.getInstance().isPushPartition = false;
        StatusProcessor.getInstance().isShowProgressBarOutputs = false;
        StatusProcessor.getInstance().isShowProgressBarPartitions = false;

        List<OutputItem> outputs = item.getOutputListItemData();
        List<PartitionItem> partitions = item.getPartitionListItemData();
        InputListAdapter inputListAdapter = new InputListAdapter(getContext(), R.layout.input_list_item, item.getInputListItemData(), adapter);
        outputListAdapter = new OutputListAdapter(getActivity(), getContext(), R.layout.output_list_item, outputs, adapter);
        partitionListAdapter = new PartitionListAdapter(getActivity(), getContext(), R.layout.partition_list_item, partitions, adapter);
        // A list that starts sending rebinds itself first and then the other list, whose rows
        // these flags disable until the result arrives.
        outputListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                boolean busy = false;
                for (OutputItem output : outputs) {
                    busy |= output.getIsProgressBarShow();
                }
                StatusProcessor.getInstance().isShowProgressBarOutputs = busy;
            }
        });
        partitionListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                boolean busy = false;
                for (PartitionItem partition : partitions) {
                    busy |= partition.getIsProgressBarShow();
                }
                StatusProcessor.getInstance().isShowProgressBarPartitions = busy;
            }
        });
        inputsListView.setAdapter(inputListAdapter);
        outputsListView.setAdapter(outputListAdapter);
        partitionsListView.setAdapter(partitionListAdapter);
        redrawRows();
    }

    /** Rebinds the rows and sizes each list to them (the lists sit in the scroll view). */
    private void redrawRows() {
        ListView[] lists = {inputsListView, outputsListView, partitionsListView};
        for (ListView list : lists) {
            if (list != null && list.getAdapter() != null) {
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                Adapter3GService.getInstance().setListViewHeightBasedOnChildren(list);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ImageView notifications = actionBar.getCustomView().findViewById(R.id.closeBtn);
        notifications.setImageResource(R.drawable.tcc_icn_notifications);
        tvNotificationCounter = actionBar.getCustomView().findViewById(R.id.headerTextViewForAction);
        notifications.setVisibility(View.VISIBLE);
        tvNotificationCounter.setVisibility(View.VISIBLE);
        // The inbox shows only this adapter's notifications.
        notifications.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), NotificationListActivity.class);
            intent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), true);
            intent.putExtra("from_main_shouldnt_show", true);
            startActivityForResult(intent, 2);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && tvNotificationCounter != null) {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // FCMNotificationService reads globalAdapterId's adapter while this is true.
        isActiveThisActivity = adapter != null;
        isCancelObservarTask = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(adapter != null ? adapter.getLocalName() : "");
        showHamburgerMenu(true);
        // With more than one adapter, back and the action bar's back arrow return to the main
        // screen's grid; with one, this screen is the root.
        if (RealmDatabaseOperations.getInstance().getAdaptersCount() > 1) {
            showBackButton(new MainScreenFragment());
        } else {
            showButton(new MainScreenFragment());
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.registerReceiver(statusReceiver, new IntentFilter(Message.PASS_STATUS_DEVICE_ITEM.toString()));
        manager.registerReceiver(statusReceiver, new IntentFilter(Message.PASS_RESULT_OF_OUT_CHANGE.toString()));
        manager.registerReceiver(statusReceiver, new IntentFilter(Message.PASS_RESULT_OF_PARTITION_CHANGE.toString()));
        manager.registerReceiver(refreshNotificationCounterMessageReceiver, new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(statusReceiver);
        manager.unregisterReceiver(refreshNotificationCounterMessageReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActiveThisActivity = false;
        if (isCancelObservarTask) {
            stopWatchdog(getContext(), Message.PASS_OBSERVER_CANCELING_TO_OUTPUT_LIST_ADAPTER);
            stopWatchdog(getContext(), Message.PASS_OBSERVER_CANCELING_TO_PARTITION_LIST_ADAPTER);
        }
    }

    /** Stops the 10-second watchdog of the output or the partition list adapters. */
    private static void stopWatchdog(Context context, Message key) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(key.toString()).putExtra(key.toString(), true));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadingDialog.dismissDialog();
        if (storedAdapter != null) {
            storedAdapter.removeAllChangeListeners();
        }
        outputListAdapter = null;
        partitionListAdapter = null;
    }
}
