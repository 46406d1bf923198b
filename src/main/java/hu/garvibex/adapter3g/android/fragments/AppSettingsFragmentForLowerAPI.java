/*
 * Runs the settings screen for the app language, the text password, the password reminder and the
 * fingerprint option, and shows a notification counter in the host's action bar. onCreateView
 * inflates the layout, lets ButterKnife fill languageSpinner, then wires the switches and the
 * spinner. Each choice is written straight to SharedPreferencesManager keys such as
 * USE_TEXT_PASSWORD and PASSWORD_REMINDER, and the same keys decide which rows are visible. One
 * dialog, chosen by two flags, sets a password, removes it or stores the reminder. Picking a
 * different language rewrites the resource configuration, saves it, broadcasts menu visibility and
 * replaces this fragment with a new instance so its texts reload.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Order;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.LockScreenActivity;
import hu.garvibex.adapter3g.android.activities.LockScreenForLowerApiActivity;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.activities.NotificationListActivity;
import hu.garvibex.adapter3g.android.adapters.SpinnerAdapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.helpers.ItemData;
import hu.garvibex.adapter3g.android.services.FingerprinterService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import hu.garvibex.adapter3g.android.utils.LanguageCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppSettingsFragmentForLowerAPI extends BaseFragment implements Validator.ValidationListener, SeekBar.OnSeekBarChangeListener {

    private Switch switchFingerPrintSensor;
    private FingerprintManager.AuthenticationCallback authenticationCallback;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private Activity mActivity;

    private LinearLayout llPasswordFingerprinterrContainer;

    private Context context;

    /**
     * Filled by AppSettingsFragmentForLowerAPI$$ViewBinder during ButterKnife.bind, so it is null
     * until onCreateView has bound the view.
     */
    @Order(2)
    protected Spinner languageSpinner;

    private String _language_code = "";
    private int _lang_position = 0;

    /**
     * The four spinner items. setLanguage finds positions by these same instances, so the list
     * built in onCreateView and those lookups must share them.
     */
    ItemData dataHu;
    ItemData dataEn;
    ItemData dataCz;
    ItemData dataDe;
    /**
     * Read only by onProgressChanged, which shows it in a toast.
     */
    public int valueMbSize = 50;

    private LinearLayout llPasswordReminderContainer;
    private TextView tvPasswordReminderDetailsText;
    private Switch setPasswordReminder;
    private Switch setPassword;
    private RelativeLayout rlPwSwitchContainer;
    private NotificationsDatabase notificationsDatabase;
    /**
     * Taken from the action bar's custom view in onAttach, then updated by onActivityResult and by
     * the broadcast receiver.
     */
    private TextView tvNotificationCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GeneralMethods.getInstance().setLanguage(getContext());
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_appsettings, null);
        // Must run before languageSpinner is used below, because it is what fills that field from
        // the inflated view.
        ButterKnife.bind(this, view);

        System.out.println("ON CREATE VIEW");

        // When getContext() is null the field keeps its earlier value. The preference calls and
        // dialogs below use this field.
        if (getContext() != null)
            context = getContext();


        notificationsDatabase = new NotificationsDatabase(context);
        llPasswordReminderContainer = view.findViewById(R.id.llSetPasswordReminder);
        llPasswordFingerprinterrContainer = view.findViewById(R.id.llSetFingerprint);
        // The reminder row appears only once a text password is stored under USE_TEXT_PASSWORD.
        // The fingerprint row also needs the FingerprinterService check to pass.
        llPasswordReminderContainer.setVisibility(hasSettedUpPassword() ? View.VISIBLE : View.GONE);

        llPasswordFingerprinterrContainer.setVisibility(hasSettedUpPassword() && FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne(getContext()) ? View.VISIBLE : View.GONE);
        setPassword = view.findViewById(R.id.switchPw);
        rlPwSwitchContainer = view.findViewById(R.id.passwordSwitchContainer);
        switchFingerPrintSensor = view.findViewById(R.id.switchPWFingerPrint);

        setPassword.setChecked(SharedPreferencesManager.getBooleanPreference(getContext(), "USE_TEXT_PASSWORD", false));
        // The switch only shows state. Taps go to its container below, and the switch is changed
        // only after a successful OK in the dialog.
        setPassword.setClickable(false);
        switchFingerPrintSensor.setChecked(SharedPreferencesManager.getBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", false));

        tvPasswordReminderDetailsText = view.findViewById(R.id.tvSetPasswordReminder);
        tvPasswordReminderDetailsText.setText(setPasswordReminderText());
        // Unchecked means no password yet, so the dialog asks for a new one plus confirmation.
        // Checked means the dialog asks for the current password in order to remove it.
        rlPwSwitchContainer.setOnClickListener((e) -> {


            if (!setPassword.isChecked()) {

                showPasswordSettingDialog(false, false);

            } else {

                showPasswordSettingDialog(true, false);
            }

        });

        setPasswordReminder = view.findViewById(R.id.switchPWReminder);
        // Checked only when a password exists and the reminder flag is on. This runs before the
        // listener is attached, so restoring the state does not open the reminder dialog.
        setPasswordReminder.setChecked(hasSettedUpPassword() && SharedPreferencesManager.getBooleanPreference(context, "USE_PASSWORD_REMINDER", false) ? true : false);

        // Turning the switch on opens the reminder-only dialog, which writes the preference on OK.
        // Turning it off clears both reminder keys at once and refreshes the hint text.
        setPasswordReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showPasswordSettingDialog(false, true);

            } else {

                SharedPreferencesManager.setBooleanPreference(context, "USE_PASSWORD_REMINDER", false);
                SharedPreferencesManager.setStringPreference(context, "PASSWORD_REMINDER", "");
                tvPasswordReminderDetailsText.setText(setPasswordReminderText());
            }
        });


        // Stores the switch state directly under PASSWORD_FINGERPRINT with no further check. The
        // initial setChecked above runs before this listener exists, so it writes nothing.
        switchFingerPrintSensor.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {

                SharedPreferencesManager.setBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", true);

            } else {

                SharedPreferencesManager.setBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", false);
            }


        });

        dataHu = new ItemData(getString(R.string.settings_lang_hu), R.drawable.hungarian);
        dataEn = new ItemData(getString(R.string.settings_lang_en), R.drawable.english);
        dataCz = new ItemData(getString(R.string.settings_lang_cz), R.drawable.czech);
        dataDe = new ItemData(getString(R.string.settings_lang_de), R.drawable.german);

        // Spinner Drop down elements
        ArrayList<ItemData> spinnerAdapterList = new ArrayList<>();

        // This order fixes the spinner positions 0 to 3. It must match the switch in
        // onItemSelected and the lookups in setLanguage.
        spinnerAdapterList.add(dataHu);
        spinnerAdapterList.add(dataEn);
        spinnerAdapterList.add(dataCz);
        spinnerAdapterList.add(dataDe);

        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(),
                R.layout.spinner_layout, R.id.txt, spinnerAdapterList);
        languageSpinner.setAdapter(spinnerAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                _lang_position = position;

                // The position maps to a code in list order. Any other position keeps the previous
                // _language_code.
                switch (position) {
                    case 0:
                        _language_code = LanguageCodes.HU;
                        break;
                    case 1:
                        _language_code = LanguageCodes.EN;
                        break;
                    case 2:
                        _language_code = LanguageCodes.CS;
                        break;
                    case 3:
                        _language_code = LanguageCodes.DE;
                        break;
                }


                // Runs on every selection, including the one made by setLanguage.
                // SettingsSaveExecute does nothing once the codes match, so the new fragment's own
                // reselection does not replace it again.
                SettingsSaveExecute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Called after the listener is set, so selecting the stored language also passes through
        // SettingsSaveExecute.
        setLanguage(spinnerAdapter);


        return view;
    }

    /**
     * Builds the hint text and sets no state. With USE_PASSWORD_REMINDER on it returns the hint
     * label, ": " and the stored reminder; otherwise it returns the generic explanation text.
     */
    private String setPasswordReminderText() {
        if (SharedPreferencesManager.getBooleanPreference(context, "USE_PASSWORD_REMINDER", false))
            return getString(R.string.txt_pw_reminder_hint) + ": " + SharedPreferencesManager.getStringPreference(context, "PASSWORD_REMINDER");
        else
            return getString(R.string.txt_a_message_can_be_added_here_which_appears_after_5_failed_authentication_attemps);


    }

    private boolean hasSettedUpPassword() {

        return SharedPreferencesManager.getBooleanPreference(context, "USE_TEXT_PASSWORD", false);
    }

    // Depending on the flags the dialog sets a new password, removes the current one, or stores a reminder message.
    private void showPasswordSettingDialog(boolean disablePWfield, boolean showOnlyReminder) {

        // The flags select the mode. (false,false) comes from the password row when no password
        // exists, (true,false) comes from it when one does, and (false,true) comes from the
        // reminder switch.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_password_setting_layout);
        EditText etPassword = dialog.findViewById(R.id.etPassword);
        EditText etPasswordConfirm = dialog.findViewById(R.id.etPasswordConfirm);
        TextView pwDialogTitle = dialog.findViewById(R.id.pwDialogTitle);
        TextView pwDialogText = dialog.findViewById(R.id.pwDialogText);
        RelativeLayout dialogBtnOk = dialog.findViewById(R.id.dialogBtnOk);
        RelativeLayout dialogBtnCancle = dialog.findViewById(R.id.dialogBtnCancle);


        // Removal needs only one field, because the typed text is compared with the stored
        // TEXT_PASSWORD.
        if (disablePWfield) {
            etPasswordConfirm.setVisibility(View.GONE);
        }

        // Reuses the password layout: the first field becomes the reminder input and the confirm
        // field is hidden.
        if (showOnlyReminder) {

            etPasswordConfirm.setVisibility(View.GONE);
            pwDialogTitle.setText(context.getText(R.string.txt_password_reminder));
            pwDialogText.setText(context.getText(R.string.txt_a_message_can_be_added_here_which_appears_after_5_failed_authentication_attemps));
            etPassword.setHint(context.getText(R.string.txt_pw_reminder_hint));

            tvPasswordReminderDetailsText.setText(setPasswordReminderText());
        }


        // If no text password exists at cancel time, the reminder switch is reset, and unchecking
        // it fires its listener, which clears the reminder keys. With a password set, cancel
        // leaves every switch unchanged.
        dialogBtnCancle.setOnClickListener((rl) -> {
            if (!SharedPreferencesManager.getBooleanPreference(getContext(), "USE_TEXT_PASSWORD", false)) {
                tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                setPasswordReminder.setChecked(false);
            }
            dialog.dismiss();
        });

        dialogBtnOk.setOnClickListener((rl) -> {

            // Reminder mode: an empty entry is ignored and the dialog stays open. setChecked(true)
            // hits a switch the user already turned on, so no change event fires and the dialog is
            // not reopened.
            if (!disablePWfield && showOnlyReminder) {

                if (etPassword.getText().toString().equals(""))
                    return;

                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                SharedPreferencesManager.setBooleanPreference(context, "USE_PASSWORD_REMINDER", true);
                SharedPreferencesManager.setStringPreference(context, "PASSWORD_REMINDER", etPassword.getText().toString());
                setPasswordReminder.setChecked(true);
                tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                dialog.dismiss();


            } else if (!disablePWfield) {


                // New-password mode: both fields must be non-empty and equal. For example, "abc"
                // and "abd" show the mismatch toast and keep the dialog open.
                if (etPassword.getText().toString().equals("") || etPasswordConfirm.getText().toString().equals("")) {

                    Toast.makeText(getContext(), context.getText(R.string.txt_empty_fields), Toast.LENGTH_SHORT).show();


                } else {

                    if (etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {

                        // Only the reminder row is revealed here. The fingerprint row's visibility
                        // is decided in onCreateView.
                        SharedPreferencesManager.setBooleanPreference(context, "USE_TEXT_PASSWORD", true);
                        SharedPreferencesManager.setStringPreference(context, "TEXT_PASSWORD", etPassword.getText().toString());
                        llPasswordReminderContainer.setVisibility(View.VISIBLE);
                        setPassword.setChecked(true);
                        tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                        dialog.dismiss();


                    } else {

                        Toast.makeText(getContext(), context.getText(R.string.txt_wrong_confirm_password), Toast.LENGTH_SHORT).show();
                    }


                }

            } else if (disablePWfield) {
                if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(getContext(), context.getText(R.string.txt_empty_fields), Toast.LENGTH_SHORT).show();


                } else {


                    // Removal mode: the entry must equal the stored TEXT_PASSWORD. On a match
                    // every password-related key, including SHOULD_ASK_PASSWORD_FIRST_TIME, is
                    // reset and both dependent rows are hidden.
                    if (etPassword.getText().toString().equals(SharedPreferencesManager.getStringPreference(context, "TEXT_PASSWORD"))) {


                        SharedPreferencesManager.setBooleanPreference(context, "USE_TEXT_PASSWORD", false);
                        SharedPreferencesManager.setStringPreference(context, "TEXT_PASSWORD", "");
                        SharedPreferencesManager.setBooleanPreference(context, "USE_PASSWORD_REMINDER", false);
                        SharedPreferencesManager.setStringPreference(context, "PASSWORD_REMINDER", "");
                        SharedPreferencesManager.setBooleanPreference(context, "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                        llPasswordReminderContainer.setVisibility(View.GONE);
                        llPasswordFingerprinterrContainer.setVisibility(View.GONE);
                        // If the reminder switch was on, this fires its listener, which writes the
                        // same cleared reminder keys a second time.
                        setPasswordReminder.setChecked(false);
                        tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                        setPassword.setChecked(false);
                        dialog.dismiss();


                    } else {

                        Toast.makeText(getContext(), context.getText(R.string.txt_wrong_password), Toast.LENGTH_SHORT).show();

                    }


                }
            }
        });
        dialog.show();
    }


    /**
     * Selects the spinner row for the stored language code. An empty code leaves the spinner
     * alone, and a code matching none of the four leaves position at 0, the first item.
     * setSelection then fires onItemSelected.
     */
    public void setLanguage(SpinnerAdapter spinnerAdapter) {

        int position = 0;
        String languageCode = Settings.getLanguage(getContext());

        if (!languageCode.equals("")) {

            if (languageCode.equals(LanguageCodes.HU))
                position = spinnerAdapter.getPosition(dataHu);
            if (languageCode.equals(LanguageCodes.EN))
                position = spinnerAdapter.getPosition(dataEn);
            if (languageCode.equals(LanguageCodes.CS))
                position = spinnerAdapter.getPosition(dataCz);
            if (languageCode.equals(LanguageCodes.DE))
                position = spinnerAdapter.getPosition(dataDe);


            languageSpinner.setSelection(position, true);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // Picks the lock-screen activity class by API level: LockScreenActivity from Android M up,
        // the lower-API variant below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActivity = new LockScreenActivity();
        else
            mActivity = new LockScreenForLowerApiActivity();


        // The host must be a MainActivity whose action bar has a custom view holding closeBtn and
        // headerTextViewForAction. Another host throws ClassCastException, and a missing custom
        // view throws NullPointerException.
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();

        ImageView closeBtnIcon = actionBar.getCustomView().findViewById(R.id.closeBtn);
        // The close button is reused as the entry point to the notification list.
        closeBtnIcon.setImageResource(R.drawable.tcc_icn_notifications);


        tvNotificationCounter = actionBar.getCustomView().findViewById(R.id.headerTextViewForAction);

        closeBtnIcon.setVisibility(View.VISIBLE);
        tvNotificationCounter.setVisibility(View.VISIBLE);


        closeBtnIcon.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), NotificationListActivity.class);
            intent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), false);
            // Request code 2 is matched in onActivityResult. The extra is set to false under
            // PASS_IS_FROM_ADAPTER_DETAILS_KEY.
            startActivityForResult(intent, 2);

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, a cancel included, refreshes the counter from notificationsDatabase.
        if (requestCode == 2) {

            int noticationCount = notificationsDatabase.getNewNotificationItemsCount();
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
            Log.e("NotificvationCount: ", " " + noticationCount);


        }
    }


    /**
     * Acts only when _language_code does not already contain the stored code, compared in lower
     * case, so choosing the stored language again changes nothing.
     */
    public void SettingsSaveExecute() {

        String lang = Settings.getLanguage(context);

        if (!_language_code.toLowerCase().contains(lang.toLowerCase())) {
            final Resources resources = context.getResources();
            final DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            final Locale locale = new Locale(_language_code);
            // From API 17 the locale goes through setLocale, and the context field is replaced by
            // a configuration context, so later uses of context here see the new locale. Older
            // versions set only the public locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                context = context.createConfigurationContext(config);
            } else {
                config.locale = locale;
            }

            // The code is saved twice: under APP_LANGUAGE here and through Settings.setLanguage
            // below.
            SharedPreferencesManager.setStringPreference(getContext(), "APP_LANGUAGE", _language_code);

            // updateConfiguration changes the shared Resources object, so string lookups through
            // it use the new locale.
            resources.updateConfiguration(config, dm);
            Settings.setLanguage(context, _language_code);
            Log.e("Selected language: ", " " + _language_code);


            // Tells listeners whether menu items should be visible. The flag is true when Realm
            // holds at least one adapter, checked after setDefaultConfiguration is applied with
            // the current context.
            Intent intent = new Intent(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString());

            RealmDatabaseOperations.getInstance().setDefaultConfiguration(context);

            if (RealmDatabaseOperations.getInstance().getAdaptersSize() > 0) {
                intent.putExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), true);
            } else {
                intent.putExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), false);
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


            // Replaces this fragment with a new instance under APP_SETTING so its layout is
            // inflated again in the new language. The transaction is added to the back stack, and
            // it is skipped when the fragment has no activity.
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                AppSettingsFragmentForLowerAPI appSettingsFragment = new AppSettingsFragmentForLowerAPI();

                // Registers the new instance with MainActivity before the transaction commits.
                MainActivity.setCurrentFragment(appSettingsFragment);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.mainContainer, appSettingsFragment, FragmentTags.APP_SETTING);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }


        }


    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Shows valueMbSize as a short toast on each change; the progress argument is not read.
        Toast.makeText(context, String.valueOf(valueMbSize), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getString(R.string.appSettingsTitle));
        showHamburgerMenu(true);

        System.out.println("ON RESUME");

        // Registered here and removed in onPause, so counter broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(refreshNotificationCounterMessageReceiver,
                        new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
    }

    /**
     * Created with the fragment, so onResume and onPause register and unregister the same
     * instance. It writes the intent's count as plain text, 0 when the extra is absent, without
     * the GeneralMethods formatting used in onActivityResult.
     */
    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int counter = intent.getIntExtra(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString(), 0);
            tvNotificationCounter.setText(counter + "");
        }
    };
}
