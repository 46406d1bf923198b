/*
 * Static helpers that read and write single values in the app's default SharedPreferences, with
 * one getter and one setter each for string, float, long, integer and boolean. Getters return the
 * caller's default, or null for strings, when the key is absent or no preferences object is
 * available. Setters write with commit, which saves synchronously and returns whether the write
 * succeeded, and return false when no preferences object is available.
 */
package hu.garvibex.adapter3g.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharedPreferencesManager {

    /**
     * Private so the class is used only through its static methods.
     */
    private SharedPreferencesManager() {
    }

    public static String getStringPreference(Context ct, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ct);

        // Null means the key was never set; onNewToken then stores any non-empty token, and
        // LockService.needToLock returns false.
        return (sharedPref != null) ? sharedPref.getString(key, null) : null;
    }

    public static boolean setStringPreference(Context ct, String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ct);
        // Unlike the other setters, an empty or null key is refused and false is returned without
        // writing.
        if (sharedPref != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            // commit finishes the write before returning, so an immediate getStringPreference sees
            // the new value.
            return editor.commit();
        }

        return false;
    }

    public static float getFloatPreference(Context ct, String key, float deflt) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ct);

        // A key stored with another type makes getFloat throw ClassCastException, so each key must
        // be used with one type only.
        return (sharedPref != null) ? sharedPref.getFloat(key, deflt) : deflt;
    }

    public static boolean setFloatPreference(Context ct, String key, float value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ct);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putFloat(key, value);
            return editor.commit();
        }

        return false;
    }

    public static long getLongPreference(Context context, String key, long deflt) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return (sharedPref != null) ? sharedPref.getLong(key, deflt) : deflt;
    }

    public static boolean setLongPreference(Context context, String key, long value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, value);
            return editor.commit();
        }

        return false;
    }

    public static int getIntegerPreference(Context context, String key, int deflt) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return (sharedPref != null) ? sharedPref.getInt(key, deflt) : deflt;
    }

    public static boolean setIntegerPreference(Context context, String key, int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(key, value);
            return editor.commit();
        }

        return false;
    }

    public static boolean getBooleanPreference(Context context, String key, boolean deflt) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The default is returned only when the key is absent, not when it holds false.
        return (sharedPref != null) ? sharedPref.getBoolean(key, deflt) : deflt;
    }

    public static boolean setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }

        return false;
    }
}
