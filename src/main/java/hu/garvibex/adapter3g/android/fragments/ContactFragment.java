/*
 * Builds the contact screen: it inflates and binds the layout, fills in the app version, a device
 * app id and a build label, and wires the web, mail and copy actions. The app id comes from the
 * DEVICE_ID preference, or is computed once through PushService and stored there. Tapping the id
 * switches its row into a copy layout; copying puts the original layout back by detaching and
 * reattaching the fragment, which rebuilds its view. While the fragment is resumed, a local
 * broadcast receiver refreshes a notification counter in the action bar, which onAttach finds and
 * whose bell button opens the notification list.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.exceptions.ContextIsNullException;
import hu.garvibex.adapter3g.android.permission.AppPermission;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.AppVersion;
import hu.garvibex.adapter3g.android.utils.Constans;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
* Contact screen which shows contact details and versions
* */

public class ContactFragment extends BaseFragment {

    // Bound by ContactFragment$$ViewBinder
    protected TextView webTextView;
    protected TextView emailTextView;
    protected LinearLayout appIdAreaLayout;
    protected LinearLayout appidAndIconLayout;
    protected TextView appidTextView;
    protected ImageView copyBtn;
    protected TextView dateTextView;
    protected TextView appVersionTextView;

    /**
     * Counter label in the action bar's custom view, found in onAttach; it stays null when the
     * activity has no action bar, which onActivityResult checks for.
     */
    private TextView tvNotificationCounter;

    /**
     * Registered in onResume and unregistered in onPause, so the counter only updates from
     * broadcasts while the fragment is resumed; it reads notificationsDatabase, which onCreateView
     * sets before onResume runs.
     */
    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        }
    };

    private NotificationsDatabase notificationsDatabase;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        View v = inflater.inflate( R.layout.fragment_contact, container, false );
        // Binding must come before every use of the view fields below, which are null until
        // ContactFragment$$ViewBinder fills them.
        ButterKnife.bind( this, v );
        GeneralMethods.getInstance().loadLanguage(getContext(),new ContactFragment(),getActivity());
        appVersionTextView.setText( AppVersion.APP_VERSION );
        Log.i("tellcontrol","isConfigurationRealm ==> ContactFragment ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();
        notificationsDatabase = new NotificationsDatabase(getContext());

        // OR-ing the underline flag into the current flags keeps any paint flags that were already
        // set.
        webTextView.setPaintFlags( webTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        webTextView.setOnClickListener( v1 -> {
            String url = webTextView.getText().toString();
            if ( !url.startsWith( "http://" ) && !url.startsWith( "https://" ) )
                url = "http://" + url;
            Intent webIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            startActivity( webIntent );
        } );

        emailTextView.setOnClickListener( v12 -> {
            // The shown address is passed as the single element of EXTRA_EMAIL, and the chooser
            // lets the user pick the sending app.
            Intent intentEmail = new Intent( Intent.ACTION_SEND );
            intentEmail.setType( "plain/text" );
            intentEmail.putExtra( Intent.EXTRA_EMAIL, new String[]{
                    emailTextView.getText().toString()
            } );
            startActivity( Intent.createChooser( intentEmail, "" ) );
        } );

        // The app id is only filled in when AppPermission reports that no request for
        // READ_PHONE_STATE is needed; otherwise the id text keeps its layout value.
        if ( !AppPermission.isPermissionRequestRequired( getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1 ) )
        {
            try
            {
                String appId = "";
                // The first visit computes the id and caches it under DEVICE_ID; later visits read
                // the cached value, so the id stays the same.
                if ( SharedPreferencesManager.getStringPreference( getContext(), "DEVICE_ID" ) == null )
                {
                    PushService pushService = new PushService( getContext() );
                    appId = pushService.GetShaCode();
                    SharedPreferencesManager.setStringPreference( getContext(), "DEVICE_ID", appId );
                }
                else
                {
                    appId = SharedPreferencesManager.getStringPreference( getContext(), "DEVICE_ID" );
                }

                appidTextView.setText( appId );
            }
            catch ( ContextIsNullException e )
            {
                // On any of the three failures the trace is printed and the id text is left as it
                // was.
                e.printStackTrace();
            }
            catch ( UnsupportedEncodingException ue )
            {
                ue.printStackTrace();
            }
            catch ( NoSuchAlgorithmException noe )
            {
                noe.printStackTrace();
            }
        }

        appidTextView.setOnClickListener( v13 -> pushCopyBtnView() );

        copyBtn.setOnClickListener( v14 -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService( Context.CLIPBOARD_SERVICE );
            ClipData clip = ClipData.newPlainText( "AppId", appidTextView.getText() );
            clipboard.setPrimaryClip( clip );

            Toast.makeText( getContext(), getResources().getString( R.string.copyOK ), Toast.LENGTH_LONG ).show();

            // Detaching and reattaching in one transaction destroys and recreates this fragment's
            // view, so onCreateView runs again and the changes made by pushCopyBtnView are undone.
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach( ContactFragment.this );
            ft.attach( ContactFragment.this );
            ft.commit();
        } );

        SimpleDateFormat sdf = new SimpleDateFormat( Constans.DATE_FORMAT, Locale.getDefault() );
        // Fixed millisecond timestamp, shown only when no commit hash is available.
        Date resultdate = new Date(1596458153850L);
        String date = sdf.format(resultdate);
        String hash = Adapter3GService.getInstance().getGitCommitHash(getContext());
        // A non-empty commit hash is used in place of the fixed date; either one fills the same
        // contact_date_or_build format string.
        if (hash != null && !hash.equals(""))
        {
            dateTextView.setText(getString( R.string.contact_date_or_build, hash));
        }
        else
        {
            dateTextView.setText(getString( R.string.contact_date_or_build, date));
        }

        return v;
    }

    /**
     * Switches the app id row into copy mode. Margins of 3 dp at both sides and 5 dp below are
     * converted to pixels for the screen density; at density 2.0 that gives 6 px and 10 px, and
     * the int cast truncates any fraction. The id then spans the full width, the id-and-icon row
     * is hidden and the copy button appears.
     */
    public void pushCopyBtnView()
    {
        float px = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics() );
        float toppx = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics() );
        LinearLayout.LayoutParams animParams = (LinearLayout.LayoutParams) appIdAreaLayout.getLayoutParams();
        animParams.setMargins( (int) px, 0, (int) px, (int) toppx );
        appIdAreaLayout.setLayoutParams( animParams );
        appidAndIconLayout.setVisibility( View.GONE );
        // Changing the width on the existing params object does not trigger a new layout by
        // itself, so requestLayout follows.
        appidTextView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        appidTextView.requestLayout();
        copyBtn.setVisibility( View.VISIBLE );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setTitle( getString( R.string.contactTitle2 ) );
        showButton( new MainScreenFragment() );
        showHamburgerMenu( true );
        System.out.println("ON RESUME");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshNotificationCounterMessageReceiver,
                new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));

    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to be a MainActivity; any other host makes this cast throw a
        // ClassCastException.
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();

        // Without an action bar the bell and counter are not set up, and tvNotificationCounter
        // stays null.
        if (actionBar == null) return;

        View view = actionBar.getCustomView();

        ImageView ivActionButton = view.findViewById(R.id.closeBtn);
        ivActionButton.setImageResource(R.drawable.tcc_icn_notifications);

        tvNotificationCounter = view.findViewById(R.id.headerTextViewForAction);

        ivActionButton.setVisibility(View.VISIBLE);
        tvNotificationCounter.setVisibility(View.VISIBLE);

        // Request code 2 ties this launch to the counter refresh in onActivityResult.
        ivActionButton.setOnClickListener(v -> {
            Intent notificationListIntent = new Intent(getContext(), NotificationListActivity.class);

            notificationListIntent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), false);
            notificationListIntent.putExtra("from_main_shouldnt_show", true);

            startActivityForResult(notificationListIntent, 2);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a return from the notification list started in onAttach recomputes the
        // new-notification count.
        if (requestCode == 2) {

            if (tvNotificationCounter == null) return;

            int count = notificationsDatabase.getNewNotificationItemsCount();
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
            Log.e("NotificvationCount: ", " " + count);
        }
    }

}
