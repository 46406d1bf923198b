/*
 * Gates the app behind a stored text password and, where enabled, a fingerprint prompt. A correct
 * password records the last-opened time, clears the first-time flag and either returns to the
 * calling MainActivity or starts it, while a recognized fingerprint always starts it. The prompt
 * appears only on API 23 and up, when a sensor with an enrolled print exists and the
 * PASSWORD_FINGERPRINT preference is true. Back shows an exit dialog that ends the process, and
 * static helpers build a context in a chosen language.
 */
package hu.garvibex.adapter3g.android.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.fragments.FingerprintAuthenticationDialogFragment;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;
import hu.garvibex.adapter3g.android.managers.BiometricPromptDialogManager;
import hu.garvibex.adapter3g.android.services.FingerprinterService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;

import java.util.Locale;

public class LockScreenActivity extends AppCompatActivity {

    public EditText etPassword;
    public Button btnLogin;
    private ProgressBar progressBar;
    /**
     * Failed password attempts in this instance; drives the reminder toast.
     */
    private int loginCounter = 0;
    /**
     * True when the intent says the lock was raised over a running MainActivity; a correct
     * password then just finishes this screen.
     */
    public boolean fromMainActivity = false;
    private BiometricPrompt biometricPrompt = null;
    /**
     * Static, so the failed-fingerprint count is shared by every instance of this activity for the
     * life of the process.
     */
    public static int fingerprintCounter;
    public static final String DEFAULT_KEY_NAME = "default_key";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate so the views inflated below already use
        // it.
        GeneralMethods.getInstance().setLanguage(getApplicationContext());
        super.onCreate(savedInstanceState);
        Log.i("gatelink", "isConfigurationRealm ==> LockScreenActivity ( gatelink)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();

        setContentView(R.layout.lock_screen_layout);
        // Static setters point the fingerprint dialog fragment at this activity and turn its
        // disable-password mode off.
        FingerprintAuthenticationDialogFragment.setContextActivity(this);
        FingerprintAuthenticationDialogFragment.setIsFromAppSettingsForDisableUserPassword(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        GeneralMethods.getInstance().setupUI(LockScreenActivity.this, LockScreenActivity.this.getWindow().getDecorView().findViewById(android.R.id.content));


        TextView lockscreenTitle = (TextView) findViewById(R.id.lockscreenTitle);
        etPassword = (EditText) findViewById(R.id.lockscreenEtPw);
        btnLogin = (Button) findViewById(R.id.btnLockScreen);
        ImageView passwordInfo = findViewById(R.id.passwordInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLock);
        passwordInfo.setOnClickListener((v) -> {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.tooltip_password), Toast.LENGTH_SHORT).show();
        });

        //remember whether the lock screen was opened from MainActivity
        Bundle extras = getIntent().getExtras();
        // Without extras the flag stays false, and a correct password starts MainActivity.
        if (extras != null) {
            fromMainActivity = extras.getBoolean("FROM_MAINACTIVITY");
        }


        // Both a hardware Enter key and the keyboard's Done action submit; returning false leaves
        // the event to the default handling.
        etPassword.setOnEditorActionListener((v, actionId, event) -> {

            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                Log.i("pressedbutton", "Enter pressed");
                login();
            }
            return false;
        });

        btnLogin.setOnClickListener((v) -> login());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FingerprinterService.hasFingerprinterSensorAndSetAtLeastOne(getApplicationContext()) && SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "PASSWORD_FINGERPRINT", false)) {

                biometricPrompt = BiometricPromptDialogManager.getDialog(this, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // A user cancel shows the prompt again at once, so it cannot simply be
                        // dismissed; other errors leave it closed.
                        if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                            LockScreenActivity.this.runOnUiThread(() -> {
                                biometricPrompt.authenticate(BiometricPromptDialogManager.getPromptInfo(getApplicationContext()));
                            });

                        }

                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // The preference writes are posted to the UI thread, while the switch to
                        // MainActivity below runs directly in the callback.
                        LockScreenActivity.this.runOnUiThread(() -> {
                            SharedPreferencesManager.setStringPreference(getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());
                            SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                        });
                        //On successful fingerprint
                        Intent intent = new Intent(LockScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                        LockScreenActivity.this.finish();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        fingerprintCounter += 1;
                        Log.e("error: ", " " + fingerprintCounter);
                        // The check is for equality, so only the fifth counted failure cancels the
                        // prompt.
                        if (fingerprintCounter == 5) {
                            biometricPrompt.cancelAuthentication();
                        }
                    }
                });

                // Shown as soon as the screen opens, over the password field.
                biometricPrompt.authenticate(BiometricPromptDialogManager.getPromptInfo(getApplicationContext()));
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Set the locale language
     *
     * @param context  The current context.
     * @param language The desired language.
     * @return Context with the changed language.
     */
    public static Context setLanguage(Context context, String language) {
        // API 24 and up builds a new context from a LocaleList; older versions change the given
        // context's resources in place and return that same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }

        return updateResourcesLegacy(context, language);
    }

    /**
     * New method for updating Resources
     *
     * @param context  The current context.
     * @param language The desired language.
     * @return Context with the changed language.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        // Besides the returned context, this changes the process-wide default locale list and the
        // configuration object taken from the context's resources.
        Locale locale = new Locale(language);
        Configuration configuration = context.getResources().getConfiguration();
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);

        return context.createConfigurationContext(configuration);

    }

    /**
     * Legacy method for updating resources
     *
     * @param context  The current context.
     * @param language The desired language.
     * @return Context with the changed language.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        // Changes the default locale and updates the shared resources, so every user of these
        // resources sees the new language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }


    /**
     * The typed text must equal the stored TEXT_PASSWORD; when no password is stored nothing
     * matches and every try counts as wrong. A match on empty text, possible only when the stored
     * value is empty, gets the empty-fields message and is not counted.
     */
    public void login() {
        if (etPassword.getText().toString().equals(SharedPreferencesManager.getStringPreference(getApplicationContext(), "TEXT_PASSWORD"))) {

            if (!etPassword.getText().toString().equals("")) {
                progressBar.setVisibility(View.VISIBLE);
                etPassword.setVisibility(View.GONE);

                // Launched from MainActivity: refresh the lock time and finish to uncover it.
                // Otherwise MainActivity is started with its lock-screen flag set, and the lock
                // time is stored before this screen finishes.
                if (fromMainActivity) {
                    //------------------Set the locktime again----------------------------
                    SharedPreferencesManager.setStringPreference(getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());
                    SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                    finish();

                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                    MainActivity.shouldShowLockScreen(true);

                    startActivity(intent);

                    //------------------Set the locktime again----------------------------
                    SharedPreferencesManager.setStringPreference(getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());

                    finish();
                }

            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.txt_empty_fields), Toast.LENGTH_SHORT).show();
            }
        } else {
            etPassword.setVisibility(View.VISIBLE);
            // With the reminder enabled, the fifth and every later failure also show the stored
            // reminder text; the wrong-password toast follows in all cases.
            loginCounter++;
            //if we set to get a reminder, and 5 failed login endeavour happened then we show it as a toast message
            if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "USE_PASSWORD_REMINDER", false)) {
                if (loginCounter >= 5) {
                    etPassword.setText("");
                    Toast.makeText(getApplicationContext(), SharedPreferencesManager.getStringPreference(getApplicationContext(), "PASSWORD_REMINDER"), Toast.LENGTH_LONG).show();
                }
            }

            etPassword.setText("");
            Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.txt_wrong_password), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Back never leaves directly; it asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Uses the stored language for the base context when one is set, otherwise the system one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        String lang = Settings.getLanguage(newBase);
        if (lang != null && !lang.equals("")) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.exit_dialog_title))
                .setMessage(this.getResources().getString(R.string.exit_dialog_message))
                .setPositiveButton(this.getResources().getString(R.string.exit_dialog_btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process with status 1 instead of finishing only this
                        // activity.
                        System.exit(1);
                    }
                }).setNegativeButton(this.getResources().getString(R.string.exit_dialog_btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


}
