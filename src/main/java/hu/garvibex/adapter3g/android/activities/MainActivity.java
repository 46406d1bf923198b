/*
 * Hosts the app's shell screen: a navigation drawer, a custom action bar and a container whose
 * fragment is swapped by setFragment, which records the new fragment in the static currentFragment
 * and pushes each swap onto the back stack. onCreate binds the views, sizes the drawer from the
 * screen width, builds the drawer menu from whether any Adapter rows exist in Realm, and opens
 * MainScreenFragment; the back key and drawer choices then pick a fragment by adapter count.
 * Fragments steer the action bar through EventBus ActionEvents handled in onEvent, and hand over a
 * previousFragment for the back arrow. Push notifications arrive as an index in the launch or new
 * intent, pass through local broadcasts to receivers registered in onResume, and end in
 * showConfirmDialog, which marks the item seen and may open a camera view. A lock screen is
 * started on resume when shouldCheckLock is set and the stored password settings call for it.
 */
package hu.garvibex.adapter3g.android.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.greenrobot.event.EventBus;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.adapters.MenuItemAdapter;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.events.ActionEvent;
import hu.garvibex.adapter3g.android.exceptions.ContextIsNullException;
import hu.garvibex.adapter3g.android.fragments.AdapterDetailsFragment;
import hu.garvibex.adapter3g.android.fragments.AddNew3GAdapter;
import hu.garvibex.adapter3g.android.fragments.AppSettingsFragment;
import hu.garvibex.adapter3g.android.fragments.AppSettingsFragmentForLowerAPI;
import hu.garvibex.adapter3g.android.fragments.BaseFragment;
import hu.garvibex.adapter3g.android.fragments.ContactFragment;
import hu.garvibex.adapter3g.android.fragments.HelperFragment;
import hu.garvibex.adapter3g.android.fragments.MainScreenFragment;
import hu.garvibex.adapter3g.android.fragments.SettingsFragment;
import hu.garvibex.adapter3g.android.helpers.ActivityHelper;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;
import hu.garvibex.adapter3g.android.helpers.NetworkHelper;
import hu.garvibex.adapter3g.android.menu.MenuElement;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;
import hu.garvibex.adapter3g.android.permission.AppPermission;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.LockService;
import hu.garvibex.adapter3g.android.services.PushService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.adapter3g.android.utils.Network;
import hu.garvibex.tccapilibrary.services.TCCApiServices;

import io.realm.Realm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.crypto.KeyGenerator;

public class MainActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    protected ListView mDrawerListView;
    private TextView menuHeaderText;
    private MenuItemAdapter menuAdapter;

    protected AppBarLayout appBarLayout;
    private ImageView actionBarBackButton;
    private TextView tvNotificationCounter;
    private NotificationsDatabase notificationsDatabase;
    private View actionBarActionLogo;
    private TextView actionBarTitle;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    protected static final String TAG = "MainActivity";
    protected ImageView closeMenu;

    /**
     * Static, so the value outlives a single instance. It is set from the FROM_LOCKSCREEN extra in
     * onCreate and by shouldShowLockScreen, read in onResume, and cleared by onBackPressed.
     */
    private static boolean shouldCheckLock;
    /**
     * Taken from the no_pw launch extra or from the notification list's result; here it is only
     * stored and logged.
     */
    private boolean noAskPw = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static final int REQUEST_SELECT_ITEM_TO_PLAY = 2001;

    /**
     * Registered in onStart with priority 1 for BROADCAST_NOTIFICATION. abortBroadcast only has an
     * effect on an ordered broadcast, where it stops delivery to receivers of lower priority.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("pushdebug", "onReceive");
            abortBroadcast();
        }
    };

    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

    /**
     * Screen size in pixels, filled in onCreate before setUpActionBar runs and 0 until then.
     * setUpActionBar, setHomeAsUpIndicator and setActionBarTitle compare these values with 550×900
     * to choose a compact layout.
     */
    int width = 0;
    int height = 0;

    /**
     * Static and shared across instances. previousFragment is the back arrow's target, set by
     * SHOW_BACK_BUTTON or SHOW_ACTIONBAR_BUTTON events. currentFragment is the last fragment
     * passed to setFragment or setCurrentFragment, and onMenuItemSelected compares its tag so a
     * screen is not replaced with itself.
     */
    public static Fragment previousFragment;
    public static Fragment currentFragment;
    /**
     * Both notification receivers share these GeneralMethods.actTime stamps. A dialog is shown
     * only when the gap exceeds 1, so two broadcasts in quick succession produce one dialog.
     */
    private long nextActTime = 0;
    private long previousActTime = 0;

    /**
     * Only updates the static field; no fragment transaction takes place.
     */
    public static void setCurrentFragment(Fragment currentFragment) {
        MainActivity.currentFragment = currentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.i("tellcontrol", "isConfigurationRealm ==> MainActivity, onCreate ( tellcontrol)");
        // Runs before this method opens a Realm instance for the adapter count and the migrate
        // step; onBackPressed calls it the same way.
        RealmDatabaseOperations.getInstance().isConfigurationRealm();
        Log.e("Last closed date", "" + SharedPreferencesManager.getStringPreference(getApplicationContext(), "LAST_OPENED_TIME"));
        Log.e("Last date formatted", "" + GeneralMethods.getInstance().formatTimestampToDate(SharedPreferencesManager.getStringPreference(getApplicationContext(), "LAST_OPENED_TIME"), false));
        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_main);
        // Must run before setFragment and the closeMenu listener below, because it fills
        // appBarLayout, mDrawerListView and closeMenu. setFragment does nothing while appBarLayout
        // is null.
        ButterKnife.bind(this);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        menuHeaderText = findViewById(R.id.itemName);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Created before setUpActionBar, which reads the unseen count from it for the badge.
        notificationsDatabase = new NotificationsDatabase(getApplicationContext());


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        // Without extras, shouldCheckLock keeps its previous static value and noAskPw stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shouldCheckLock = extras.getBoolean("FROM_LOCKSCREEN");
            noAskPw = extras.getBoolean("no_pw");
            Log.e("nopws: ", "" + noAskPw);
        }


        ViewGroup.LayoutParams params = navigationView.getLayoutParams();
        // The fields keep the screen size for the small-screen checks; the drawer is 100 px
        // narrower. Example: 1080 px screen gives a 980 px drawer.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        params.width = width - 100;
        navigationView.setLayoutParams(params);

        // Depends on width, height and notificationsDatabase having been set above.
        setUpActionBar();
        Realm realm = RealmDatabaseOperations.getInstance().getNewInstanceRealm(getApplicationContext());
        int counterAdapter = 0;
        // The count decides the drawer items: with no adapters, the main-screen and
        // device-settings entries are left out.
        if (realm.where(Adapter.class).findAll() != null) {
            counterAdapter = realm.where(Adapter.class).findAll().size();
        }
        Log.e("test ", "adapters: " + counterAdapter);
        if (counterAdapter > 0) {
            setupMenu(true);
        } else {
            setupMenu(false);
        }
        // Whatever the adapter count, the main screen always opens first; the back key and the
        // home menu entry later switch to the screen that fits the count.
        setFragment(new MainScreenFragment(), FragmentTags.MAIN_SCREEN);
        closeMenu.setOnClickListener(view -> mDrawerLayout.closeDrawers());
        PushService pushSrvs = null;

        Network.getInstance().SetContext(getApplicationContext());
        TCCApiServices.Companion.init(getApplicationContext());
        // Only shows a toast when the check reports that a request is needed. The same check below
        // decides whether DEVICE_ID can be computed.
        if (AppPermission.isPermissionRequestRequired(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1)) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.NoAllPermission), Toast.LENGTH_LONG).show();
        }
        Intent incomingIntent = getIntent();
        // A push launch carries the notification index. It is stored in
        // PREVIOUS_NOTIFICATION_INDEX so that the same index in a launch intent shows its dialog
        // only once. Index 0, the default, never shows a dialog but is still stored.
        if (incomingIntent != null && incomingIntent.hasExtra("index")) {

            Log.i("pushdebug_push", "onCreate =======> " + incomingIntent.getIntExtra("index", 0));

            int index = incomingIntent.getIntExtra("index", 0);

            if (!String.valueOf(index).equals(SharedPreferencesManager.getStringPreference(MainActivity.this, "PREVIOUS_NOTIFICATION_INDEX"))) {
                SharedPreferencesManager.setStringPreference(MainActivity.this, "PREVIOUS_NOTIFICATION_INDEX", String.valueOf(index));
                if (index > 0 && !isFinishing()) {
                    // The dialog itself is built on the UI thread through runOnUiThread, which
                    // this short-lived thread calls.
                    new Thread() {
                        @Override
                        public void run() {
                            MainActivity.this.runOnUiThread(() -> {
                                showConfirmDialog(index);
                            });

                        }
                    }.start();
                }
            }
        }


        // Computed at most once: only when no DEVICE_ID is stored and the phone-state permission
        // needs no request. Any of the three exceptions leaves the value unset, so the next
        // onCreate tries again.
        if (SharedPreferencesManager.getStringPreference(getApplicationContext(), "DEVICE_ID") == null) {
            if (!AppPermission.isPermissionRequestRequired(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1)) {
                try {
                    pushSrvs = new PushService(getApplicationContext());
                    SharedPreferencesManager.setStringPreference(getApplicationContext(), "DEVICE_ID", pushSrvs.GetShaCode());
                } catch (ContextIsNullException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }

        // The flag defaults to true, so the impulse reset runs on the first launch only and is
        // then switched off.
        if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "IS_SET_DEFAULT_IMPULSE_AFTER_MIGRATE", true) == true) {
            RealmDatabaseOperations.getInstance().setallOutputImpulseAfterMigrate(realm);
            SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "IS_SET_DEFAULT_IMPULSE_AFTER_MIGRATE", false);
        }


    }

    /**
     * Does nothing when the database has no item for the index. An item whose IP URL is non-null
     * and non-empty counts as having a camera: the dialog then adds a camera prompt and a Yes
     * button, and labels the other button No. Without a camera there is a single OK button.
     */
    private void showConfirmDialog(int index) {
        boolean hasCamera = false;

        NotificationItemModel notificationItem = notificationsDatabase.getSingleNotification(index);

        if (notificationItem != null) {
            if (notificationItem.getIpUrl() != null && notificationItem.getIpUrl().length() > 0) {
                hasCamera = true;
            }
        }
        if (notificationItem != null) {


            // Not cancelable, so the user has to pick a button.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            TextView titleSample = new TextView(getApplicationContext());
            titleSample.setText(notificationItem.getDeviceName() + "\n(" + GeneralMethods.getInstance().formatTimestampToDate(notificationItem.getDate(), false) + ")");
            titleSample.setPadding(0, 70, 0, 0);
            titleSample.setGravity(Gravity.CENTER);
            titleSample.setTextSize(20);
            titleSample.setTextColor(Color.BLACK);
            alertDialog.setCustomTitle(titleSample);

            alertDialog.setCancelable(false);
            alertDialog.setTitle(notificationItem.getDeviceName() + " (" + GeneralMethods.getInstance().formatTimestampToDate(notificationItem.getDate(), false) + ")");
            String negative = getApplicationContext().getResources().getString(R.string.ok);
            if (hasCamera) {
                negative = getApplicationContext().getResources().getString(R.string.no);
                alertDialog.setMessage(notificationItem.getMessage() + "\n\n" + getApplicationContext().getString(R.string.ConfirmToDisplayCamera));
            } else {
                alertDialog.setMessage(notificationItem.getMessage());
            }

            if (hasCamera) {
                // Yes marks the item seen and tells the notification list to drop it by date. It
                // opens the camera view only when NetworkHelper accepts the URL and otherwise
                // shows an invalid-URL toast.
                alertDialog.setPositiveButton(getApplicationContext().getString(R.string.yes),
                        (dialog, which) -> {
                            refreshCounter(notificationItem.getDate());
                            Intent intent = new Intent(Message.PASS_REFRESH_NOTIFICATION_LIST_KEY.toString());
                            intent.putExtra(Message.PASS_REMOVE_SEEN_NOTIFICATION_DATE_KEY.toString(), notificationItem.getDate());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            String ipUrl = notificationItem.getIpUrl();
                            if (NetworkHelper.isShowIpCameraActivity(getApplicationContext(), ipUrl)) {
                                ActivityHelper.showIpCameraViewActivity(this, getApplicationContext(), ipUrl);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            final boolean showAndSetPositive = hasCamera;
            alertDialog.setNegativeButton(negative,
                    (dialog, which) -> {
                        // Without a camera, the button always marks the item seen. With a camera,
                        // No does so only while NotificationListActivity is active; otherwise the
                        // item stays unseen.
                        if (!showAndSetPositive || NotificationListActivity.isActiveNotificationListActivity) {
                            refreshCounter(notificationItem.getDate());
                            Intent intent = new Intent(Message.PASS_REFRESH_NOTIFICATION_LIST_KEY.toString());
                            intent.putExtra(Message.PASS_REMOVE_SEEN_NOTIFICATION_DATE_KEY.toString(), notificationItem.getDate());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    });


            alertDialog.show();
        }
    }

    /**
     * Marks the item with this date seen, then broadcasts the unseen count under
     * PASS_REFRESH_NOTIFICATION_COUNTER_KEY. This activity's own counter receiver listens for that
     * action too, and because this intent carries no elements extra, that receiver reads index 0.
     */
    public void refreshCounter(String date) {
        notificationsDatabase.setSeenNotificationItem(date);
        Intent intent = new Intent(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString());
        intent.putExtra(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString(), notificationsDatabase.getNotificationCountBySeen());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    protected LinearLayout navigationHeaderLinearlayout;

    /**
     * Builds the custom action bar view and wires its back arrow, logo, title and notification
     * button. If there is no support action bar it returns early, and those view fields stay
     * unset.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Drawable menuDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_menu_white);

        if (getSupportActionBar() == null) {
            return;
        }

        ActionBar ab = getSupportActionBar();
        if (ab == null)
            return;
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(menuDrawable);
        ab.setCustomView(R.layout.navigation_header);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setBackgroundDrawable(new ColorDrawable(12265273));
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(0);//nincs arny

        // Kept in a field for setHomeAsUpIndicator, which replaces its layout params to change the
        // right margin.
        navigationHeaderLinearlayout = ab.getCustomView().findViewById(R.id.navigation_header_linearlayout);


        actionBarBackButton = ab.getCustomView().findViewById(R.id.actionBarBackButton);
        actionBarBackButton.bringToFront();
        // Goes back to the fragment last handed over through a SHOW_BACK_BUTTON or
        // SHOW_ACTIONBAR_BUTTON event and shows the hamburger again.
        actionBarBackButton.setOnClickListener(v -> {
            setFragment(previousFragment, null);
            setHomeAsUpIndicator(true);
        });
        actionBarActionLogo = ab.getCustomView().findViewById(R.id.actionBarLogo);
        // Stays hidden until a SHOW_ACTIONBAR_LOGO event arrives.
        actionBarActionLogo.setVisibility(View.INVISIBLE);
        // Only screens under 550 px wide and under 900 px high shrink the logo. The listener waits
        // for the first measure and then removes itself, so the shrink runs once.
        if (width < 550 && height < 900) {
            actionBarActionLogo.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            actionBarActionLogo.getViewTreeObserver().removeOnPreDrawListener(this);

                            ViewGroup.LayoutParams layoutParams = actionBarActionLogo.getLayoutParams();
                            // Both sizes are divided by 1.2. Example: 120×60 measured gives 100
                            // wide (rounded) and 50 high (floored).
                            layoutParams.height = (int) Math.floor(actionBarActionLogo.getMeasuredHeight() / 1.2);
                            layoutParams.width = (int) Math.round(actionBarActionLogo.getMeasuredWidth() / 1.2);

                            actionBarActionLogo.requestLayout();
                            // Returning true lets the pending draw go ahead with the new size
                            // requested.
                            return true;
                        }
                    });
        }
        actionBarTitle = ab.getCustomView().findViewById(R.id.actionBarTitle);
        // An empty title still passes through setActionBarTitle, so the small-screen text size is
        // applied from the start.
        setActionBarTitle("");
        // A long press passes the title view to GeneralMethods.showToast. Returning false leaves
        // the event unconsumed.
        actionBarTitle.setOnLongClickListener(v -> {
            TextView tv1 = (TextView) v;
            GeneralMethods.getInstance().showToast(tv1, getApplicationContext());
            return false;
        });
        tvNotificationCounter = ab.getCustomView().findViewById(R.id.headerTextViewForAction);

        // The unseen count becomes the badge text; onActivityResult and the counter receiver
        // refresh it again later.
        tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        ImageView notificationsIcon = ab.getCustomView().findViewById(R.id.closeBtn);
        notificationsIcon.setImageResource(R.drawable.tcc_icn_notifications);

        // Request code 2 is matched in onActivityResult, which refreshes the badge after the list
        // closes.
        notificationsIcon.setOnClickListener(v -> {
                    Intent intent = new Intent(MainActivity.this, NotificationListActivity.class);
                    intent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), AdapterDetailsFragment.isActiveThisActivity);
                    intent.putExtra("from_main_shouldnt_show", true);
                    startActivityForResult(intent, 2);
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result that has extras refreshes the badge and noAskPw; an empty result leaves
        // both unchanged.
        if (requestCode == 2) {

            if (data != null && data.getExtras() != null) {
                tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
                noAskPw = data.getExtras().getBoolean("no_pw");
                Log.e("nopws intent: ", "" + noAskPw);
            }


        }
    }


    /**
     * Does nothing until ButterKnife has bound appBarLayout. Each call expands the app bar,
     * records the fragment in currentFragment, replaces the mainContainer content and adds the
     * swap to the back stack. The tag is what onMenuItemSelected later compares; a null name
     * leaves the fragment untagged.
     */
    private void setFragment(Fragment fragment, String fragmentName) {
        if (fragmentManager != null && appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
            currentFragment = fragment;
            FragmentTransaction fragmentTransaction;
            fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentName == null)
                fragmentTransaction.replace(R.id.mainContainer, fragment);
            else
                fragmentTransaction.replace(R.id.mainContainer, fragment, fragmentName);

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Precondition: mKeyStore and mKeyGenerator must be non-null. Below API 23 no key is made. The
     * key is limited to encrypt and decrypt with CBC and PKCS7 padding, and any checked exception
     * is rethrown wrapped in a RuntimeException.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Creates a key in the Android KeyStore whose use requires user authentication.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: EventBus delivers ActionEvents to onEvent only between the two
        // calls, and the priority-1 notification receiver is registered for the same span.
        de.greenrobot.event.EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(
                "BROADCAST_NOTIFICATION");
        filter.setPriority(1);
        registerReceiver(notificationReceiver, filter);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
        unregisterReceiver(notificationReceiver);
    }

    /**
     * Handles the action bar requests that fragments post on EventBus, setting the visibility of
     * the logo, title and back button by event type. SHOW_BACK_BUTTON and SHOW_ACTIONBAR_BUTTON
     * store the event data as previousFragment, while the boolean data of SHOW_ACTIONBAR_LOGO and
     * VISIBLE_HAMBURGER_MENU controls the hamburger. The data must be of the type each case casts
     * it to.
     */
    public void onEvent(ActionEvent e) {
        if (e.getType().equals(ActionEvent.Actions.SHOW_ACTIONBAR_LOGO)) {
            actionBarActionLogo.setVisibility(View.VISIBLE);
            actionBarTitle.setVisibility(View.GONE);
            actionBarBackButton.setVisibility(View.GONE);
            // Only true shows the hamburger; false leaves it as it is, unlike
            // VISIBLE_HAMBURGER_MENU, which also hides it.
            if ((boolean) e.getData()) {
                setHomeAsUpIndicator(true);
            }

        } else if (e.getType().equals(ActionEvent.Actions.SHOW_ACTIONBAR_BUTTON)) {
            // The back target is stored, but the button stays hidden; only SHOW_BACK_BUTTON makes
            // it visible.
            previousFragment = (Fragment) e.getData();
            actionBarActionLogo.setVisibility(View.GONE);
            actionBarBackButton.setVisibility(View.GONE);
        } else if (e.getType().equals(ActionEvent.Actions.HIDE_ACTIONBAR_BUTTON)) {
            actionBarBackButton.setVisibility(View.GONE);
        } else if (e.getType().equals(ActionEvent.Actions.SET_TITLE)) {
            setActionBarTitle((String) e.getData());
            actionBarActionLogo.setVisibility(View.GONE);
            actionBarBackButton.setVisibility(View.GONE);
        } else if (e.getType().equals(ActionEvent.Actions.VISIBLE_HAMBURGER_MENU)) {
            actionBarBackButton.setVisibility(View.GONE);
            if ((boolean) e.getData()) {
                setHomeAsUpIndicator(true);
            } else {
                setHomeAsUpIndicator(false);
            }
        } else if (e.getType().equals(ActionEvent.Actions.SHOW_BACK_BUTTON)) {
            previousFragment = (Fragment) e.getData();
            actionBarBackButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Precondition: setUpActionBar has set navigationHeaderLinearlayout. While the hamburger
     * shows, the header gets a right margin: paddingRightNavigationHeaderRight on screens of at
     * least 550×900, Right2 otherwise. When hidden, the margin is 0. Example: 600×800 is not at
     * least 900 high, so it takes Right2, yet the logo-shrink test in setUpActionBar skips it too,
     * because it is 550 or more wide.
     */
    public void setHomeAsUpIndicator(boolean visible) {
        if (getSupportActionBar() == null)
            return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationHeaderLinearlayout.getLayoutParams().height);
        if (visible) {
            if (width > 549 && height > 899) {
                param.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.paddingRightNavigationHeaderRight), 0);
                navigationHeaderLinearlayout.setLayoutParams(param);
            } else {
                param.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.paddingRightNavigationHeaderRight2), 0);
                navigationHeaderLinearlayout.setLayoutParams(param);
            }

        } else {
            param.setMargins(0, 0, 0, 0);
            navigationHeaderLinearlayout.setLayoutParams(param);
        }
    }

    private void setActionBarTitle(String title) {
        actionBarTitle.setVisibility(View.VISIBLE);
        // Uses the same small-screen test as the logo shrink. Example: 540×880 gets 12 sp text,
        // while 1080×1920 keeps the layout's size.
        if (width <= 549 && height <= 899)
            actionBarTitle.setTextSize(12);
        actionBarTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key clears the lock flag, so the next onResume skips the lock checks
        // unless a new FROM_LOCKSCREEN launch sets it again.
        shouldShowLockScreen(false);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            RealmDatabaseOperations.getInstance().isConfigurationRealm();
            appBarLayout.setExpanded(true, true);
            // Counts the adapters again, since the number may have changed after onCreate.
            Realm instanceRealm = RealmDatabaseOperations.getInstance().getNewInstanceRealm(getApplicationContext());
            int counterAdapter = 0;
            if (instanceRealm.where(Adapter.class).findAll() != null) {
                counterAdapter = instanceRealm.where(Adapter.class).findAll().size();
            }
            // The last listed fragment is taken as the top one, so at least one fragment must be
            // attached. Its toString text is searched for the tag constants.
            Fragment fragment = getSupportFragmentManager().getFragments()
                    .get(getSupportFragmentManager().getFragments().size() - 1);
            //main screen is the latest
            boolean isMainScreenOnTheTop = counterAdapter > 1 && fragment.toString().contains(FragmentTags.MAIN_SCREEN);
            //adapter details screen oin the top
            boolean isDetailScreenOnTheTop = counterAdapter == 1 && fragment.toString().contains(FragmentTags.ADAPTER_DETAILS);
            //add adapter screen on the top
            boolean isAddAdapterScreenOnTheTop = counterAdapter == 0 && fragment.toString().contains(FragmentTags.ADD_NEW_3G_ADAPTER);
            // The screen that serves as home for the current count asks before exiting: the main
            // screen with two or more adapters, the details screen with exactly one, the
            // add-adapter screen with none.
            if (isMainScreenOnTheTop || isDetailScreenOnTheTop || isAddAdapterScreenOnTheTop) {
                showExitDialog();
            } else if ((fragment.toString().contains(FragmentTags.EVENT_LIST) || counterAdapter == 1)
                    && RealmDatabaseOperations.getInstance().getAdapterUser() != null) {
                // Reached with the event list on top or with exactly one adapter, provided an
                // adapter user exists; the details of that user's last adapter replace the screen.
                AdapterDetailsFragment fragm = AdapterDetailsFragment.newInstance(RealmDatabaseOperations.getInstance()
                        .getAdapterUser().getLastAdapterId());
                setCurrentFragment(fragm);
                setFragment(fragm, null);

            } else if (fragment.toString().contains(FragmentTags.ADAPTER_DETAILS) && counterAdapter > 1) {
                // Details opened from the main screen return to the stored previousFragment.
                setFragment(previousFragment, null);
                setHomeAsUpIndicator(true);
            } else {
                // Otherwise the home screen for the count is rebuilt. Example: one adapter but no
                // adapter user ends up here, and nothing changes, because neither branch sets
                // firstFragment.
                BaseFragment firstFragment = null;
                String fragmentName = null;
                if (counterAdapter == 0) {
                    firstFragment = new AddNew3GAdapter();
                    fragmentName = FragmentTags.ADD_NEW_3G_ADAPTER;
                } else if (counterAdapter > 1) {
                    firstFragment = new MainScreenFragment();
                    fragmentName = FragmentTags.MAIN_SCREEN;
                }
                if (firstFragment != null) {
                    setFragment(firstFragment, fragmentName);
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The keyboard is hidden for any action bar item, before the home check.
        if (MainActivity.currentFragment != null && MainActivity.currentFragment.getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(MainActivity.currentFragment.getView().getWindowToken(), 0);
        }

        // The home button acts as the hamburger, so it opens the drawer.
        if (menuItem.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        // Only checks the item and closes the drawer; the screen changes come from mDrawerListView
        // clicks.
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    menuItem.setChecked(true);
                    mDrawerLayout.closeDrawers();
                    return true;
                });
    }

    /**
     * Called from onCreate and from the menu-visibility receiver; the boolean decides whether the
     * adapter-only items appear.
     */
    private void setupMenu(boolean isAdapterAdded) {
        menuHeaderText.setText(getResources().getString(R.string.menuTitle));
        setMenuItemAdapter(getMenuItemAdapter(isAdapterAdded));
    }

    private void setMenuItemAdapter(MenuItemAdapter menuItemAdapter) {
        menuAdapter = menuItemAdapter;
        mDrawerListView.setAdapter(menuAdapter);
        // The tapped position is mapped back to its MenuElement id through the adapter, so
        // positions follow the list order built in getMenuItemAdapter.
        mDrawerListView.setOnItemClickListener((parent, view, position, id) -> {
            MenuElement.MenuItemIds selectedItemId = menuAdapter.getItem(position).getMenuItemId();
            mDrawerLayout.closeDrawers();
            onMenuItemSelected(selectedItemId);
        });
    }


    /**
     * The order is main screen, add adapter, device settings, app settings, help, contact. Without
     * adapters, main screen and device settings are left out, giving four items instead of six.
     */
    private MenuItemAdapter getMenuItemAdapter(boolean isAdapterAdded) {
        List<MenuElement> menuElements = new ArrayList<>();
        if (isAdapterAdded)
            menuElements.add(new MenuElement(MenuElement.MenuItemIds.MENU_MAINSCREEN, getString(R.string.mainScreenTitle),
                    getResources().getDrawable(R.drawable.icon_home), getResources().getDrawable(R.drawable.icon_home_selected)));
        menuElements.add(new MenuElement(MenuElement.MenuItemIds.MENU_ADD_3GADAPTER, getString(R.string.addNew3GAdapterTitle),
                getResources().getDrawable(R.drawable.icon_add_adapter), getResources().getDrawable(R.drawable.icon_add_adapter_selected)));
        if (isAdapterAdded)
            menuElements.add(new MenuElement(MenuElement.MenuItemIds.MENU_DEVICE_SETTINGS, getString(R.string.settingsTitle),
                    getResources().getDrawable(R.drawable.icon_settings), getResources().getDrawable(R.drawable.icon_settings_selected)));

        menuElements.add(new MenuElement(MenuElement.MenuItemIds.MENU_APPSETTINGS, getString(R.string.appSettingsTitle),
                getResources().getDrawable(R.drawable.icon_general_settings), getResources().getDrawable(R.drawable.icon_general_settings_selected)));
        menuElements.add(new MenuElement(MenuElement.MenuItemIds.MENU_HELPER, getString(R.string.helperTitle),
                getResources().getDrawable(R.drawable.icon_help), getResources().getDrawable(R.drawable.icon_help_selected)));
        menuElements.add(new MenuElement(MenuElement.MenuItemIds.MENU_CONTACT, getString(R.string.contactTitle),
                getResources().getDrawable(R.drawable.icon_contact), getResources().getDrawable(R.drawable.icon_contact_selected)));


        return new MenuItemAdapter(this, R.layout.navigation_menu_item, menuElements);

    }


    public void onMenuItemSelected(MenuElement.MenuItemIds itemId) {
        BaseFragment targetFragment = null;
        // These two flags are set even when itemId is null and nothing is shown.
        AdapterDetailsFragment.isCancelObservarTask = true;
        Adapter3GService.getInstance().isNeedSetListViewHeight = true;
        String fragmentName = null;
        if (itemId == null)
            return;

        switch (itemId) {
            // The home item resolves by adapter count: 0 opens add adapter, 1 opens the details of
            // the first adapter, and 2 or more open the main screen list.
            case MENU_MAINSCREEN:
                int counterAdapter = RealmDatabaseOperations.getInstance().getAdaptersSize();
                Log.e("counterAdapter", " " + counterAdapter);
                if (counterAdapter == 0) {
                    targetFragment = new AddNew3GAdapter();
                    fragmentName = FragmentTags.ADD_NEW_3G_ADAPTER;
                } else if (counterAdapter == 1) {
                    targetFragment = AdapterDetailsFragment.newInstance(RealmDatabaseOperations.getInstance().getFirstAdapter().getAdapterId());
                    fragmentName = FragmentTags.ADAPTER_DETAILS;

                } else {
                    targetFragment = new MainScreenFragment();
                    fragmentName = FragmentTags.MAIN_SCREEN;
                }
                break;
            case MENU_ADD_3GADAPTER:
                targetFragment = new AddNew3GAdapter();
                fragmentName = FragmentTags.ADD_NEW_3G_ADAPTER;

                break;
            case MENU_DEVICE_SETTINGS:
                targetFragment = new SettingsFragment();
                fragmentName = FragmentTags.SETTING;

                break;
            case MENU_APPSETTINGS:
                // API 23 and above gets AppSettingsFragment and older devices get the other
                // variant; both use one tag.
                targetFragment = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? new AppSettingsFragment() : new AppSettingsFragmentForLowerAPI();
                fragmentName = FragmentTags.APP_SETTING;
                break;
            case MENU_HELPER:
                targetFragment = new HelperFragment();
                fragmentName = FragmentTags.HELPER;

                break;
            case MENU_CONTACT:
                targetFragment = new ContactFragment();
                fragmentName = FragmentTags.CONTACT;

                break;
        }


        // Replaces when there is no current fragment, when the current one has no tag, or when its
        // tag differs from the target name. Example: with current tag MAIN_SCREEN and 3 adapters,
        // choosing the main screen does not replace; with 1 adapter the target tag is
        // ADAPTER_DETAILS, so it does.
        boolean noCurrentFragment = currentFragment == null ? true : false;
        boolean shouldReplaceBasedOnTag = noCurrentFragment == true ? true : currentFragment.getTag() == null ? true : false;
        boolean shouldReplaceBasedOnName = noCurrentFragment == true ? false : currentFragment.getTag() == null ? false : !currentFragment.getTag().equals(fragmentName);

        if (targetFragment != null && (shouldReplaceBasedOnTag || shouldReplaceBasedOnName)) {
            setFragment(targetFragment, fragmentName);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.w("MainActivity", "onResume");

        // Each check can start the lock screen on its own: the first-time flag, or a text password
        // when LockService reports that locking is due.
        if (shouldCheckLock) {
            if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false)) {
                startLockScreenActivity();
            }

            if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "USE_TEXT_PASSWORD", false)) {
                if (LockService.needToLock(getApplicationContext())) {
                    startLockScreenActivity();
                }
            }
        }
        // Registered anew on each resume and kept while paused, as a tapped notification's intent
        // arrives before onResume; the earlier registration is dropped first, so each broadcast is
        // handled once. Released in onDestroy.
        unregisterReceivers();
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(changeMenuElementsMessageReceiver,
                        new IntentFilter(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString()));
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(refreshNotificationCounterMessageReceiver, new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(refreshNotificationElementsMessageReceiver, new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_ELEMENTS_KEY.toString()));

    }

    /**
     * LocalBroadcastManager ignores receivers that are not registered, which lets onResume call
     * this before registering again.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(changeMenuElementsMessageReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshNotificationElementsMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * API 23 and above uses LockScreenActivity, older versions use LockScreenForLowerApiActivity;
     * both get FROM_MAINACTIVITY and open without animation.
     */
    private void startLockScreenActivity() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("FROM_MAINACTIVITY", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LockScreenForLowerApiActivity.class);
            intent.putExtra("FROM_MAINACTIVITY", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the drawer. A missing extra counts as false, which hides the adapter-only items.
     */
    private BroadcastReceiver changeMenuElementsMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean shouldChangeMenuElements =
                    intent.getBooleanExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), false);
            setupMenu(shouldChangeMenuElements);
        }
    };
    /**
     * Fed by getDatasFromPush. Shows the dialog for the pushed index unless the previous one was
     * shown less than 2 actTime units earlier. Example: previousActTime 100 and next 101 give a
     * gap of 1, so it is skipped; next 102 shows the dialog and sets previousActTime to 102.
     */
    private BroadcastReceiver refreshNotificationElementsMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index =
                    intent.getIntExtra(Message.PASS_REFRESH_NOTIFICATION_ELEMENTS_KEY.toString(), 0);

            nextActTime = GeneralMethods.getInstance().actTime();


            if (nextActTime - previousActTime > 1) {
                previousActTime = GeneralMethods.getInstance().actTime();

                if (!isFinishing())
                    new Thread() {
                        @Override
                        public void run() {
                            MainActivity.this.runOnUiThread(() -> {
                                showConfirmDialog(index);
                            });

                        }
                    }.start();
            }
        }
    };

    /**
     * Updates the badge and, outside the debounce window, shows the dialog only while this app is
     * in the foreground. A broadcast without the elements extra uses index 0. The system
     * notification with the same index as its id is cancelled in the same step.
     */
    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!isAppInBackground()) {
                    tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
                    int index =
                            intent.getIntExtra(Message.PASS_REFRESH_NOTIFICATION_ELEMENTS_KEY.toString(), 0);

                    nextActTime = GeneralMethods.getInstance().actTime();


                    if (nextActTime - previousActTime > 1) {
                        previousActTime = GeneralMethods.getInstance().actTime();

                        if (!isFinishing())
                            new Thread() {
                                @Override
                                public void run() {
                                    MainActivity.this.runOnUiThread(() -> {
                                        showConfirmDialog(index);
                                    });

                                }
                            }.start();

                        NotificationManager nM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (nM != null)
                            nM.cancel(index);

                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


    };

    @Override
    protected void onNewIntent(Intent intent) {
        // A push that reaches the running activity goes through getDatasFromPush rather than the
        // launch-intent path in onCreate, so the PREVIOUS_NOTIFICATION_INDEX check does not apply.
        super.onNewIntent(intent);
        getDatasFromPush(intent.getExtras());
    }

    /**
     * Looks for index in the bundle's text form, pulls a number out of that text with
     * getNumberFromString, and broadcasts it to refreshNotificationElementsMessageReceiver. A null
     * bundle or one without index sends nothing.
     */
    void getDatasFromPush(Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (bundle.toString().contains("index")) {
                int index = GeneralMethods.getInstance().getNumberFromString(bundle.toString());
                Intent intent = new Intent(Message.PASS_REFRESH_NOTIFICATION_ELEMENTS_KEY.toString());
                intent.putExtra(Message.PASS_REFRESH_NOTIFICATION_ELEMENTS_KEY.toString(), index);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    public static void shouldShowLockScreen(boolean shouldCheck) {
        shouldCheckLock = shouldCheck;
    }

    /**
     * Returns true when the top task's app label differs from this app's app_name string; the
     * label is found by looking up the top activity's package. Throws NameNotFoundException when
     * that package can't be found, and the counter receiver catches it and skips its update.
     */
    public boolean isAppInBackground() throws PackageManager.NameNotFoundException {

        ActivityManager.RunningTaskInfo foregroundTaskInfo;

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        foregroundTaskInfo = am.getRunningTasks(1).get(0);

        String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();

        PackageManager pm = getPackageManager();
        PackageInfo foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
        String foregroundTaskAppName = foregroundAppPackageInfo.applicationInfo.loadLabel(pm).toString();

        return !foregroundTaskAppName.equals(getApplicationContext().getResources().getString(R.string.app_name));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause stores the current time as LAST_OPENED_TIME, which onCreate logs on the next
        // start.
        SharedPreferencesManager.setStringPreference(getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());
        Log.e("saved timestamp", " " + GeneralMethods.getInstance().getCurrentTimestampAsString());

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // A stored non-empty language wraps the base context through MyContextWrapper; a null or
        // empty value passes newBase on unchanged.
        String selLang = Settings.getLanguage(newBase);
        if (selLang != null && !selLang.equals("")) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, selLang));

        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Yes ends the whole process with System.exit(0) rather than finishing the activity; No only
     * dismisses the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog
                .setTitle(getResources().getString(R.string.exit_dialog_title))
                .setMessage(getResources().getString(R.string.exit_dialog_message))
                .setPositiveButton(getResources().getString(R.string.exit_dialog_btn_yes), (dialog1, id) -> System.exit(0))
                .setNegativeButton(getResources().getString(R.string.exit_dialog_btn_no), (dialog1, id) -> dialog1.dismiss())
                .show();
    }


}
