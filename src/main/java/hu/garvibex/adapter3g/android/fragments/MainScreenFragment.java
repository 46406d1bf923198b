/*
 * Acts as the start screen and picks what to show from the number of stored Adapter records. With
 * none it swaps in AddNew3GAdapter, with one it opens AdapterDetailsFragment for that record, and
 * with more it fills the grid through AdapterListAdapter. While the view is created it also
 * fetches the Firebase token and saves it if it is new or changed. When adapters exist and a
 * resend flag is set, it registers the token with the remote API, and a successful registration
 * repeats the screen choice. The notifications icon, two local broadcast receivers active between
 * onResume and onPause, and onActivityResult keep the counter and grid refreshed. An optional
 * once-per-second timer task also refreshes the grid and clears the user's last adapter id after a
 * few ticks.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Order;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.adapters.AdapterListAdapter;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.AdapterUser;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.dialogs.LoadingDialog;
import hu.garvibex.adapter3g.android.enums.DialogType;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.ErrorNameHandle;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.services.params.PushRegTaskParams;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

public class MainScreenFragment extends BaseFragment implements Validator.ValidationListener {

    private NotificationsDatabase notificationsDatabase;
    private TextView tvNotificationCounter;

    /**
     * Both are assigned only in startTimer.
     */
    ObserverTask observerTask;
    Timer timer;
    /**
     * Tick counter for ObserverTask. It is static, so every instance of this fragment shares it.
     * startTimer does not reset it.
     */
    public static int actSec = 1;

    /**
     * Configured only when loadFragment finds more than one adapter.
     */
    @Order(2)
    protected GridView adapterGridView;

    /**
     * Filled lazily by ItemList on the first click; the grid set up in loadFragment uses its own
     * local result set.
     */
    private RealmResults<Adapter> data;
    private FragmentActivity activity;
    private AdapterListAdapter adapterListAdapter;

    protected static final String TAG = "firebase_log";

    /**
     * Static copy of the context, set in onCreateView; pushRegistration and its API callback read
     * this instead of getContext().
     */
    public static Context context;

    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        }
    };

    /**
     * Redraws the grid when an adapter-update broadcast arrives. adapterListAdapter exists only
     * after loadFragment has handled more than one adapter.
     */
    private BroadcastReceiver refreshGridViewAfterUpdatingAdapterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapterListAdapter.notifyDataSetChanged();
        }
    };

    public MainScreenFragment() {
    }

    /**
     * Schedules ObserverTask every 1000 ms with no initial delay, but only when a stored user has
     * a non-empty last adapter id; otherwise nothing is scheduled.
     */
    public void startTimer() {
        AdapterUser adapterUser = RealmDatabaseOperations.getInstance().getAdapterUser();

        if (adapterUser != null && adapterUser.getLastAdapterId() != null && !adapterUser.getLastAdapterId().equals("")) {
            timer = new Timer();
            observerTask = new ObserverTask();
            timer.schedule(observerTask, 0, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GeneralMethods.getInstance().setLanguage(getContext());

        super.onCreateView(inflater,container,savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_main_screen, null);
        ButterKnife.bind(this, rootView);

        System.out.println("ON CREATE VIEW");

        // Must be set before pushRegistration runs, because that method reads the static context.
        MainScreenFragment.context = getContext();

        // Initialize loading dialog
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.PleaseWait), DialogType.DEFAULT);

        activity = getActivity();

        notificationsDatabase = new NotificationsDatabase(getContext());

        Log.i("tellcontrol", "isConfigurationRealm ==> MainScreenFragment ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();
        final Realm realm = RealmDatabaseOperations.getInstance().getNewInstanceRealm(getContext());

        RealmResults<Adapter> adapterRealmResults = realm.where(Adapter.class).findAll();
        // A null result counts as zero adapters, which sends loadFragment to the add-adapter
        // screen.
        int adapterCount = adapterRealmResults != null?adapterRealmResults.size():0;

        try {
            // The completion listener runs later, after loadFragment below has already chosen a
            // screen. This try only covers setting up the request, not exceptions thrown inside
            // the listener.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.i(TAG, "MainScreenFragment.onCreate ==> saved FCM_TOKEN: " + SharedPreferencesManager.getStringPreference(getContext(), "FCM_TOKEN"));
                        Log.i(TAG, "MainScreenFragment.onCreate ==> token: " + token);
                        String savedToken = SharedPreferencesManager.getStringPreference(getContext(), "FCM_TOKEN");
                        // The token is saved, and the resend flag set, when no token was saved yet
                        // or the saved one differs. An unchanged token leaves both preferences as
                        // they are.
                        if (savedToken != null) {
                            if (!savedToken.equals(token)) {
                                saveTokenAndSendItToServer(token);
                            }

                        } else {
                            saveTokenAndSendItToServer(token);
                        }

                        Log.i(TAG, "MainScreenFragment.countAdapter: " + adapterCount + ", IS_RESEND_PUSHREG: " + SharedPreferencesManager.getBooleanPreference(getContext(), "IS_RESEND_PUSHREG", false));

                        // The log above reads the flag with a default of false, but this test uses
                        // true, so a flag that was never stored counts as set. Example: 2 adapters
                        // and no stored flag means registration runs with count "2".
                        if (adapterCount > 0 && SharedPreferencesManager.getBooleanPreference(getContext(), "IS_RESEND_PUSHREG", true)) {
                            pushRegistration(String.valueOf(adapterCount));
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        loadFragment(realm, adapterCount);

        return rootView;
    }

    /**
     * Parses the count back to an int, shows the loading dialog and sends the saved FCM token with
     * PushService's SHA code to the API. The callback dismisses the dialog, takes the first
     * error's message and code if there are any, and clears the resend flag only when there is no
     * error message. It then passes the result to processFinishPushReg. A non-numeric countText
     * throws NumberFormatException, which is caught and logged, and no request is sent.
     */
    private void pushRegistration(String countText) {

        try {
            int count = Integer.parseInt(countText);

            PushService pushService = new PushService(context);
            String token = SharedPreferencesManager.getStringPreference(context, "FCM_TOKEN");

            LoadingDialog.showDialog(false);

            TCCApiServices.Companion.pushTokenRegistration(token, pushService.GetShaCode(), errorList -> {
                LoadingDialog.dismissDialog();

                String errorMsg = "";
                // Only the first error is used. An error whose message is empty is handled the
                // same as no error, so the resend flag is cleared.
                if (errorList != null && errorList.size() > 0) {
                    errorMsg = errorList.get(0).getMessage();
                }

                PushRegTaskParams pushRegTaskParams = new PushRegTaskParams(count);
                if (!errorMsg.isEmpty()) {
                    pushRegTaskParams.setErrorMsg(errorMsg);
                    pushRegTaskParams.setErrorCode(errorList.get(0).getCode());
                } else {
                    SharedPreferencesManager.setBooleanPreference(context, "IS_RESEND_PUSHREG", false);
                }
                processFinishPushReg(pushRegTaskParams, count);

                // The API callback is a Kotlin function type, so the lambda must return Unit.
                return Unit.INSTANCE;
            });

        } catch (Exception ex) {
            Log.e("tcc_log", "PushRegistration_doInBackground ==> " + ex.getMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity. Without an action bar the method returns early and
        // tvNotificationCounter stays null, which onResume then relies on being set.
        ActionBar supportActionBar = ((MainActivity) context).getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        ImageView ivClose = supportActionBar.getCustomView().findViewById(R.id.closeBtn);
        ivClose.setImageResource(R.drawable.tcc_icn_notifications);
        tvNotificationCounter = supportActionBar.getCustomView().findViewById(R.id.headerTextViewForAction);
        ivClose.setVisibility(View.VISIBLE);
        tvNotificationCounter.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), NotificationListActivity.class);
            // Passes AdapterDetailsFragment's static activity flag, where HelperFragment always
            // passes false.
            intent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), AdapterDetailsFragment.isActiveThisActivity);
            intent.putExtra("from_main_shouldnt_show", true);
            // Request code 2 is the value onActivityResult checks before it refreshes the counter.
            startActivityForResult(intent, 2);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            int newNotificationItemsCount = notificationsDatabase.getNewNotificationItemsCount();
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
            Log.e("NotificvationCount: ", " " + newNotificationItemsCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle("");

        // Shows the logo in place of a title.
        showLogo(true);

        // Recreates the loading dialog for the current context on every resume.
        LoadingDialog.setDialog(getContext(), getContext().getString(R.string.PleaseWait), DialogType.DEFAULT);

        System.out.println("ON RESUME");

        // Refreshes the counter at once instead of waiting for a broadcast.
        tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshGridViewAfterUpdatingAdapterMessageReceiver,
                new IntentFilter(Message.PASS_ADAPTER_UPDATE_TO_MAIN_SCREEN.toString()));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshNotificationCounterMessageReceiver,
                new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same two receiver instances that onResume registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshGridViewAfterUpdatingAdapterMessageReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
    }

    /**
     * With an error message, and while activity is still known, it shows the error on the UI
     * thread through ErrorNameHandle. Without one, it opens a fresh Realm and repeats the screen
     * choice using the adapter count stored in the params.
     */
    public void processFinishPushReg(PushRegTaskParams pushRegTaskParams, int count) {
        String errorMsg = pushRegTaskParams.getErrorMsg();
        String errorCode = pushRegTaskParams.getErrorCode();
        if (errorMsg != null && errorMsg.length() > 0 ) {
            // The error display is posted to the main looper and then run through runOnUiThread,
            // so it executes on the UI thread whatever thread the callback used.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            if (activity != null) {
                mainHandler.post(() -> {
                    activity.runOnUiThread(() -> {
                        ErrorNameHandle.getInstance().getErrorName(getContext(), errorCode, errorMsg);
                    });
                });
            }
        } else {

            Realm realm = RealmDatabaseOperations.getInstance().getNewInstanceRealm(getContext());
            loadFragment(realm, pushRegTaskParams.getCounterAdapter());
        }
    }

    /**
     * Chooses the screen by count: 0 replaces mainContainer with AddNew3GAdapter, 1 opens the
     * details of the first stored Adapter, and more than 1 fills the grid in place. A negative
     * count does nothing. Both replacements go on the back stack and use commitAllowingStateLoss,
     * so committing after state was saved does not throw.
     */
    private void loadFragment(Realm realm, int adapterCount) {
        //If don't have any adapter

        if (adapterCount == 0) {
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            AddNew3GAdapter addNew3GAdapter = new AddNew3GAdapter();
            MainActivity.setCurrentFragment(addNew3GAdapter);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.mainContainer, addNew3GAdapter, FragmentTags.ADD_NEW_3G_ADAPTER);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        //If has only 1 adapter
        else if (adapterCount == 1) {
            // Reads from the Realm passed in; a count of 1 means a record is expected here.
            Adapter adapter = realm.where(Adapter.class).findFirst();

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            AdapterDetailsFragment adapterDetailsFragment = AdapterDetailsFragment.newInstance(adapter.getAdapterId());
            MainActivity.setCurrentFragment(adapterDetailsFragment);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.mainContainer, adapterDetailsFragment, FragmentTags.ADAPTER_DETAILS);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        //Has more than 1 adapter
        else if (adapterCount > 1) {
            showHamburgerMenu(true);
            RealmResults<Adapter> data = realm.where(Adapter.class).findAll();
            adapterListAdapter = new AdapterListAdapter(getContext(), data);
            adapterListAdapter.setActivity(getActivity());
            adapterGridView.setAdapter(adapterListAdapter);
            adapterGridView.setOnItemClickListener(new ItemList());
            // Forces the grid's height to the full screen height reported by GeneralMethods.
            adapterGridView.getLayoutParams().height = GeneralMethods.getInstance().getScreenHeight(getActivity());
        }
    }

    /**
     * Setting IS_RESEND_PUSHREG to true makes the check later in the same token callback register
     * the token when adapters exist.
     */
    private void  saveTokenAndSendItToServer(String token) {
        SharedPreferencesManager.setStringPreference(getContext(), "FCM_TOKEN", token);
        SharedPreferencesManager.setBooleanPreference(getContext(), "IS_RESEND_PUSHREG", true);
    }

    /**
     * Opens the details of the clicked grid position. The position indexes data, which is loaded
     * from RealmDatabaseOperations on the first click if still null, so its order has to match the
     * grid's. Unlike loadFragment, this uses plain commit, which throws if state was already
     * saved.
     */
    class ItemList implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getActivity() != null) {
                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                if (data == null) {
                    Log.i("tcc_service", "data is null (MainScreenFragment, ItemList)");
                    data = RealmDatabaseOperations.getInstance().getAdapters();
                }
                AdapterDetailsFragment adapterDetailsFragment = AdapterDetailsFragment.newInstance(data.get(position).getAdapterId());
                MainActivity.setCurrentFragment(adapterDetailsFragment);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.mainContainer, adapterDetailsFragment, FragmentTags.ADAPTER_DETAILS);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Runs on the Timer's background thread and does all UI work through runOnUiThread. On the
     * tick that makes actSec 4 it clears the user's last adapter id through the default Realm,
     * refreshes the grid, cancels the shared observerTask field and resets actSec to 0. Every
     * other tick only refreshes the grid.
     */
    public class ObserverTask extends TimerTask {

        @Override
        public void run() {
            actSec++;
            // Starting from 1, the third tick reaches 4 (2, 3, 4); after a reset to 0, a new task
            // needs four ticks.
            if (actSec == 4) {
                getActivity().runOnUiThread(() -> {
                    Realm realm = Realm.getDefaultInstance();
                    RealmDatabaseOperations.getInstance().updateUserLastAdapterId(realm, "");
                    adapterListAdapter.notifyDataSetChanged();
                    observerTask.cancel();
                    actSec = 0;
                });
            } else {
                getActivity().runOnUiThread(() -> {
                    adapterListAdapter.notifyDataSetChanged();
                });
            }
        }
    }
}
