/*
 * Names and schema for the notification store: the database file, its single table, seven column
 * names and the CREATE TABLE statement built from them. The database helper uses these constants
 * in every query, so renaming a column here changes both the schema and each lookup.
 */
package hu.garvibex.adapter3g.android.sqlite;

public class NotificationDatabaseConfig {
    public static final String DATABASE_NAME = "notifications_db";

    public static final String TABLE_NAME = "notifications";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_HWID = "hwid";
    public static final String COLUMN_SEEN = "seen";
    public static final String COLUMN_IP_URL= "ip_url";
    public static final String COLUMN_DEVICE_NAME = "device_name";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on databases already
     * created with a lower number.
     */
    static final int DATABASE_VERSION = 4;
    // CREATE TABLE query
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_HWID + " TEXT,"
            + COLUMN_SEEN + " INTEGER,"
            + COLUMN_DEVICE_NAME + " TEXT,"
            + COLUMN_MESSAGE + " TEXT,"
            + COLUMN_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + COLUMN_IP_URL + " TEXT" +")";


}
