/*
 * Shows a sign-in dialog that listens for a fingerprint through FingerprintUiHelper and can switch
 * to a password field. mStage picks the stage: updateStage lays out the views for it, onResume
 * starts listening only in the fingerprint stage, onPause stops listening, and goToBackup moves to
 * the password stage. The helper reports back through onAuthenticated, onAuthenticationFailed and
 * onError, which write preferences, close the host or notify an OnErrorListener. Static fields
 * carry the success flag, the failure count, the host activity and the settings-flow flag across
 * instances, so the settings-flow flag must be set before authentication begins.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.LockScreenActivity;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.helpers.FingerprintUiHelper;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.utils.Constans;

import java.util.Locale;

/**
 * A dialog which uses fingerprint APIs to authenticate the user, and falls back to password
 * authentication if fingerprint is not available.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements TextView.OnEditorActionListener, FingerprintUiHelper.Callback {
    /**
     * Counts failed fingerprint reads across all dialog instances. This class only increments it,
     * so the thresholds in onAuthenticationFailed also count earlier failures.
     */
    public static int fingerprintCounter = 0;
    private static Activity mActivity;
    /**
     * Decides what a successful fingerprint does: switch off the password settings, or leave the
     * lock screen.
     */
    private static boolean isFromAppSettingsForDisableUserPassword;

    /**
     * Set to true on success and to false on each failure; read through isSuccessfullyAuth.
     */
    private static boolean isSucces = false;

    private Button mCancelButton;
    private Button mSecondDialogButton;
    private View mFingerprintContent;
    private View mBackupContent;
    private EditText mPassword;
    private CheckBox mUseFingerprintFutureCheckBox;
    private TextView mPasswordDescriptionTextView;
    private TextView mNewFingerprintEnrolledTextView;

    private Stage mStage = Stage.FINGERPRINT;

    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    private InputMethodManager mInputMethodManager;
    private SharedPreferences mSharedPreferences;
    private ProgressBar progressBar;
    private TextView tv;
    /**
     * Set only by the one-argument constructor; onAuthenticationFailed and onError call it in the
     * settings flow.
     */
    private OnErrorListener myErrorListener;


    public FingerprintAuthenticationDialogFragment() {
    }

    public FingerprintAuthenticationDialogFragment(OnErrorListener myErrorListener) {
        this.myErrorListener = myErrorListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Do not create a new Fragment when the Activity is re-created such as orientation changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // The saved language is applied to the resources here, before onCreateView inflates the
        // layout and resolves strings, so the dialog text follows it.
        if (Settings.getLanguage(getContext()) != null) {
            FingerprintAuthenticationDialogFragment.changeLocale(getContext(), Settings.getLanguage(getContext()));
            Log.e("saved lng: ", " " + Settings.getLanguage(getContext()));
        }
    }

    /**
     * onAttach overwrites this with the host activity before onCreateView reads it.
     */
    public static void setContextActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.sign_in));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        // On the lock screen the dialog takes over that activity's progress bar and hides its
        // title; for other hosts progressBar stays unset.
        if (mActivity instanceof LockScreenActivity) {
            progressBar = mActivity.findViewById(R.id.progressBarLock);
            tv = mActivity.findViewById(R.id.lockscreenTitle);
            tv.setVisibility(View.GONE);
        }

        mCancelButton = v.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(view -> {
            Log.e("cancel btn: ", " ran " + isSucces);
            dismiss();
        });

        mSecondDialogButton = v.findViewById(R.id.second_dialog_button);
        mSecondDialogButton.setVisibility(View.GONE);
        // Hidden at start; when pressed it shows the progress bar and, in the fingerprint stage,
        // moves to the password stage.
        mSecondDialogButton.setOnClickListener(view -> {

            progressBar.setVisibility(View.VISIBLE);

            if (mStage == Stage.FINGERPRINT) {
                goToBackup();

            }

        });

        mFingerprintContent = v.findViewById(R.id.fingerprint_container);
        mBackupContent = v.findViewById(R.id.backup_container);
        mPassword = v.findViewById(R.id.password);
        mPassword.setOnEditorActionListener(this);
        mPasswordDescriptionTextView = v.findViewById(R.id.password_description);
        mPassword.setVisibility(View.GONE);
        mUseFingerprintFutureCheckBox = v.findViewById(R.id.use_fingerprint_in_future_check);
        mNewFingerprintEnrolledTextView = v.findViewById(R.id.new_fingerprint_enrolled_description);
        mFingerprintUiHelper = new FingerprintUiHelper(
                mActivity.getSystemService(FingerprintManager.class),
                v.findViewById(R.id.fingerprint_icon),
                v.findViewById(R.id.fingerprint_status), this);
        // updateStage runs before the availability check so the views match mStage, and goToBackup
        // may then change the stage to PASSWORD.
        updateStage();

        // If fingerprint authentication is not available, switch immediately to the backup
        // (password) screen.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            goToBackup();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            // Passes whatever setCryptoObject stored; this is null if it was never called.
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }

    public void setStage(Stage stage) {
        mStage = stage;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so listening only runs while the dialog is resumed.
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // mShowKeyboardRunnable later uses the input method manager, and verifyPassword uses the
        // preferences.
        mInputMethodManager = context.getSystemService(InputMethodManager.class);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sets the crypto object to be passed in when authenticating with fingerprint.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    /**
     * Switches to backup (password) screen. This either can happen when fingerprint is not
     * available or the user chooses to use the password authentication method by pressing the
     * button.
     */
    private void goToBackup() {
        mStage = Stage.PASSWORD;
        updateStage();
        // Focus goes to the field first, so the delayed showSoftInput targets it.
        mPassword.requestFocus();

        // Show the keyboard.
        mPassword.postDelayed(mShowKeyboardRunnable, 500);

        // Fingerprint is not used anymore. Stop listening for it.
        mFingerprintUiHelper.stopListening();
    }

    /**
     * Checks whether the current entered password is accepted, and dismisses the dialog.
     */
    private void verifyPassword() {
        // An empty entry fails checkPassword and keeps the dialog open; any non-empty text passes.
        if (!checkPassword(mPassword.getText().toString())) {
            return;
        }
        // Only the NEW_FINGERPRINT_ENROLLED stage stores the checkbox choice; in the PASSWORD
        // stage a non-empty entry just dismisses the dialog.
        if (mStage == Stage.NEW_FINGERPRINT_ENROLLED) {
            // Save the checkbox state.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(Constans.FINGERPRINT_AUTH_KEY, mUseFingerprintFutureCheckBox.isChecked());
            editor.apply();

            if (mUseFingerprintFutureCheckBox.isChecked()) {
                // Re-create the key so that fingerprints including new ones are validated.

                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).createKey("default_key", true);
                }

                mStage = Stage.FINGERPRINT;
            }
        }

        dismiss();
    }

    public static void setIsFromAppSettingsForDisableUserPassword(boolean isFromAppSettingsForDisableUserPassword)
    {
        FingerprintAuthenticationDialogFragment.isFromAppSettingsForDisableUserPassword = isFromAppSettingsForDisableUserPassword;
    }

    public static boolean isSuccessfullyAuth()
    {
        return isSucces;
    }


    /**
     * Checks whether the password is correct.
     * Currently just checks that the password is not empty.
     */
    private boolean checkPassword(String password) {
        return password.length() > 0;
    }

    /**
     * Replaces the locale in the context's Resources configuration, so language "en" becomes new
     * Locale("en"), and later lookups through those resources use it.
     */
    public static void changeLocale(Context context, String language) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    private final Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after goToBackup posts it on the password field.
            mInputMethodManager.showSoftInput(mPassword, 0);
        }
    };

    /**
     * Updates the dialog UI depending on which stage the authentication flow is at.
     */
    private void updateStage() {
        // NEW_FINGERPRINT_ENROLLED reuses the PASSWORD layout and also hides the description and
        // shows the enrolled notice and checkbox; the PASSWORD case does not reset those three
        // views.
        switch (mStage) {
            case FINGERPRINT:
                mCancelButton.setText(R.string.cancel);
                mSecondDialogButton.setText(R.string.use_password);
                mFingerprintContent.setVisibility(View.VISIBLE);
                mBackupContent.setVisibility(View.GONE);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                // Intentional fall through
            case PASSWORD:
                mCancelButton.setText(R.string.cancel);
                mSecondDialogButton.setText(R.string.ok);
                mFingerprintContent.setVisibility(View.GONE);
                mBackupContent.setVisibility(View.VISIBLE);
                if (mStage == Stage.NEW_FINGERPRINT_ENROLLED) {
                    mPasswordDescriptionTextView.setVisibility(View.GONE);
                    mNewFingerprintEnrolledTextView.setVisibility(View.VISIBLE);
                    mUseFingerprintFutureCheckBox.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action submits; returning false for other actions leaves the default editor
        // handling in place.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            verifyPassword();
            return true;
        }
        return false;
    }

    @Override
    public void onAuthenticated() {
        // Callback from FingerprintUiHelper.

        Log.e("finger", " auth succes " + isSucces);
        // The flag is set before the branches below, so the settings-flow check reads it as true.
        isSucces = true;
        mCancelButton.setVisibility(View.GONE);

        if (mActivity instanceof LockScreenActivity) {
            ((LockScreenActivity) mActivity).etPassword.setVisibility(View.GONE);
            ((LockScreenActivity) mActivity).btnLogin.setVisibility(View.GONE);
        }
        // Records the time of this unlock and clears the first-time password prompt flag before
        // any branch closes the host.
        SharedPreferencesManager.setStringPreference(mActivity.getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());

        SharedPreferencesManager.setBooleanPreference(getContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);

        try {
            // In the settings flow the password, reminder and fingerprint options are switched
            // off, both in preferences and in AppSettingsFragment's static views, and then the
            // dialog closes.
            if (isFromAppSettingsForDisableUserPassword && isSucces) {
                SharedPreferencesManager.setBooleanPreference(getContext(), "USE_TEXT_PASSWORD", false);
                SharedPreferencesManager.setStringPreference(getContext(), "TEXT_PASSWORD", "");
                SharedPreferencesManager.setBooleanPreference(getContext(), "USE_PASSWORD_REMINDER", false);
                SharedPreferencesManager.setStringPreference(getContext(), "PASSWORD_REMINDER", "");
                SharedPreferencesManager.setBooleanPreference(getContext(), "PASSWORD_FINGERPRINT", false);
                AppSettingsFragment.getLlPasswordReminderContainer().setVisibility(View.GONE);
                AppSettingsFragment.getLlPasswordFingerprinterrContainer().setVisibility(View.GONE);
                AppSettingsFragment.getSetPassword().setChecked(false);
                AppSettingsFragment.setPassword.setChecked(false);


                dismiss();
            } else {

                // Otherwise the host is treated as a LockScreenActivity: if it was opened from
                // MainActivity it just finishes, else MainActivity is started first.
                if (((LockScreenActivity) mActivity).fromMainActivity) {
                    mActivity.finish();
                    dismiss();

                } else {
                    startActivity(new Intent(mActivity, MainActivity.class));
                    mActivity.finish();
                    dismiss();
                }

            }

        } catch (Exception e) {
            // Any exception from either branch ends up here; if the host is a LockScreenActivity,
            // its password field and login button are shown again.
            if (mActivity instanceof LockScreenActivity) {
                ((LockScreenActivity) mActivity).etPassword.setVisibility(View.VISIBLE);
                ((LockScreenActivity) mActivity).btnLogin.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onAuthenticationFailed() {
        // In the settings flow the second failure makes the counter exactly 2, so the dialog
        // closes and the listener is told. In any flow the dialog closes when the count reaches
        // exactly 5.
        fingerprintCounter++;
        isSucces = false;
        Log.e("error: ", " " + fingerprintCounter);
        if(isFromAppSettingsForDisableUserPassword && fingerprintCounter == 2) {
            dismiss();
            myErrorListener.onErrorSecondTime();
        }
        if (fingerprintCounter == 5) {
            dismiss();
        }
    }

    @Override
    public void onError() {
        // Errors close the dialog at once; only the settings flow notifies the listener.
        dismiss();
        if (isFromAppSettingsForDisableUserPassword) {
            myErrorListener.onErrorSecondTime();
        }
    }

    /**
     * Enumeration to indicate which authentication method the user is trying to authenticate with.
     */
    public enum Stage {
        /**
         * The initial stage, and the only one in which onResume starts listening.
         */
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    /**
     * Interface to communicate with listener
     */

    interface OnErrorListener
    {
       /**
        * Called after the second failed fingerprint or on an error, only when the dialog was
        * opened from the settings flow.
        */
       void onErrorSecondTime();
    }
}
