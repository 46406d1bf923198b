package hu.garvibex.adapter3g.android.utils;

/**
 * The app's languages, in the upper-case form Settings stores; new Locale(code) accepts them.
 */
public class LanguageCodes {
    public static final String HU = "HU";
    public static final String EN = "EN";
    public static final String CS = "CS";
    public static final String DE = "DE";
}
