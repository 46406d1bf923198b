/*
 * Builds the app settings screen: a language spinner and switches that turn a text password, a
 * password reminder message and fingerprint use on or off, each kept as a shared preference.
 * Tapping the password row opens either a biometric prompt or a password dialog, and both paths
 * write the same preference keys and then update the switches and row visibility. Picking a
 * language stores the new code, broadcasts whether menu elements should be visible, then detaches
 * and reattaches the fragment so the screen is rebuilt. The action bar's notification icon opens
 * the notification list, and the counter beside it is refreshed when that list returns and
 * whenever the refresh broadcast arrives while the fragment is resumed.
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
import androidx.biometric.BiometricPrompt;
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
import hu.garvibex.adapter3g.android.managers.BiometricPromptDialogManager;
import hu.garvibex.adapter3g.android.services.FingerprinterService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.LanguageCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as both a Saripaar validation listener and a seek bar listener. Both validation
 * callbacks are empty, and the only seek bar callback with a body shows a toast.
 */
public class AppSettingsFragment extends BaseFragment implements Validator.ValidationListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled by ButterKnife.bind in onCreateView through the generated ViewBinder, and cleared
     * again by its unbind.
     */
    @Order(2)
    protected Spinner languageSpinner;

    /**
     * Kept as fields so that setLanguage can pass these same instances to the adapter's
     * getPosition.
     */
    ItemData dataHu;
    ItemData dataEn;
    ItemData dataCz;
    ItemData dataDe;

    private Context context;

    /**
     * Holds the code chosen in onItemSelected; SettingsSaveExecute compares it with the stored
     * language.
     */
    private String _language_code = "";
    private int _lang_position = 0;

    /**
     * Only read by onProgressChanged; no code in this class changes it.
     */
    public int valueMbSize = 50;

    private RelativeLayout rlPwSwitchContainer;
    /**
     * These static views are reassigned on every onCreateView and are read through the static
     * getters, so they point at the views of the most recently created layout.
     */
    public static Switch setPassword;
    private Switch switchFingerPrintSensor;
    public static Switch setPasswordReminder;
    public static LinearLayout llPasswordReminderContainer;
    public static LinearLayout llPasswordFingerprinterrContainer;
    private TextView tvPasswordReminderDetailsText;
    private TextView tvNotificationCounter;

    private Activity mActivity;

    private FingerprintManager.AuthenticationCallback authenticationCallback;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    /**
     * Set on the second failed biometric read, so that the next showPasswordSettingDialog call
     * skips the biometric branch and shows the text dialog; it is reset on each tap of the
     * password row.
     */
    private boolean hasErrorFingerprinterTwoTimes = false;
    private int fingerprintCounter = 0;
    /**
     * Held as a field so that the callbacks can show the same prompt again or cancel it.
     */
    private BiometricPrompt biometricPrompt = null;

    private NotificationsDatabase notificationsDatabase;

    public static Switch getSetPassword() {
        return setPassword;
    }

    public static Switch getSetPasswordReminder() {
        return setPasswordReminder;
    }

    public static LinearLayout getLlPasswordReminderContainer() {
        return llPasswordReminderContainer;
    }

    public static LinearLayout getLlPasswordFingerprinterrContainer() {
        return llPasswordFingerprinterrContainer;
    }

    /**
     * Each switch is given its state from preferences before its listener is attached, so those
     * initial setChecked calls do not trigger the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_appsettings, null);

        ButterKnife.bind(this, fragmentView);

        // context is assigned only when the fragment currently has one; NotificationsDatabase and
        // the preference reads below use this field.
        if (getContext() != null) {
            context = getContext();
        }

        Log.i("tellcontrol", "isConfigurationRealm ==> AppSettingsFragment ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();
        notificationsDatabase = new NotificationsDatabase(context);

        llPasswordReminderContainer = fragmentView.findViewById(R.id.llSetPasswordReminder);
        llPasswordFingerprinterrContainer = fragmentView.findViewById(R.id.llSetFingerprint);
        // The reminder row is shown only while a password is set. The fingerprint row also
        // requires FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne to return true.
        llPasswordReminderContainer.setVisibility(hasSettedUpPassword() ? View.VISIBLE : View.GONE);
        llPasswordFingerprinterrContainer.setVisibility(hasSettedUpPassword() && FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne(getContext()) ? View.VISIBLE : View.GONE);
        setPassword = fragmentView.findViewById(R.id.switchPw);
        rlPwSwitchContainer = fragmentView.findViewById(R.id.passwordSwitchContainer);
        switchFingerPrintSensor = fragmentView.findViewById(R.id.switchPWFingerPrint);
        setPassword.setChecked(SharedPreferencesManager.getBooleanPreference(getContext(), "USE_TEXT_PASSWORD", false));
        // The switch itself ignores taps and the container's listener handles them instead, so the
        // checked state changes only after a dialog or prompt succeeds.
        setPassword.setClickable(false);
        switchFingerPrintSensor.setChecked(SharedPreferencesManager.getBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", false));
        tvPasswordReminderDetailsText = fragmentView.findViewById(R.id.tvSetPasswordReminder);
        tvPasswordReminderDetailsText.setText(setPasswordReminderText());

        // Clearing the failure state gives each tap a fresh biometric attempt. An unchecked switch
        // opens the set-password dialog; a checked one starts the disable path, which is either
        // the biometric prompt or the current-password dialog.
        rlPwSwitchContainer.setOnClickListener(v -> {

            hasErrorFingerprinterTwoTimes = false;
            fingerprintCounter = 0;
            if (!setPassword.isChecked()) {
                showPasswordSettingDialog(false, false);
            } else {
                showPasswordSettingDialog(true, false);
            }
        });

        setPasswordReminder = fragmentView.findViewById(R.id.switchPWReminder);
        // Shown as on only when both flags are true. For example, a stored reminder flag with no
        // password shows the switch as off.
        setPasswordReminder.setChecked(hasSettedUpPassword() && SharedPreferencesManager.getBooleanPreference(context, "USE_PASSWORD_REMINDER", false) ? true : false);
        // Turning the switch on opens the reminder dialog, which stores the message. Turning it
        // off clears both the flag and the message immediately.
        setPasswordReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                showPasswordSettingDialog(false, true);
            } else {
                SharedPreferencesManager.setBooleanPreference(context, "USE_PASSWORD_REMINDER", false);
                SharedPreferencesManager.setStringPreference(context, "PASSWORD_REMINDER", "");
                tvPasswordReminderDetailsText.setText(setPasswordReminderText());
            }
        });
        // Writes the state straight to PASSWORD_FINGERPRINT, which showPasswordSettingDialog reads
        // when choosing the biometric path.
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
        // The order of these adds fixes positions 0 to 3, which onItemSelected maps to HU, EN, CS
        // and DE; reordering the list needs a matching change in that switch.
        final ArrayList<ItemData> list = new ArrayList<>();
        list.add(dataHu);
        list.add(dataEn);
        list.add(dataCz);
        list.add(dataDe);

        SpinnerAdapter s = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, R.id.txt, list);
        languageSpinner.setAdapter(s);

        // Runs for every selection, including the one made by setLanguage below.
        // SettingsSaveExecute acts only when the chosen code differs from the stored one, so the
        // rebuilt fragment does not trigger a second rebuild.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                _lang_position = i;
                // Example: index 2 sets LanguageCodes.CS. Any other index outside 0 to 3 keeps the
                // previous code.
                switch (_lang_position) {

                    case 0: {
                        _language_code = LanguageCodes.HU;
                        break;
                    }
                    case 1: {
                        _language_code = LanguageCodes.EN;
                        break;
                    }
                    case 2: {
                        _language_code = LanguageCodes.CS;
                        break;
                    }
                    case 3: {
                        _language_code = LanguageCodes.DE;
                        break;
                    }
                    default:
                        break;
                }

                //If language code changed then trigger the flow

                SettingsSaveExecute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs after the listener is attached, so selecting the stored language also goes through
        // onItemSelected.
        this.setLanguage(s);
        return fragmentView;
    }

    /**
     * Returns false when the USE_TEXT_PASSWORD key is absent.
     */
    private boolean hasSettedUpPassword() {
        return SharedPreferencesManager.getBooleanPreference(context, "USE_TEXT_PASSWORD", false) ? true : false;
    }

    /**
     * With the reminder on, returns the hint label followed by ": " and the stored message.
     * Otherwise it returns the explanatory text about adding a message.
     */
    private String setPasswordReminderText() {
        return SharedPreferencesManager.getBooleanPreference(context, "USE_PASSWORD_REMINDER", false) ? getString(R.string.txt_pw_reminder_hint) + ": " + SharedPreferencesManager.getStringPreference(context, "PASSWORD_REMINDER") : getString(R.string.txt_a_message_can_be_added_here_which_appears_after_5_failed_authentication_attemps);
    }

    /**
     * isEnable means a password is set and is being removed, and isPasswordReminderDialog selects
     * the reminder mode. The biometric branch is taken only when a password and fingerprint use
     * are both on, fewer than two failures have occurred and this is not the reminder mode. If
     * that check passes but the sensor check fails, no dialog is shown.
     */
    private void showPasswordSettingDialog(boolean isEnable, boolean isPasswordReminderDialog) {

        if ((SharedPreferencesManager.getBooleanPreference(getContext(), "USE_TEXT_PASSWORD", false) && SharedPreferencesManager.getBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", false)) && !hasErrorFingerprinterTwoTimes && !isPasswordReminderDialog) {

            if (FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne(getContext()) && SharedPreferencesManager.getBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", false)) {


                FingerprintAuthenticationDialogFragment.setContextActivity(getActivity());
                FingerprintAuthenticationDialogFragment.setIsFromAppSettingsForDisableUserPassword(true);
                Log.e("figerprinter s.succes: ", " " + FingerprintAuthenticationDialogFragment.isSuccessfullyAuth());

                // Success clears every password-related preference, a user cancel shows the prompt
                // again, and the second failed read cancels the prompt and falls back to the
                // current-password dialog.
                biometricPrompt = BiometricPromptDialogManager.getDialog(getActivity(), new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);

                            // Only a user cancel is handled, by showing the same prompt again on
                            // the UI thread; other error codes leave the prompt closed and change
                            // nothing.
                            if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {

                                getActivity().runOnUiThread(() -> {
                                    biometricPrompt.authenticate(BiometricPromptDialogManager.getPromptInfo(getContext()));
                                });

                            }
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);

                        // Runs on the UI thread because it changes views. It clears the same keys
                        // as the dialog's disable branch and hides both dependent rows.
                        getActivity().runOnUiThread( () -> {
                            SharedPreferencesManager.setBooleanPreference(AppSettingsFragment.this.getContext(), "USE_TEXT_PASSWORD", false);
                            SharedPreferencesManager.setStringPreference(AppSettingsFragment.this.getContext(), "TEXT_PASSWORD", "");
                            SharedPreferencesManager.setBooleanPreference(AppSettingsFragment.this.getContext(), "USE_PASSWORD_REMINDER", false);
                            SharedPreferencesManager.setStringPreference(AppSettingsFragment.this.getContext(), "PASSWORD_REMINDER", "");
                            SharedPreferencesManager.setBooleanPreference(AppSettingsFragment.this.getContext(), "PASSWORD_FINGERPRINT", false);
                            SharedPreferencesManager.setBooleanPreference(AppSettingsFragment.this.getContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                            AppSettingsFragment.getLlPasswordReminderContainer().setVisibility(View.GONE);
                            switchFingerPrintSensor.setChecked(false);
                            AppSettingsFragment.getLlPasswordFingerprinterrContainer().setVisibility(View.GONE);
                            AppSettingsFragment.getSetPassword().setChecked(false);
                            setPassword.setChecked(false);
                        });


                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();

                        // Example: the first failure sets the counter to 1 and leaves the prompt
                        // open. The second sets it to 2, cancels the prompt and opens the dialog
                        // in disable mode with hasErrorFingerprinterTwoTimes true, so that nested
                        // call goes to the text dialog.
                        fingerprintCounter++;

                        Log.e("error: ", " " + fingerprintCounter);

                        if (fingerprintCounter == 2) {

                            biometricPrompt.cancelAuthentication();
                            getActivity().runOnUiThread(() -> {
                                hasErrorFingerprinterTwoTimes = true;
                                showPasswordSettingDialog(true, false);
                            });

                        }
                    }
                });

                biometricPrompt.authenticate(BiometricPromptDialogManager.getPromptInfo(getContext()));

            }
        } else {

            //Open password setting dialog
            final Dialog dialog = new Dialog(context);
            // One layout serves three modes: setting a new password, entering the current password
            // to remove it, and entering the reminder message.
            dialog.setContentView(R.layout.dialog_password_setting_layout);

            final EditText passwordField = dialog.findViewById(R.id.etPassword);
            final EditText passwordConfirmField = dialog.findViewById(R.id.etPasswordConfirm);
            final TextView dialogTitle = dialog.findViewById(R.id.pwDialogTitle);
            final TextView dialogText = dialog.findViewById(R.id.pwDialogText);
            final RelativeLayout okBtn = dialog.findViewById(R.id.dialogBtnOk);
            final RelativeLayout cancelBtn = dialog.findViewById(R.id.dialogBtnCancle);

            if (isEnable) {
                //Disabling the password only asks for the current one
                passwordConfirmField.setVisibility(View.GONE);

            }

            // Reminder mode reuses the password field for the message, hides the confirmation
            // field and replaces the title, text and hint.
            if (isPasswordReminderDialog) {
                passwordConfirmField.setVisibility(View.GONE);
                dialogTitle.setText(context.getText(R.string.txt_password_reminder));
                dialogText.setText(context.getText(R.string.txt_a_message_can_be_added_here_which_appears_after_5_failed_authentication_attemps));
                passwordField.setHint(context.getText(R.string.txt_pw_reminder_hint));
                tvPasswordReminderDetailsText.setText(setPasswordReminderText());

            }

            // Turns the reminder switch back off only while no password is stored; with a password
            // set, the switch is left as it is.
            cancelBtn.setOnClickListener(view -> {

                if (!(SharedPreferencesManager.getBooleanPreference(getContext(), "USE_TEXT_PASSWORD", false))) {
                    setPasswordReminder.setChecked(false);
                    tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                }

                dialog.dismiss();
            });

            // The three branches match the modes in this order: saving the reminder, setting a new
            // password, and removing the password after checking the current one.
            okBtn.setOnClickListener(view -> {

                //Saving the password reminder message
                if (!isEnable && isPasswordReminderDialog) {

                    // An empty message leaves the dialog open and stores nothing, with no toast.
                    if (!passwordField.getText().toString().equals("")) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                        SharedPreferencesManager.setBooleanPreference(context, "USE_PASSWORD_REMINDER", true);
                        SharedPreferencesManager.setStringPreference(context, "PASSWORD_REMINDER", passwordField.getText().toString());
                        setPasswordReminder.setChecked(true);
                        tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                        dialog.dismiss();
                    }

                } else if (!isEnable) {

                    // Example: "abc" in both fields saves the password and sets
                    // SHOULD_ASK_PASSWORD_FIRST_TIME, while "abc" against "abd" shows the mismatch
                    // toast and keeps the dialog open.
                    if (passwordField.getText().toString().equals("") || passwordConfirmField.getText().toString().equals("")) {
                        Toast.makeText(getContext(), context.getText(R.string.txt_empty_fields), Toast.LENGTH_SHORT).show();
                    } else if (passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {

                        SharedPreferencesManager.setBooleanPreference(context, "USE_TEXT_PASSWORD", true);
                        SharedPreferencesManager.setStringPreference(context, "TEXT_PASSWORD", passwordField.getText().toString());
                        SharedPreferencesManager.setBooleanPreference(context, "SHOULD_ASK_PASSWORD_FIRST_TIME", true);
                        llPasswordReminderContainer.setVisibility(View.VISIBLE);
                        tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                        setPassword.setChecked(true);


                        // The fingerprint row is revealed only when the sensor check passes; the
                        // fingerprint switch keeps whatever state it had.
                        if (FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne(getContext())) {
                            if (FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne(getContext()))
                                llPasswordFingerprinterrContainer.setVisibility(View.VISIBLE);
                        }

                        dialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), context.getText(R.string.txt_wrong_confirm_password), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Compares with TEXT_PASSWORD exactly as stored. A match clears all password
                    // keys, including the reminder and fingerprint flags, and resets the biometric
                    // failure flag.
                    if (passwordField.getText().toString().equals("")) {
                        Toast.makeText(getContext(), context.getText(R.string.txt_empty_fields), Toast.LENGTH_SHORT).show();
                    } else if (passwordField.getText().toString().equals(SharedPreferencesManager.getStringPreference(context, "TEXT_PASSWORD"))) {
                        SharedPreferencesManager.setBooleanPreference(context, "USE_TEXT_PASSWORD", false);
                        SharedPreferencesManager.setStringPreference(context, "TEXT_PASSWORD", "");
                        SharedPreferencesManager.setBooleanPreference(context, "USE_PASSWORD_REMINDER", false);
                        SharedPreferencesManager.setStringPreference(context, "PASSWORD_REMINDER", "");
                        SharedPreferencesManager.setBooleanPreference(context, "PASSWORD_FINGERPRINT", false);
                        SharedPreferencesManager.setBooleanPreference(context, "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                        tvPasswordReminderDetailsText.setText(setPasswordReminderText());
                        llPasswordReminderContainer.setVisibility(View.GONE);
                        setPasswordReminder.setChecked(false);
                        llPasswordFingerprinterrContainer.setVisibility(View.GONE);
                        hasErrorFingerprinterTwoTimes = false;
                        switchFingerPrintSensor.setChecked(false);
                        setPassword.setChecked(false);

                        dialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), context.getText(R.string.txt_wrong_password), Toast.LENGTH_SHORT).show();
                    }

                }

            });


            dialog.show();
        }
    }

    /**
     * Returns early when no language is stored. A code matching none of the four checks leaves the
     * position at 0; otherwise the adapter supplies the position of the matching entry.
     */
    public void setLanguage(SpinnerAdapter s) {

        String selected_language = Settings.getLanguage(getContext());

        if (selected_language.equals("")) {
            return;
        }

        int position = 0;

        if (selected_language.equals(LanguageCodes.HU)) {
            position = s.getPosition(dataHu);
        }

        if (selected_language.equals(LanguageCodes.EN)) {
            position = s.getPosition(dataEn);
        }

        if (selected_language.equals(LanguageCodes.CS)) {
            position = s.getPosition(dataCz);
        }

        if (selected_language.equals(LanguageCodes.DE)) {
            position = s.getPosition(dataDe);
        }

        languageSpinner.setSelection(position, true);
    }

    @Override
    public void onValidationSucceeded() {

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

    }

    /**
     * Casts the host to MainActivity to reach its action bar; when there is no action bar, the
     * notification icon and counter are not set up.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            mActivity = new LockScreenActivity();

        } else {
            mActivity = new LockScreenForLowerApiActivity();
        }

        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        ImageView imageView = actionBar.getCustomView().findViewById(R.id.closeBtn);
        imageView.setImageResource(R.drawable.tcc_icn_notifications);
        tvNotificationCounter = actionBar.getCustomView().findViewById(R.id.headerTextViewForAction);
        imageView.setVisibility(View.VISIBLE);
        tvNotificationCounter.setVisibility(View.VISIBLE);

        // Request code 2 links this launch to the counter refresh in onActivityResult.
        imageView.setOnClickListener(v -> {


            Intent _notificationItemsIntent = new Intent(getContext(), NotificationListActivity.class);
            _notificationItemsIntent.putExtra(Message.PASS_IS_FROM_ADAPTER_DETAILS_KEY.toString(), false);
            _notificationItemsIntent.putExtra("from_main_shouldnt_show", true);
            startActivityForResult(_notificationItemsIntent, 2);

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes the new-notification count after the list closes, whatever the result code.
        if (requestCode == 2) {

            int notificationCount = notificationsDatabase.getNewNotificationItemsCount();
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
            Log.e("NotificvationCount: ", " " + notificationCount);
        }

    }

    /**
     * Does its work only when the chosen code does not contain the stored language, compared
     * without regard to case. For example, a stored code equal to the chosen one in a different
     * case does nothing.
     */
    private void SettingsSaveExecute() {

        String current_language = Settings.getLanguage(context);

        if (!_language_code.toLowerCase().contains(current_language.toLowerCase())) {

            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            Locale locale = new Locale(_language_code);

            // From API 17 the locale is set on the configuration and context is replaced by a
            // configuration context; on older versions the public locale field is written instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale);
                context = context.createConfigurationContext(conf);
            } else {
                conf.locale = locale;
            }

            // The code is stored both under APP_LANGUAGE and through Settings.setLanguage, and
            // setLanguage reads it back from the latter.
            SharedPreferencesManager.setStringPreference(getContext(), "APP_LANGUAGE", _language_code);

            // Applies the new locale to the fragment's Resources, so strings loaded after this
            // point use it.
            res.updateConfiguration(conf, dm);
            Settings.setLanguage(context, _language_code);
            Log.e("Selected language: ", " " + _language_code);
            Intent intent = new Intent(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString());

            // The broadcast uses the same key as its action and its extra, and carries whether any
            // adapters are stored in Realm.
            if (RealmDatabaseOperations.getInstance().getAdaptersSize() > 0) {
                intent.putExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), true);
            } else {
                intent.putExtra(Message.PASS_MENU_ELEMENTS_VISIBILITY_KEY.toString(), false);
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Detaching and reattaching recreates the fragment's view, so onCreateView runs again
            // with the new locale. MainActivity is told that this fragment is current before the
            // transaction.
            if (getActivity() != null) {

                MainActivity.setCurrentFragment(this);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.detach(this);
                ft.attach(this);
                ft.commit();
            }


        }

    }

    /**
     * Shows valueMbSize on every change and ignores the progress value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Toast.makeText(context, String.valueOf(valueMbSize), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Registered in onResume and unregistered in onPause, so the counter updates from broadcasts
     * only while the fragment is resumed.
     */
    private BroadcastReceiver refreshNotificationCounterMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvNotificationCounter.setText(GeneralMethods.setEmptyWhenNotificationCountIsZero(notificationsDatabase.getNewNotificationItemsCount()));
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        setTitle(getString(R.string.appSettingsTitle));
        showHamburgerMenu(true);

        System.out.println("ON RESUME");
        // Paired with the unregisterReceiver call in onPause, so each resume adds the receiver
        // once and each pause removes it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((refreshNotificationCounterMessageReceiver),
                new IntentFilter(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString()));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshNotificationCounterMessageReceiver);
    }
}
