/*
 * Shows a help screen. onCreateView inflates the layout, binds helperLine1, styles the header and
 * appends one row per entry of the helper string array to the item container. onAttach takes over
 * the host activity's action bar custom view and turns its close button into a notifications icon,
 * which opens the notification list with request code 2. When that screen returns,
 * onActivityResult refreshes the new-notification counter. A local broadcast receiver keeps the
 * same counter current; it is registered in onResume and removed in onPause, so broadcasts reach
 * it only while the fragment is resumed.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;

import java.util.Arrays;
import java.util.List;

public class HelperFragment extends BaseFragment implements Validator.ValidationListener {

    protected TextView helperLine1;
    protected TextView headerTextView;
    protected ListView helperItemsListView;
    private NotificationsDatabase notificationsDatabase;
    private TextView tvNotificationCounter;

    /**
     * Rewrites the action bar counter from the database's new-item count on each refresh-counter
     * broadcast. It relies on tvNotificationCounter, found in onAttach, and on
     * notificationsDatabase, created in onCreateView.
     */
    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        }
    };

    public HelperFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_helper, null);
        // Binding must come before the setText on helperLine1 below, because the field is null
        // until it is bound.
        ButterKnife.bind(this, rootView);

        GeneralMethods.getInstance().loadLanguage(getContext(), new HelperFragment(), getActivity());

        System.out.println("ON CREATE VIEW");

        // The counter receiver and onActivityResult both read this database, so they depend on
        // onCreateView having run first.
        notificationsDatabase = new NotificationsDatabase(getContext());

        helperLine1.setText(getResources().getString(R.string.helperLine1));

        List<String> helperItems = Arrays.asList(getResources().getStringArray(R.array.helperArray));


        headerTextView = rootView.findViewById(R.id.helperHeader);
        headerTextView.setText(getResources().getString(R.string.helperHeader));
        headerTextView.setTextColor(Color.BLACK);
        headerTextView.setTextSize(16);

        // Each string becomes its own helper_item row, appended in array order; an empty array
        // leaves the container empty.
        for (String s: helperItems) {
            addHelperItemView(s, rootView );
        }


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity, or this cast fails. If there is no action bar, the
        // method returns early and tvNotificationCounter stays unset.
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
            intent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), false);
            intent.putExtra("from_main_shouldnt_show", true);
            // Request code 2 is the value onActivityResult checks before it refreshes the counter.
            startActivityForResult(intent, 2);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the notifications screen started above triggers a counter refresh.
        if (requestCode == 2) {
            int newNotificationItemsCount = notificationsDatabase.getNewNotificationItemsCount();
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
            Log.e("NotificvationCount: ", " " + newNotificationItemsCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getString(R.string.helperTitle));

        hideButton();

        showHamburgerMenu(true);

        System.out.println("ON RESUME");

        // Register to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshNotificationCounterMessageReceiver,
                new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same receiver instance that onResume registered, so it never stays
        // registered while the fragment is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
    }

    /**
     * Looks up the container again on each call and appends one inflated helper_item whose
     * helpLine shows the given text. rootView must be the inflated fragment_helper layout.
     */
    public void addHelperItemView(String text, View rootView){
        LinearLayout mainLayout = rootView.findViewById(R.id.helperItemContainer);

        View helpItem = View.inflate(getContext(), R.layout.helper_item, null);
        TextView line = helpItem.findViewById(R.id.helpLine);
        line.setText(text);

        mainLayout.addView(helpItem);

    }
}
