/*
 * Gates entry to the app behind a text password; SplashScreen opens it on releases below API 23.
 * onCreate applies the language, prepares the Realm configuration, and wires the hint icon, the
 * Enter or Done key and the login button. It also reads whether MainActivity opened it. Every
 * attempt goes through login(), which compares the typed text with the stored TEXT_PASSWORD
 * preference. On a non-empty match it records LAST_OPENED_TIME, clears
 * SHOULD_ASK_PASSWORD_FIRST_TIME, and either just finishes or starts MainActivity first. Back
 * opens a confirmation dialog instead of leaving directly.
 */
package hu.garvibex.adapter3g.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.helpers.MyContextWrapper;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;

import java.util.Locale;

public class LockScreenForLowerApiActivity extends AppCompatActivity {
    public Button btnLogin;
    public EditText etPassword;
    /**
     * Number of wrong entries in this activity instance; it only ever increases, so once it
     * reaches 5, each later failure also shows the reminder.
     */
    private int loginCounter = 0;
    private ProgressBar progressBar;
    private ImageView pwHint;
    /**
     * Read from the FROM_MAINACTIVITY extra. login() uses it to choose between finishing back to
     * the caller and starting MainActivity. It stays false when there are no extras, as when
     * SplashScreen starts this activity.
     */
    boolean fromMainActivity = false;
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever setLanguage changes is in
        // place before the layout is inflated.
        GeneralMethods.getInstance().setLanguage(getApplicationContext());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lock_screen_layout);
        Log.i("tellcontrol","isConfigurationRealm ==> LockScreenForLowerApiActivity ( tellcontrol)");
        RealmDatabaseOperations.getInstance().isConfigurationRealm();

        // ADJUST_RESIZE shrinks the window when the soft keyboard appears, so the password field
        // and the button stay on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        GeneralMethods.getInstance().setupUI(this, getWindow().getDecorView().findViewById(android.R.id.content));

        etPassword = (EditText) findViewById(R.id.lockscreenEtPw);
        btnLogin = (Button) findViewById(R.id.btnLockScreen);
        pwHint = (ImageView) findViewById(R.id.passwordInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLock);

        //Show the password tooltip as a Toast when the hint icon is pressed
        pwHint.setOnClickListener(v -> Toast.makeText(getApplicationContext(), getResources().getText(R.string.tooltip_password), Toast.LENGTH_SHORT).show());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromMainActivity = extras.getBoolean("FROM_MAINACTIVITY");
        }
        //If the user presses enter key, then try to login
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            // && binds tighter than ||, so this reads as (key event is Enter) or (action is Done).
            // Returning false leaves the default handling in place, such as closing the keyboard
            // on Done.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("pressedbutton", "Enter pressed");
                login();
            }
            return false;
        });
        //If the user presses the btnLockScreen, then try to login
        btnLogin.setOnClickListener(v -> login());
    }

    /**
     * Changes the language code of the given context's resource Configuration in place, for
     * example to "hu", then recalculates those resources. Activities already on screen are not
     * recreated by it.
     */
    public static void changeLocale(Context context, String lang) {
        Resources res = context.getResources();            //get the resources from the context
        Configuration conf = res.getConfiguration();    //and the configuration from the resource
        conf.locale = new Locale(lang);                    //then modify the language
        res.updateConfiguration(conf, res.getDisplayMetrics());//and at last recalculate the resources for the new locale
    }

    /**
     * The equality check runs first, so an empty entry reaches the empty-field toast only when the
     * stored password is also empty. Any other empty entry counts as a wrong password.
     */
    public void login() {
        //Compares the EditText's value with the password, if it matches then it opens the MainActivity
        if (etPassword.getText().toString().equals(SharedPreferencesManager.getStringPreference(getApplicationContext(), "TEXT_PASSWORD"))) {
            if (!etPassword.getText().toString().equals("")) {
                // The spinner replaces the field while the activity closes.
                progressBar.setVisibility(View.VISIBLE);
                etPassword.setVisibility(View.GONE);

                if (fromMainActivity) {//If the lock screen was opened from MainActivity
                    // Both preferences are saved before finish(), so SplashScreen reads
                    // SHOULD_ASK_PASSWORD_FIRST_TIME as false on the next start.
                    SharedPreferencesManager.setStringPreference(getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());
                    SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                    this.finish();
                } else {//Otherwise open the MainActivity
                    Intent intent = new Intent(this, MainActivity.class);
                    SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
                    // Set before startActivity, so the value is already in place when MainActivity
                    // starts.
                    MainActivity.shouldShowLockScreen(true);
                    startActivity(intent);
                    SharedPreferencesManager.setStringPreference(getApplicationContext(), "LAST_OPENED_TIME", GeneralMethods.getInstance().getCurrentTimestampAsString());
                    this.finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.txt_empty_fields), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Wrong password: the field is shown again, its text is cleared, and the
            // wrong-password toast follows.
            etPassword.setVisibility(View.VISIBLE);
            loginCounter++;
            // The reminder applies only when USE_PASSWORD_REMINDER is on. From the fifth failure
            // onward, each failure first shows the stored PASSWORD_REMINDER text as a long toast,
            // then the short wrong-password toast.
            if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "USE_PASSWORD_REMINDER", false) && loginCounter >= 5) {
                etPassword.setText("");
                Toast.makeText(getApplicationContext(), SharedPreferencesManager.getStringPreference(getApplicationContext(), "PASSWORD_REMINDER"), Toast.LENGTH_LONG).show();
            }
            etPassword.setText("");
            Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.txt_wrong_password), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the activity finishes only through the dialog's positive
        // button.
        showExitDialog();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate. A stored language wraps the base context so resources load in that
        // language; a null or empty value keeps the system language.
        String lang = Settings.getLanguage(base);
        if (lang != null && !lang.equals("")) {
            super.attachBaseContext(MyContextWrapper.wrap(base, lang));
        } else {
            super.attachBaseContext(base);
        }
    }

    //Shows an Alert dialog that asks if the user is sure about exiting. If yes, finishes this
    //activity, if no, it will dismiss itself.
    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.exit_dialog_title))
                .setMessage(getResources().getString(R.string.exit_dialog_message))
                .setPositiveButton(getResources().getString(R.string.exit_dialog_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only this lock screen finishes; the app is not opened.
                        LockScreenForLowerApiActivity.this.finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.exit_dialog_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
