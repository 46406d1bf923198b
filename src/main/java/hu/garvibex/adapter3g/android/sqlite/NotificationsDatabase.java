/*
 * Keeps notifications in one SQLite table through Android's SQLiteOpenHelper, creating the table
 * only when sqlite_master does not list it. Insert, query, count, update and delete methods each
 * open the database on demand, and most close it before returning. Updates, the seen flag and
 * single deletes find rows by their date text, while per-device queries match on hwid. The list
 * queries also keep their result in the shared array field, which removeFromList, clearArray,
 * deleteAll and deleteNotificationItem then change, so those act on whichever list was fetched
 * last.
 */
package hu.garvibex.adapter3g.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;

import java.util.ArrayList;

public class NotificationsDatabase extends SQLiteOpenHelper {

    /**
     * Used only to reach LocalBroadcastManager when per-device deletion sends its counter refresh.
     */
    private Context context;
    /**
     * The list most recently built by getAllNotificationItems, getAllNotificationItemsByHwId or
     * either date filter, returned to the caller as the same object. It stays null until one of
     * them runs, so removeFromList and deleteNotificationItem need a list to have been fetched
     * first.
     */
    private ArrayList<NotificationItemModel> array;

    public NotificationsDatabase(Context context) {
        // Null means the default cursor factory; the version constant decides whether onUpgrade
        // runs for an existing file.
        super(context, NotificationDatabaseConfig.DATABASE_NAME, null, NotificationDatabaseConfig.DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Checks sqlite_master before creating, so the method can also be called from onUpgrade
        // without a duplicate-table error.
        Cursor cursor = sqLiteDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+ NotificationDatabaseConfig.TABLE_NAME +"'",null);
        if(cursor!=null) {
            if(cursor.getCount()==0) {
                sqLiteDatabase.execSQL(NotificationDatabaseConfig.CREATE_TABLE);
            }
        }
    }

    /**
     * Both version numbers are ignored: the table is created only when it is missing, and an
     * existing table keeps the columns it already has.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='"+ NotificationDatabaseConfig.TABLE_NAME +"'",
                null);

        if(cursor != null) {
            if(cursor.getCount() == 0) {
                onCreate(sqLiteDatabase);
            }
        }
    }

    public long insertNotificationItem(NotificationItemModel notificationItem) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues cV = new ContentValues();
        // The model's id goes into the insert as well; a null id leaves the INTEGER PRIMARY KEY
        // AUTOINCREMENT column for SQLite to fill with the next value.
        cV.put(NotificationDatabaseConfig.COLUMN_ID, notificationItem.getId());
        cV.put(NotificationDatabaseConfig.COLUMN_HWID, notificationItem.gethwId());
        cV.put(NotificationDatabaseConfig.COLUMN_SEEN, notificationItem.getIsSeen());
        cV.put(NotificationDatabaseConfig.COLUMN_DEVICE_NAME, notificationItem.getDeviceName());
        cV.put(NotificationDatabaseConfig.COLUMN_MESSAGE, notificationItem.getMessage());
        // An explicit null date is stored as NULL, because the CURRENT_TIMESTAMP default applies
        // only when the column is left out of the insert.
        cV.put(NotificationDatabaseConfig.COLUMN_DATE, notificationItem.getDate());
        cV.put(NotificationDatabaseConfig.COLUMN_IP_URL, notificationItem.getIpUrl());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; that value is
        // passed straight back to the caller.
        long insert = sqLiteDatabase.insert(NotificationDatabaseConfig.TABLE_NAME, null, cV);
        sqLiteDatabase.close();
        return insert;
    }

    /*
     * getting single notification
     * */
    public NotificationItemModel getSingleNotification(long id){
        NotificationItemModel item =null;
        // Any exception is logged and the method returns the still-null item, so a caller cannot
        // tell a failed read from a missing id.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // When no row matches, the cursor and the connection are closed and null is returned.
            Cursor cursor = db.query(NotificationDatabaseConfig.TABLE_NAME,

                    new String[]{NotificationDatabaseConfig.COLUMN_ID, NotificationDatabaseConfig.COLUMN_HWID,
                            NotificationDatabaseConfig.COLUMN_SEEN, NotificationDatabaseConfig.COLUMN_DEVICE_NAME, NotificationDatabaseConfig.COLUMN_MESSAGE,
                            NotificationDatabaseConfig.COLUMN_DATE,NotificationDatabaseConfig.COLUMN_IP_URL
                    },
                    NotificationDatabaseConfig.COLUMN_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);

            if (cursor != null && !cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return null;
            }

            // Seen is stored as an integer and read back through == 1, so any value other than 1
            // becomes false.
            item = new NotificationItemModel(
                    cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_HWID)),
                    cursor.getInt(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_SEEN))==1,
                    cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DEVICE_NAME)),
                    cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_MESSAGE)),
                    cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DATE)),
                    cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_IP_URL))

            );

            // close the db connection
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e("error", "getSingleNotification error: " + e.getMessage());
        }
        return item;
    }

    /**
     * Returns rows whose date, after CAST(strftime(date) AS INT), lies between the cast forms of
     * dateS and dateE, both ends included, in descending order of that value. The two bounds are
     * written into the SQL text as numbers, and only hwid is bound as a parameter.
     */
    public ArrayList<NotificationItemModel> filterNotificationsByDate(long dateS, long dateE, String hwId){
        // Replaces the shared list, so a list returned by an earlier call is no longer the one
        // removeFromList or deleteNotificationItem works on.
        array = new ArrayList<>();

        String query = "SELECT * FROM notifications WHERE CAST (strftime(date) AS INT) " +
                "BETWEEN CAST (strftime("+ dateS+") AS INT) AND CAST (strftime("+dateE+") AS INT) " +
                "ORDER BY CAST (strftime(date) AS INT) DESC";
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        // An empty hwId means no device filter. Any other value, including null, runs the second
        // query and replaces the cursor, closing the first one.
        if (!"".equals(hwId)) {
            cursor.close();
            String hwIdQuery = "SELECT * FROM notifications WHERE CAST (strftime(date) AS INT) " +
                    "BETWEEN CAST (strftime("+ dateS+") AS INT) AND CAST (strftime("+dateE+") AS INT) " +
                    "AND hwid= ? " +
                    "ORDER BY CAST (strftime(date) AS INT) DESC";
            cursor = database.rawQuery(hwIdQuery, new String[]{hwId});
        }
        // Logs the row count, then the query text without the hwid condition or the ORDER BY.
        Log.e("dates count: "," "+ cursor.getCount());
        Log.e("dates query: ","SELECT * FROM notifications WHERE CAST (strftime(date) AS INT) "
                +"BETWEEN CAST (strftime("+ dateS + ") AS INT)  AND CAST (strftime(" + dateE + ") AS INT)");
        // Each row is read by column name into a new model. The same seven-field mapping is
        // repeated in filterNotificationsByDateTry, getAllNotificationItems and
        // getAllNotificationItemsByHwId, so a column added to the schema must be read in every
        // copy.
        if (cursor.moveToFirst()) {
            do {
                NotificationItemModel notification = new NotificationItemModel();

                notification.setId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_ID)));
                notification.sethwId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_HWID)));
                notification.setIsSeen(cursor.getInt(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_SEEN))==1);
                notification.setDeviceName(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DEVICE_NAME)));
                notification.setMessage(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_MESSAGE)));
                notification.setDate(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DATE)));
                notification.setIpUrl(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_IP_URL)));

                array.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return array;
    }


    /**
     * Same inclusive range as filterNotificationsByDate, written with >= and <=, but with no
     * device filter and no ORDER BY, so rows come back in the order SQLite produces them.
     */
    public ArrayList<NotificationItemModel> filterNotificationsByDateTry(long dateS, long dateE)
    {
        array = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM notifications WHERE CAST (strftime(date) AS INT) " +
                ">= CAST (strftime("+ dateS+") AS INT)  AND CAST (strftime(date) AS INT) <= CAST (strftime("+dateE+") AS INT)", null);

        Log.e("dates count: "," "+ cursor.getCount());
        Log.e("dates query: ","SELECT * FROM notifications WHERE CAST (strftime(date) AS INT) "
                +"BETWEEN CAST (strftime("+ dateS + ") AS INT)  AND CAST (strftime(" + dateE + ") AS INT)");
        if (cursor.moveToFirst()) {
            do {
                NotificationItemModel notification = new NotificationItemModel();

                notification.setId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_ID)));
                notification.sethwId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_HWID)));
                notification.setIsSeen(cursor.getInt(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_SEEN))==1);
                notification.setDeviceName(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DEVICE_NAME)));
                notification.setMessage(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_MESSAGE)));
                notification.setDate(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DATE)));
                notification.setIpUrl(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_IP_URL)));

                array.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return array;
    }

    /**
     * Collects only the date strings of the rows for one hwid, in query order. The list is empty
     * when nothing matches or when an exception is logged. updateNotificationItem(String, String)
     * uses these dates to find the rows to rename.
     */
    public ArrayList<String> getColumnDatesOfNotificationModels(String hwid) {
        ArrayList<String> dates = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(NotificationDatabaseConfig.TABLE_NAME,

                    new String[]{NotificationDatabaseConfig.COLUMN_ID, NotificationDatabaseConfig.COLUMN_HWID,
                            NotificationDatabaseConfig.COLUMN_SEEN, NotificationDatabaseConfig.COLUMN_DEVICE_NAME, NotificationDatabaseConfig.COLUMN_MESSAGE,
                            NotificationDatabaseConfig.COLUMN_DATE,NotificationDatabaseConfig.COLUMN_IP_URL
                    },
                    NotificationDatabaseConfig.COLUMN_HWID + "=?",
                    new String[]{hwid}, null, null, null, null);
            if(cursor.moveToFirst()) {
                do {
                    dates.add(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DATE)));
                } while (cursor.moveToNext());
            }
            // close the db connection
            cursor.close();
            // Closes the database obtained from this helper before returning, which is why
            // updateNotificationItem(String, String) checks isOpen and reopens it after this call.
            db.close();
        } catch (Exception e) {
            Log.e("error", "getSingleNotification error: " + e.getMessage());

        }

        return dates;
    }

    /*
     * getting all notification items
     * */
    public ArrayList<NotificationItemModel> getAllNotificationItems() {

        // Every row, sorted in descending order of the cast date value; per-device deletion calls
        // this to find matches and again to count what is left.
        array = new ArrayList<>();

        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + NotificationDatabaseConfig.TABLE_NAME +" ORDER BY CAST (strftime(" + NotificationDatabaseConfig.COLUMN_DATE + ") AS INT) DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                NotificationItemModel notification = new NotificationItemModel();

                notification.setId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_ID)));
                notification.sethwId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_HWID)));
                notification.setIsSeen(cursor.getInt(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_SEEN))==1);
                notification.setDeviceName(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DEVICE_NAME)));
                notification.setMessage(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_MESSAGE)));
                notification.setDate(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DATE)));
                notification.setIpUrl(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_IP_URL)));

                array.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return array;
    }
    /**
     * Unlike the other list queries, this one sorts on the raw date text, so rows are compared as
     * strings and can come out in a different order than with the CAST sort.
     */
    public ArrayList<NotificationItemModel> getAllNotificationItemsByHwId(String hwId) {

        array = new ArrayList<>();

        SQLiteDatabase database = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + NotificationDatabaseConfig.TABLE_NAME + " WHERE hwid = ? ORDER BY date DESC";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{hwId});

        if (cursor.moveToFirst()) {
            do {
                NotificationItemModel notification = new NotificationItemModel();

                notification.setId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_ID)));
                notification.sethwId(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_HWID)));
                notification.setIsSeen(cursor.getInt(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_SEEN))==1);
                notification.setDeviceName(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DEVICE_NAME)));
                notification.setMessage(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_MESSAGE)));
                notification.setDate(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_DATE)));
                notification.setIpUrl(cursor.getString(cursor.getColumnIndex(NotificationDatabaseConfig.COLUMN_IP_URL)));

                array.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return array;
    }

    /**
     * Counts by fetching all matching rows and taking the cursor's row count; an hwid with no rows
     * gives 0.
     */
    public int getNotificationCountByHwId(String hwId){
        SQLiteDatabase database = getWritableDatabase();
        String countQuery = "SELECT  * FROM " + NotificationDatabaseConfig.TABLE_NAME + " WHERE hwid = ?";
        Cursor cursor = database.rawQuery(countQuery, new String[]{hwId});
        int cnt = cursor.getCount();
        cursor.close();
        database.close();
        return cnt;
    }
    public int getNotificationCountBySeen(){
        SQLiteDatabase database = getWritableDatabase();
        String countQuery = "SELECT  * FROM " + NotificationDatabaseConfig.TABLE_NAME + " WHERE seen = ?";
        // The text parameter "0" is compared with the INTEGER-affinity seen column, so SQLite
        // converts it to the number 0 first; the count covers unseen rows of every device.
        Cursor cursor = database.rawQuery(countQuery, new String[]{"0"});
        int cnt = cursor.getCount();
        cursor.close();
        database.close();
        return cnt;
    }

    /*
     * Getting notification items count
     * */
    public int getNotificationItemsCount() {
        SQLiteDatabase database = getReadableDatabase();
        String countQuery = "";
        // When the table is missing, isTableExists has already closed the database and 0 is
        // returned without a query, so both branches end with the connection closed.
        if(isTableExists(NotificationDatabaseConfig.TABLE_NAME, database)) {
            countQuery = "SELECT * FROM " + NotificationDatabaseConfig.TABLE_NAME;
            Cursor cursor = database.rawQuery(countQuery, null);
            int cnt = cursor.getCount();
            cursor.close();
            database.close();
            return cnt;
        }
        return 0;
    }

    /*
     * Getting unseen notification items count
     * */
    public int getNewNotificationItemsCount() {
        SQLiteDatabase database = getReadableDatabase();
        int count = 0;
        if(isTableExists(NotificationDatabaseConfig.TABLE_NAME, database)) {
            // Casting seen to text turns a stored integer 0 into '0', which then equals the bound
            // string.
            String countQuery = "SELECT * FROM " + NotificationDatabaseConfig.TABLE_NAME + " WHERE CAST("+ NotificationDatabaseConfig.COLUMN_SEEN+" as TEXT)" +" = ?";
            Cursor cursor = database.rawQuery(countQuery, new String[]{"0"});
            count = cursor.getCount();
            Log.i("notif_debug","cursor.getCount: "+String.valueOf(count));
            cursor.close();
            database.close();
        }
        return count;
    }

    public int getNewNotificationItemsCountByHwid(String hwId){
        SQLiteDatabase database = getWritableDatabase();
        // Unseen rows for one device, with both conditions bound as parameters; rows with seen = 1
        // or another hwid are left out.
        String countQuery = "SELECT  * FROM " + NotificationDatabaseConfig.TABLE_NAME + " WHERE hwid = ? AND seen = ?";
        Cursor cursor = database.rawQuery(countQuery, new String[]{hwId,"0"});
        int cnt = cursor.getCount();
        cursor.close();
        database.close();
        return cnt;
    }
    /**
     * On a match only the cursor is closed, so the caller can still run its query on db. On a miss
     * the database is closed too, so callers must not use db after a false result.
     */
    private boolean isTableExists(String tableName, SQLiteDatabase db) {
        boolean isExist = false;
        Cursor cursor =db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'",null);
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                isExist = true;
                cursor.close();
            } else {
                db.close();
                cursor.close();
            }
        }
        return isExist;
    }
    /*
     * Updating a single item
     * */
    public int updateNotificationItem(NotificationItemModel item,String columnName) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues cV = new ContentValues();
        switch (columnName) {
            case NotificationDatabaseConfig.COLUMN_DEVICE_NAME:
                cV.put(NotificationDatabaseConfig.COLUMN_DEVICE_NAME, item.getDeviceName());
                break;
            case NotificationDatabaseConfig.COLUMN_MESSAGE:
                cV.put(NotificationDatabaseConfig.COLUMN_MESSAGE, item.getMessage());
                break;
            case NotificationDatabaseConfig.COLUMN_IP_URL:
                cV.put(NotificationDatabaseConfig.COLUMN_IP_URL, item.getIpUrl());
                break;
        }
        return sqLiteDatabase.update(
                NotificationDatabaseConfig.TABLE_NAME,
                cV,
                NotificationDatabaseConfig.COLUMN_DATE + " = ?",
                new String[] { String.valueOf(item.getDate()) });
    }


    /**
     * Renames a device in two steps: it collects the hwid's row dates, then updates each date. The
     * renaming works only by date, so rows are reached through their dates and not through hwid.
     * Repeated dates just repeat the same update, and the database is left open afterwards.
     */
    public void updateNotificationItem(String deviceName, String hwid){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues cV = new ContentValues();

        cV.put(NotificationDatabaseConfig.COLUMN_DEVICE_NAME, deviceName);
        ArrayList<String> dates = getColumnDatesOfNotificationModels(hwid);



        for (String date: dates) {
            try {
                // If a failure happens while the handle is still open, it is only logged and the
                // loop goes on to the next date. The retry below runs outside the try, so an error
                // there reaches the caller.
                updateName(sqLiteDatabase,cV, date);
            } catch (Exception e) {
                Log.e("error_notification", "updateNotificationItem: "+e.getMessage() );
                // the database may have been closed meanwhile; reopen and retry once
                if (!sqLiteDatabase.isOpen()) {
                    sqLiteDatabase = this.getWritableDatabase();
                    updateName(sqLiteDatabase,cV, date);
                }
            }
        }
    }


    /**
     * Every row with this date is updated.
     */
    public void updateName(SQLiteDatabase db, ContentValues cv, String date){
       // The count of changed rows that update returns is dropped; the caller supplies an open
       // database and the values to write.
       db.update(
                NotificationDatabaseConfig.TABLE_NAME,
               cv,
                NotificationDatabaseConfig.COLUMN_DATE + " = ?",
                new String[] { String.valueOf(date) });
    }

    /*
     *  Deleting a single item
     * */
    public void deleteNotificationItem(NotificationItemModel item, int position) {
        // Deletes by date and then removes the entry at position from the shared list. The
        // position must index the list fetched last; the row deletion has already been done when
        // that removal throws.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(NotificationDatabaseConfig.TABLE_NAME,
                NotificationDatabaseConfig.COLUMN_DATE + " = ?",
                new String[]{String.valueOf(item.getDate())});
        sqLiteDatabase.close();
        Log.e("deleted item: "," "+item.toString());
        array.remove(position);
    }


    public void setSeenNotificationItem(String date) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues cV = new ContentValues();

        // The string "1" is converted to the integer 1 by the column's INTEGER affinity, so the
        // seen = '0' and CAST(seen AS TEXT) = '0' counts stop matching every row with this date.
        cV.put(NotificationDatabaseConfig.COLUMN_SEEN, "1");

        sqLiteDatabase.update(
                NotificationDatabaseConfig.TABLE_NAME,
                cV,
                NotificationDatabaseConfig.COLUMN_DATE + " = ?",
                new String[] { String.valueOf(date) });
        sqLiteDatabase.close();
    }

    public void deleteNotificationItemByhwId(String hwid) {
        boolean isDeleted = false;
        // Also replaces the shared list with every row, so a list fetched earlier is no longer the
        // one removeFromList works on.
        ArrayList<NotificationItemModel> mNotificationEventsList = getAllNotificationItems();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        int deletedItems = 0;
        for(NotificationItemModel item: mNotificationEventsList){
            if (item.gethwId().equals(hwid)) {
                isDeleted = true;
                // The first matching item removes all rows with this hwid in one statement; later
                // iterations run the same delete against rows already removed. deletedItems
                // therefore counts matching list entries, not deleted rows.
                sqLiteDatabase.delete(NotificationDatabaseConfig.TABLE_NAME,
                        NotificationDatabaseConfig.COLUMN_HWID + " = ?",
                        new String[]{String.valueOf(hwid)});
                deletedItems++;
                Log.i("deleted_notification","deleted_notification: "+deletedItems);
            }
        }
        sqLiteDatabase.close();

        // The broadcast goes out only when at least one row matched. The intent's action and its
        // extra key are the same string, and the extra carries the number of rows left, read
        // through a fresh getAllNotificationItems call that reopens the database and replaces the
        // shared list again.
        if(isDeleted){
            Intent intent = new Intent(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString());
            intent.putExtra(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString(), getAllNotificationItems().size());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void removeFromList(int position){
        // Positions at or past the end are ignored. The list must already have been fetched, and a
        // negative position still throws.
        if (position < array.size())
        {
            array.remove(position);
        }
    }
    /**
     * Empties the list in place; because the query methods return this same object, a caller
     * holding that list sees it emptied as well.
     */
    public void clearArray(){
        if(array!=null) {
            array.clear();
        }
    }

    public void deleteAll()
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Removes every row but keeps the table. AUTOINCREMENT keeps its counter, so rows inserted
        // later get ids above the highest one used before.
        sqLiteDatabase.execSQL("DELETE FROM " +  NotificationDatabaseConfig.TABLE_NAME);
        sqLiteDatabase.close();
        if(array!=null) {
            array.clear();
        }
    }

    }
