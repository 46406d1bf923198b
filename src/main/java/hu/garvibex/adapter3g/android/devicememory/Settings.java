/*
 * Stores the chosen language code in a private SharedPreferences file and reads it back. Each call
 * reloads the preferences from the given context, so no setup call is needed first. Reading falls
 * back to the system locale's language, upper-cased, when nothing is stored, and rewrites a stored
 * "CZ" as "CS".
 */
package hu.garvibex.adapter3g.android.devicememory;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Settings {
    private static final String PREF_NAME = "TCCPrefs";
    private static final String LANGUAGE = "language";
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor preferenceEditor;

    private static void loadPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setLanguage(Context context, String newLang) {
        loadPreferences(context);
        preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(LANGUAGE, newLang);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getLanguage call right after already sees the new value.
        preferenceEditor.apply();
    }

    public static String getLanguage(Context context) {
        loadPreferences(context);
        // Computed before the lookup so it serves both as the result when nothing is stored and as
        // the default passed to getString.
        String lang = Resources.getSystem().getConfiguration().locale.getLanguage().toUpperCase();
        if (!sharedPreferences.contains(LANGUAGE))
            return lang;
        else {
            lang = sharedPreferences.getString(LANGUAGE, lang);
            // Legacy "CZ" value is migrated to the ISO code "CS"
            if (lang != null && lang.equals("CZ")) {
                lang = "CS";
                // Persisting the migrated code means later reads return "CS" directly.
                setLanguage(context, "CS");
            }
            return lang;
        }
    }
}
