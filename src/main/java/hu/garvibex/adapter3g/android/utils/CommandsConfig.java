package hu.garvibex.adapter3g.android.utils;

/**
 * Log settings shared by the database operations.
 */
public class CommandsConfig {
    /**
     * Log tag of the database operations, also written into their messages.
     */
    public static final String LOG_INFO_HEADER = "Adapter3G";
}
