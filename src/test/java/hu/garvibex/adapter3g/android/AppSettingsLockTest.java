/*
 * Drives the app's settings screen and both lock screens end to end in Robolectric, using a
 * TccServer shared by every test of the class. Each test launches MainActivity, opens app settings
 * from the drawer, and works the password, reminder, fingerprint and language controls through
 * their dialogs and spinners. Results are checked in three places: the default SharedPreferences
 * keys, the toasts, and which activity the next launch or resume returns. Tests depend on call
 * order within themselves, since a password must be set before the reminder, fingerprint or lock
 * screen can be reached.
 */
package hu.garvibex.adapter3g.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import hu.garvibex.adapter3g.android.activities.LockScreenActivity;
import hu.garvibex.adapter3g.android.activities.LockScreenForLowerApiActivity;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.fragments.AppSettingsFragmentForLowerAPI;
import hu.garvibex.adapter3g.android.helpers.ItemData;
import hu.garvibex.adapter3g.android.services.LockService;
import hu.garvibex.adapter3g.android.utils.FragmentTags;
import tccserver.TccServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App settings (language, password, reminder, fingerprint) and the lock screens that ask for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppSettingsLockTest {

    /**
     * Started once before the first test and stopped after the last, so every test of the class
     * talks to the same server instance.
     */
    private static TccServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TccServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process: the app's static lock check starts off. */
    @Before
    public void newProcess() {
        // Static state persists for as long as the class is loaded, so each test resets the flag
        // here; otherwise a lock left pending by an earlier test could decide which activity the
        // first launch returns.
        MainActivity.shouldShowLockScreen(false);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void openSettings(Activity main) {
        AppHost.drawer(main, main.getString(R.string.appSettingsTitle));
    }

    /** Fills the open password dialog (the confirm field only when given) and taps OK. */
    private static Dialog fillDialog(String text, String confirm) {
        // Works on whichever dialog was shown last, so the caller must have just opened the
        // password, removal or reminder dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(text);
        // Null leaves the confirm field untouched, which is how the removal and reminder dialogs
        // are filled; an empty string instead types nothing into a field that is present, giving
        // the empty-fields case.
        if (confirm != null) {
            ((EditText) dialog.findViewById(R.id.etPasswordConfirm)).setText(confirm);
        }
        dialog.findViewById(R.id.dialogBtnOk).performClick();
        // Lets the OK click's work and any toast run before the caller asserts on prefs or toasts.
        AppHost.idleFor(100);
        return dialog;
    }

    private static void setPassword(Activity main, String password) {
        // The switch's container, not the switch itself, opens the dialog; filling both fields
        // with the same text takes the matching-confirmation path.
        main.findViewById(R.id.passwordSwitchContainer).performClick();
        fillDialog(password, password);
    }

    private static void login(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.lockscreenEtPw)).setText(password);
        lock.findViewById(R.id.btnLockScreen).performClick();
        AppHost.idleFor(50);
    }

    /** Records that the app was last left this many seconds ago. */
    private void leftSecondsAgo(long seconds) {
        // Stored as a string of epoch seconds minus the offset; for example 300 writes a time five
        // minutes back, which is the smallest value that makes LockService.needToLock true in the
        // tests below.
        prefs().edit().putString("LAST_OPENED_TIME", String.valueOf(System.currentTimeMillis() / 1000 - seconds)).commit();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void chosenLanguageRedrawsTheScreensAndIsKeptAfterRestart() {
        Activity main = AppHost.launch();
        openSettings(main);
        // A copy of the current configuration with only the locale changed gives German strings to
        // compare with, without altering the app's own resources.
        Configuration conf = new Configuration(app.getResources().getConfiguration());
        conf.setLocale(new Locale("de"));
        Context german = app.createConfigurationContext(conf);

        ((Spinner) main.findViewById(R.id.language_spinner)).setSelection(3);
        AppHost.idleFor(300);
        assertEquals("DE", Settings.getLanguage(app));
        assertTrue(AppHost.visibleTexts(main).contains(german.getString(R.string.language)));
        // The drawer title is now German, so the German string is needed to find the entry.
        AppHost.drawer(main, german.getString(R.string.appSettingsTitle));

        // A second launch reads the language back from storage, so the German flag and the German
        // title prove it outlived the first activity.
        main = AppHost.launch();
        openSettings(main);
        ItemData shown = (ItemData) ((Spinner) main.findViewById(R.id.language_spinner)).getSelectedItem();
        assertEquals(R.drawable.german, shown.getImageId());
        assertEquals(german.getString(R.string.appSettingsTitle), main.getString(R.string.appSettingsTitle));
    }

    @Test
    public void passwordIsSetOnlyWhenBothFieldsMatchAndRemovedWithTheCurrentOne() {
        Activity main = AppHost.launch();
        openSettings(main);
        main.findViewById(R.id.passwordSwitchContainer).performClick();
        // An empty confirmation is refused before any comparison is made, and the refusal is shown
        // in a toast.
        fillDialog("1357", "");
        assertEquals(app.getString(R.string.txt_empty_fields), toast());
        fillDialog("1357", "1358");
        assertEquals(app.getString(R.string.txt_wrong_confirm_password), toast());
        assertFalse(prefs().getBoolean("USE_TEXT_PASSWORD", false));
        // Only a matching pair closes the dialog and stores the password, which turns the switch
        // on and reveals the reminder row; no sensor is configured here, so the fingerprint row
        // stays hidden.
        assertFalse(fillDialog("1357", "1357").isShowing());
        assertEquals("1357", prefs().getString("TEXT_PASSWORD", null));
        assertTrue(((Switch) main.findViewById(R.id.switchPw)).isChecked());
        assertTrue(main.findViewById(R.id.llSetPasswordReminder).isShown());
        assertFalse(main.findViewById(R.id.llSetFingerprint).isShown());

        // With a password on, the same container opens a one-field dialog that asks for the
        // current password.
        main.findViewById(R.id.passwordSwitchContainer).performClick();
        fillDialog("1358", null);
        assertEquals(app.getString(R.string.txt_wrong_password), toast());
        assertTrue(prefs().getBoolean("USE_TEXT_PASSWORD", false));
        fillDialog("1357", null);
        assertFalse(prefs().getBoolean("USE_TEXT_PASSWORD", true));
        // Removal keeps the key and stores an empty string rather than deleting it.
        assertEquals("", prefs().getString("TEXT_PASSWORD", null));
        assertFalse(((Switch) main.findViewById(R.id.switchPw)).isChecked());
    }

    @Test
    public void reminderIsShownAfterFiveWrongTries() {
        Activity main = AppHost.launch();
        openSettings(main);
        setPassword(main, "1357");
        main.findViewById(R.id.switchPWReminder).performClick();
        fillDialog("my dog's name", null);
        assertEquals(app.getString(R.string.txt_pw_reminder_hint) + ": my dog's name",
                ((TextView) main.findViewById(R.id.tvSetPasswordReminder)).getText().toString());

        Activity lock = AppHost.launch();
        // Four wrong tries stay silent; the fifth is the first that shows the reminder text.
        for (int i = 0; i < 4; i++) {
            login(lock, "0000");
        }
        assertFalse(ShadowToast.showedToast("my dog's name"));
        login(lock, "0000");
        assertTrue(ShadowToast.showedToast("my dog's name"));
    }

    @Test
    public void fingerprintUnlocksAndRemovesThePasswordThroughThePrompt() {
        // The fingerprint option needs detected hardware, one enrolled fingerprint and a secure
        // keyguard, all faked through Robolectric shadows before the app is launched.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(app.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        Activity main = AppHost.launch();
        openSettings(main);
        // Even with a sensor present, the fingerprint row stays hidden until a password exists.
        assertFalse(main.findViewById(R.id.llSetFingerprint).isShown());
        setPassword(main, "1357");
        main.findViewById(R.id.switchPWFingerPrint).performClick();
        assertTrue(prefs().getBoolean("PASSWORD_FINGERPRINT", false));
        // The reminder asks for its message, not for a finger.
        main.findViewById(R.id.switchPWReminder).performClick();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        fillDialog("left thumb", null);
        assertEquals("left thumb", prefs().getString("PASSWORD_REMINDER", null));

        // With fingerprint on, the lock screen opens a biometric prompt at once; a successful
        // authentication finishes it and the app goes on to MainActivity.
        Activity lock = AppHost.launch();
        assertTrue(lock instanceof LockScreenActivity);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idleUntil(lock::isFinishing);
        main = AppHost.follow(lock);
        assertTrue(main instanceof MainActivity);

        openSettings(main);
        // While fingerprint is on, turning the password off asks for a finger instead of the typed
        // password, so the prompt's success is what clears the flag.
        main.findViewById(R.id.passwordSwitchContainer).performClick();
        AppHost.idleFor(100);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idleUntil(() -> !prefs().getBoolean("USE_TEXT_PASSWORD", true));
        AppHost.idleFor(100);
        assertEquals("", prefs().getString("TEXT_PASSWORD", null));
        assertFalse(((Switch) main.findViewById(R.id.switchPw)).isChecked());
    }

    /**
     * Switching the reminder off drops only the reminder: the password, and the fingerprint unlock
     * that is on, stay on either screen; the lower-API screen listens only while shown.
     */
    @Test
    public void reminderOffKeepsThePasswordAndTheFingerprintUnlock() {
        // No secure keyguard is set in this test, yet the fingerprint switch is still turned on
        // and asserted to stay on.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity main = AppHost.launch();
        openSettings(main);
        setPassword(main, "1357");
        main.findViewById(R.id.switchPWFingerPrint).performClick();
        main.findViewById(R.id.switchPWReminder).performClick();
        fillDialog("left thumb", null);
        main.findViewById(R.id.switchPWReminder).performClick();
        assertEquals("", prefs().getString("PASSWORD_REMINDER", null));
        assertTrue(prefs().getBoolean("PASSWORD_FINGERPRINT", false));

        // Replacing the container without a back stack swaps in the lower-API settings screen on
        // the same activity, so the same view ids are reused.
        AppSettingsFragmentForLowerAPI settings = new AppSettingsFragmentForLowerAPI();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, settings).commit();
        AppHost.idleFor(300);
        main.findViewById(R.id.switchPWReminder).performClick();
        fillDialog("blue", null);
        main.findViewById(R.id.switchPWReminder).performClick();
        assertEquals("", prefs().getString("PASSWORD_REMINDER", null));
        assertTrue(prefs().getBoolean("USE_TEXT_PASSWORD", false));
        assertEquals("1357", prefs().getString("TEXT_PASSWORD", null));
        // A pause followed by a resume must leave exactly one registration, so pause has to drop
        // what resume adds again instead of letting registrations pile up.
        AppHost.pause(main);
        AppHost.resume(main);
        assertEquals(1, AppHost.registrations(AppSettingsFragmentForLowerAPI.class));
        // Leaving the screen through the drawer removes the fragment, and its registration has to
        // go with it.
        AppHost.drawer(main, "Help");
        assertEquals(0, AppHost.registrations(AppSettingsFragmentForLowerAPI.class));
    }

    @Test
    public void lockAppearsAfterSettingThePasswordAndAfterFiveMinutesAway() {
        Activity main = AppHost.launch();
        openSettings(main);
        setPassword(main, "1357");

        Activity lock = AppHost.launch();
        assertTrue(lock instanceof LockScreenActivity);
        // A wrong password clears the field after its toast.
        login(lock, "0000");
        assertEquals(app.getString(R.string.txt_wrong_password), toast());
        assertEquals("", ((EditText) lock.findViewById(R.id.lockscreenEtPw)).getText().toString());
        login(lock, "1357");
        main = AppHost.follow(lock);
        assertTrue(main instanceof MainActivity);

        // Remembers the last started intent so the next check can show that a short pause and
        // resume start nothing new.
        android.content.Intent startedLast = shadowOf(main).peekNextStartedActivity();
        AppHost.pause(main);
        AppHost.resume(main);
        assertEquals(startedLast, shadowOf(main).peekNextStartedActivity());
        AppHost.pause(main);
        // Five minutes away makes the resume start a lock screen; its FROM_MAINACTIVITY extra
        // marks that it covers an existing MainActivity, and the correct password only finishes
        // it.
        leftSecondsAgo(5 * 60);
        AppHost.resume(main);
        lock = AppHost.follow(main);
        assertTrue(lock.getIntent().getBooleanExtra("FROM_MAINACTIVITY", false));
        login(lock, "1357");
        assertTrue(lock.isFinishing());

        // A cold launch after the same absence also locks, and back on that screen offers the exit
        // dialog instead of passing through.
        leftSecondsAgo(5 * 60);
        lock = AppHost.launch();
        assertTrue(lock instanceof LockScreenActivity);
        lock.onBackPressed();
        AppHost.idleFor(50);
        assertTrue(AppHost.visibleTexts(lock).contains(app.getString(R.string.exit_dialog_message)));
    }

    @Test
    public void lockCountsWholeMinutesSinceTheAppWasLeft() {
        // With no stored leave time the check is false; 299 seconds is still false and 300 is
        // true.
        assertFalse(LockService.needToLock(app));
        leftSecondsAgo(5 * 60 - 1);
        assertFalse(LockService.needToLock(app));
        leftSecondsAgo(5 * 60);
        assertTrue(LockService.needToLock(app));
    }

    @Test
    public void lowerApiScreensSetPasswordReminderAndLanguage() {
        Activity main = AppHost.launch();
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        AppSettingsFragmentForLowerAPI settings = new AppSettingsFragmentForLowerAPI();
        // The fragment is registered as current and tagged APP_SETTING on the back stack, the same
        // path the app takes on lower APIs.
        MainActivity.setCurrentFragment(settings);
        fragments.beginTransaction().replace(R.id.mainContainer, settings, FragmentTags.APP_SETTING).addToBackStack(null).commit();
        AppHost.idleFor(300);
        setPassword(main, "2468");
        main.findViewById(R.id.switchPWReminder).performClick();
        fillDialog("blue", null);

        // The lower-API lock screen is built directly instead of through a launch, since the
        // launch chooses LockScreenActivity here.
        Activity lock = Robolectric.buildActivity(LockScreenForLowerApiActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            login(lock, "0000");
        }
        assertTrue(ShadowToast.showedToast("blue"));
        login(lock, "2468");
        // Opened without the FROM_MAINACTIVITY extra, a correct login starts MainActivity as well
        // as finishing.
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.passwordSwitchContainer).performClick();
        fillDialog("2468", null);
        assertFalse(prefs().getBoolean("USE_TEXT_PASSWORD", true));
        ((Spinner) main.findViewById(R.id.language_spinner)).setSelection(0);
        AppHost.idleFor(300);
        assertEquals("HU", Settings.getLanguage(app));
        List<androidx.fragment.app.Fragment> shown = fragments.getFragments();
        assertTrue(shown.get(shown.size() - 1) instanceof AppSettingsFragmentForLowerAPI);
        // The removed password's first-time flag is read as a boolean at the next start.
        assertTrue(AppHost.launch() instanceof MainActivity);
    }
}
