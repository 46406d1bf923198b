package hu.garvibex.adapter3g.android.utils;

/**
 * The app version shown on the contact screen. It must follow the build's version.
 */
public class AppVersion {
    public static final String APP_VERSION = "1.0.0";
}
