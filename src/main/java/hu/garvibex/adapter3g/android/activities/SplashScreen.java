/*
 * Prepares the Realm database at startup, then after one second routes the user to MainActivity or
 * to a lock screen. Before the delay it sets the default Realm configuration and clears the user's
 * last adapter id. It truncates over-long local names once, guarded by the
 * FIRST_LOCAL_NAME_TRUNCATION preference. The delayed callback asks for a password when
 * SHOULD_ASK_PASSWORD_FIRST_TIME is set, or when LockService.needToLock and USE_TEXT_PASSWORD are
 * both true. In that case API 23 and above get LockScreenActivity, and older releases get
 * LockScreenForLowerApiActivity. Every branch finishes the splash, so Back never returns to it.
 */
package hu.garvibex.adapter3g.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.services.LockService;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;

public class SplashScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        Log.i("tellcontrol","isConfigurationRealm ==> SplashScreen ( tellcontrol)");
        RealmDatabaseOperations.getInstance().setDefaultConfiguration(getApplicationContext());
        RealmDatabaseOperations.getInstance().updateUserLastAdapterId("");
        //On the first start the too long local names are truncated once

        if (SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "FIRST_LOCAL_NAME_TRUNCATION", true)) {
            Log.i("FIRST_TRUNCATION","FIRST_LOCAL_NAME_TRUNCATION1!");
            // The flag is cleared before the truncation runs, so later starts skip the truncation
            // even if this one stops partway.
            SharedPreferencesManager.setBooleanPreference(getBaseContext(), "FIRST_LOCAL_NAME_TRUNCATION", false);
            RealmDatabaseOperations.getInstance().cutLocalNameWhereTooLong();
        }

        GeneralMethods.getInstance().setLanguage(this.getApplicationContext());
        final SplashScreen mSplash = this;
        // Handler to show splash screen for 1 second
        new Handler().postDelayed(() -> {
            boolean SHOULD_ASK_PASSWORD = SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "SHOULD_ASK_PASSWORD_FIRST_TIME", false);
            // Locking needs both conditions: LockService must report it, and a text password must
            // be enabled.
            boolean NEED_TO_LOCK_SCREEN = LockService.needToLock(getApplicationContext()) && SharedPreferencesManager.getBooleanPreference(getApplicationContext(), "USE_TEXT_PASSWORD", false);
            if (!SHOULD_ASK_PASSWORD && !NEED_TO_LOCK_SCREEN) {
                Intent intent = new Intent(mSplash, MainActivity.class);
                // NO_ANIMATION makes the switch from the splash happen without a transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mSplash.startActivity(intent);
                mSplash.finish();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    //Open the lockscreen activity for APIs above 22
                    Intent intent = new Intent(mSplash, LockScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mSplash.startActivity(intent);
                    mSplash.finish();
                }
                else{
                    Intent intent = new Intent(mSplash, LockScreenForLowerApiActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mSplash.startActivity(intent);
                    mSplash.finish();
                }
            }

        }, 1000);


    }
}
