package hu.garvibex.adapter3g.android.utils;

/**
 * App-wide names and patterns.
 */
public class Constans {
    /**
     * File name of the adapter database. Every Realm configuration of the app uses it, so they all
     * open the same file.
     */
    public static final String ADAPTER3G = "adapter3g.realm";

    /**
     * Preference key: whether the user chose to use the fingerprint from now on.
     */
    public static final String FINGERPRINT_AUTH_KEY = "FINGERPRINT_AUTH";

    /**
     * SimpleDateFormat pattern of a date without time, e.g. 2020.08.03.
     */
    public static final String DATE_FORMAT = "yyyy.MM.dd";
}
