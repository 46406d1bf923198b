/*
 * Shows the settings screen: it lists the stored adapters, or swaps itself for the add-adapter
 * screen when none exist. onCreateView binds views, initialises helpers and builds the list
 * adapter, whose callback detaches and reattaches this fragment so its view is rebuilt. onAttach
 * wires the action bar's notification icon and counter. onResume registers two local broadcast
 * receivers, one refreshing that counter and one scrolling a nested list to an element, and
 * onDestroyView unregisters them. The static isActiveThisActivity flag, true between onStart and
 * onStop, decides whether data changes resize the list.
 */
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Order;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.adapters.SettingsAdapterListAdapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import io.realm.RealmResults;

import java.util.List;

public class SettingsFragment extends BaseFragment implements Validator.ValidationListener {

    /**
     * Read from the arguments in onCreateView; null means no adapter was requested, which makes
     * the list adapter mark its first element active.
     */
    private String adapterId = null;

    private SettingsAdapterListAdapter adapterListAdapter;

    /**
     * Package-visible so the generated view binder can assign it after inflation.
     */
    @Order(2)
    protected ListView adapterListView;

    protected ScrollView scrollview;

    /**
     * Static, so it is shared by every instance; the last onStart or onStop call on any instance
     * decides it.
     */
    public static boolean isActiveThisActivity = false;

    private NotificationsDatabase notificationsDatabase;
    /**
     * Assigned in onAttach from the action bar's custom view; stays null when there is no action
     * bar, yet the receiver and onActivityResult write to it.
     */
    private TextView tvNotificationCounter;

    /**
     * Each broadcast re-reads the new-notification count from the database and shows the text
     * GeneralMethods derives from it.
     */
    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));

        }
    };

    /**
     * Receives an outer row position, an element position (both default to 0) and a one-letter
     * list type, then scrolls the matching nested list inside that row.
     */
    private BroadcastReceiver navigateScrollToActElementMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Integer mainElemPosition = intent.getIntExtra(Message.PASS_NAVIGATE_SCROLL_TO_MAIN_ELEMENT_POSITION_KEY.toString(), 0);
            final Integer actElementPosition = intent.getIntExtra(Message.PASS_NAVIGATE_SCROLL_TO_ACT_ELEMENT_POSITION_KEY.toString(), 0);
            final String listViewType = intent.getStringExtra(Message.PASS_NAVIGATE_SCROLL_TO_LISTVIEW_TYPE_KEY.toString());
            String controllerType = intent.getStringExtra(Message.PASS_NAVIGATE_SCROLL_TO_CONTROLLER_TYPE_KEY.toString());

            // check if the position visible on screen
            // get first visible position
            int firstListItemPosition = adapterListView.getFirstVisiblePosition();
            // get last visible position
            int lastListItemPosition = firstListItemPosition + adapterListView.getChildCount() - 1;
            View wantedChild;
            if (mainElemPosition >= firstListItemPosition && mainElemPosition <= lastListItemPosition) {
                // it is in visible area
                int childIndex = mainElemPosition - firstListItemPosition;
                wantedChild = adapterListView.getChildAt(childIndex);
            } else {
                // it is outside of visible area -> invoke the getView() method of the adapter to create a new view
                wantedChild = adapterListView.getAdapter().getView(mainElemPosition, null, adapterListView);
            }
            ListView innerList = null;
            // The letter picks the nested list: "i" inputs, "o" outputs, "p" partitions.
            switch (listViewType) {
                case "i":
                    innerList = wantedChild.findViewById(R.id.inputsListInSettings);
                    break;
                case "o":
                    innerList = wantedChild.findViewById(R.id.outputsListInSettings);
                    break;
                case "p":
                    innerList = wantedChild.findViewById(R.id.partitionListInSettings);
                    break;
            }
            // Copied into a final local because innerList is reassigned in the switch and the
            // lambda may only capture effectively final variables.
            final ListView listViewFinal = innerList;

            // finally scroll to navigated element
            innerList.post(() -> {
                listViewFinal.smoothScrollToPosition(actElementPosition);
            });
        }
    };

    /**
     * Creates the fragment with the id in its arguments, which onCreateView reads on every view
     * rebuild and the system keeps when it recreates the fragment.
     */
    public static SettingsFragment newInstance(String adapterId) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Message.PASS_ADAPTER_ID_TO_SETTINGS.toString(), adapterId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_settings, null);
        // Binding must come before adapterListView is used further down in this method.
        ButterKnife.bind(this, view);
        GeneralMethods.getInstance().loadLanguage(getContext(), new SettingsFragment(), getActivity());
        System.out.println("ON CREATE VIEW");
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.getStatusInfo), DialogType.GET_STATUS);
        notificationsDatabase = new NotificationsDatabase(getContext());
        Log.i("tellcontrol", "isConfigurationRealm ==> SettingsFragment ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();
        // Marks this fragment current; the empty-database branch below replaces it with the
        // add-adapter fragment.
        MainActivity.setCurrentFragment(this);
        TCCApiServices.Companion.init(getContext());
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        GeneralMethods.getInstance().initializationAuxiliaryVariables();

        RealmResults adapters = RealmDatabaseOperations.getInstance().getAdapters();

        // With no stored adapters the main container shows the add-adapter screen, put on the back
        // stack; the scroll listener below is still attached to this fragment's list.
        if (adapters == null || adapters.size() == 0) {
            FragmentManager mng = getActivity().getSupportFragmentManager();
            AddNew3GAdapter fragment = new AddNew3GAdapter();
            MainActivity.setCurrentFragment(fragment);
            FragmentTransaction ft = mng.beginTransaction();
            ft.replace(R.id.mainContainer, fragment, FragmentTags.ADD_NEW_3G_ADAPTER);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            if (getArguments() != null) {
                adapterId = getArguments().getString(Message.PASS_ADAPTER_ID_TO_SETTINGS.toString());
            }

            Boolean setFirstElemToActiveAdapter;
            // The first element is made active only when no adapter id was passed.
            if (adapterId == null) {
                setFirstElemToActiveAdapter = true;
            } else {
                setFirstElemToActiveAdapter = false;
            }
            // The callback detaches and reattaches this fragment, which destroys its view and runs
            // onCreateView again, rebuilding the list from the database; commitAllowingStateLoss
            // avoids an exception once state is saved, and the null check skips it when the
            // fragment has no manager.
            adapterListAdapter = new SettingsAdapterListAdapter(getContext(), adapters, setFirstElemToActiveAdapter, adapterId, () -> {
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                    ft.detach(this).attach(this).commitAllowingStateLoss();
                }
            });
            adapterListAdapter.setActivity(getActivity());
            adapterListView.setAdapter(adapterListAdapter);
            // On data changes the list height is recomputed only while isActiveThisActivity is
            // true.
            adapterListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (isActiveThisActivity) {
                        Adapter3GService.getInstance().setListViewHeightBasedOnChildren(adapterListView);
                    }
                }
            });

            // Called once directly, because the flag is normally still false here: onCreateView
            // runs before onStart.
            Adapter3GService.getInstance().setListViewHeightBasedOnChildren(adapterListView);
        }

        // The listener only stores scroll values and logs them; nothing else reads them.
        adapterListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                Log.i("scroll", "onScrollStateChanged: " + scrollState);
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("scroll", "currentFirstVisibleItem: " + firstVisibleItem);
                Log.i("scroll", "currentVisibleItemCount: " + visibleItemCount);
                Log.i("scroll", "totalItem: " + totalItemCount);
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }

            private void isScrollCompleted() {
                Log.i("scroll", "totalItem - currentFirstVisibleItem: " + (totalItem - currentFirstVisibleItem));
                Log.i("scroll", "currentVisibleItemCount: " + currentVisibleItemCount);
                Log.i("scroll", "currentScrollState: " + currentScrollState);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the data-set observer resize the list from now on.
        isActiveThisActivity = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops resizing on data changes while the fragment is not visible.
        isActiveThisActivity = false;
    }

    /**
     * Both validation callbacks are empty, so validation outcomes change nothing here.
     */
    @Override
    public void onValidationSucceeded() {
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting assumes the host is MainActivity; without an action bar this returns before the
        // icon and counter are set.
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ImageView notifications = actionBar.getCustomView().findViewById(R.id.closeBtn);
        notifications.setImageResource(R.drawable.tcc_icn_notifications);
        tvNotificationCounter = actionBar.getCustomView().findViewById(R.id.headerTextViewForAction);
        notifications.setVisibility(View.VISIBLE);
        tvNotificationCounter.setVisibility(View.VISIBLE);
        notifications.setOnClickListener(view -> {
            Intent i = new Intent(getContext(), NotificationListActivity.class);
            i.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), false);
            i.putExtra("from_main_shouldnt_show", true);
            // Request code 2 is the one onActivityResult checks to refresh the counter.
            startActivityForResult(i, 2);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard; getView is available because onCreateView has already returned
        // the inflated view.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, so the counter is refreshed even when the list activity was
        // cancelled.
        if (requestCode == 2) {
            int newNotificationItemsCount = notificationsDatabase.getNewNotificationItemsCount();
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
            Log.e("NotificvationCount: ", " " + newNotificationItemsCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status dialog is shown on every resume, not only when the view is created.
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.getStatusInfo), DialogType.GET_STATUS);
        setTitle(getString(R.string.settingsTitle));
        hideButton();
        showHamburgerMenu(true);
        System.out.println("ON RESUME");
        // Both receivers are registered on each resume and unregistered only when the view is
        // destroyed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((refreshNotificationCounterMessageReceiver),
                new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString())
        );
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((navigateScrollToActElementMessageReceiver),
                new IntentFilter(Message.PASS_NAVIGATE_SCROLL_TO_ACT_ELEMENT_POSITION_KEY.toString())
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the status dialog shown in onCreateView and onResume.
        LoadingDialog.dismissDialog();
        if (getActivity() != null) {
            // Skipped when the fragment is no longer attached to an activity.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(navigateScrollToActElementMessageReceiver);
        }
    }
}
