/*
 * Keeps adapter records and a single user record in a local Realm database and is used as one
 * shared instance. setDefaultConfiguration must run first: it stores the Context, opens the shared
 * realm and registers the configuration as the Realm default. Reads run synchronously on the
 * shared realm. Writes are scheduled with executeTransactionAsync, and each write looks the
 * adapter up again inside the background realm. Each adapter keeps its input, output and partition
 * data as newline-separated strings (names, indexes, output pulse seconds, output pulse states),
 * and these are matched by line position, so the string helpers here always rebuild a whole
 * string. Overloads that take a Realm argument use the caller's realm and skip the reopen check.
 */
package hu.garvibex.adapter3g.android.database;

import android.content.Context;
import android.util.Log;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.CommandsConfig;
import hu.garvibex.adapter3g.android.utils.Constans;
import hu.garvibex.adapter3g.android.utils.RealmFields;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RealmDatabaseOperations {

    /**
     * Created lazily by getInstance on its first call, and reused after that.
     */
    private static RealmDatabaseOperations instance = null;
    /**
     * Shared realm used for synchronous reads and to schedule async writes. It is public, so
     * callers can use it directly. isConfigurationRealm reopens it when it is null or closed.
     */
    public  Realm realm;
    /**
     * Only setDefaultConfiguration sets this field, so it stays null until then. updateNamesInList
     * reads string resources through it, and the local-name update passes it to
     * NotificationsDatabase.
     */
    private Context context;

    private RealmDatabaseOperations() {

    }

    /**
     * Returns the same object on every later call. Nothing here guards against concurrent first
     * calls.
     */
    public static RealmDatabaseOperations getInstance() {
        if (instance == null)
            instance = new RealmDatabaseOperations();
        return instance;
    }



    /**
     * Builds the same configuration as setDefaultConfiguration but neither stores the realm it
     * opens nor registers a default. The caller owns the returned instance and must close it.
     */
    public Realm getNewInstanceRealm(Context context) {

        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(Constans.ADAPTER3G)
                .schemaVersion(Integer.parseInt("4"))
                .migration(new DBMigration())
                .build();

        return Realm.getInstance(config);
    }

    /**
     * Must run before any method that calls isConfigurationRealm or uses context. Otherwise
     * getDefaultInstance opens whatever default Realm is configured, not this file.
     */
    public void setDefaultConfiguration(Context context){
        this.context = context;
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(Constans.ADAPTER3G)
                .schemaVersion(Integer.parseInt("4"))
                .migration(new DBMigration())
                .build();

        this.realm = Realm.getInstance(config);
        // Registering the configuration as the default is what lets isConfigurationRealm reopen
        // this same file after CloseRealm.
        Realm.setDefaultConfiguration(config);
    }

    /**
     * Despite the name, this method returns nothing. It makes sure the shared realm is open before
     * use, and every method here that has no Realm parameter calls it first.
     */
    public void isConfigurationRealm() {
        if(realm == null || realm.isClosed()) {
            Log.i("tellcontrol", "realm = Realm.getDefaultInstance(). ( tellcontrol)");
            realm = Realm.getDefaultInstance();
        }
    }

    /**
     * Closing the realm invalidates the results and managed objects read from it, such as those
     * returned by getAdapters or getAdapter. The next call to isConfigurationRealm reopens it.
     */
    public void CloseRealm() {
        if(realm != null && !realm.isClosed()) {
            Log.i("tellcontrol", "realm.isClosed(). ( tellcontrol)");
            realm.close();
        }
    }

    /**
     * The id is a 14-digit timestamp, precise to the second, in the device's default time zone.
     * Two calls within the same second return the same id.
     */
    public static String generateAdapterId() {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date());
    }

    /**
     * Copies the given adapter into the database in a background transaction and sets up the user
     * record. The try only catches errors raised while the transaction is scheduled; exceptions
     * thrown later inside the lambda do not reach this catch.
     */
    public void addAdapter(Adapter adapter) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "addAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        try {
            realm.executeTransactionAsync(bgRealm -> {

                bgRealm.copyToRealm(adapter);
                // On the first adapter, this creates the single user record, built from the new
                // adapter's id.
                if(bgRealm.where(AdapterUser.class).findAll().size() == 0) {
                    bgRealm.copyToRealm(new AdapterUser(adapter.getAdapterId()));
                } else {
                    // When a user record exists, only the first one is touched. Clearing its last
                    // adapter id makes getAdapterUser return null until updateUserLastAdapterId
                    // sets it again.
                    AdapterUser u = bgRealm.where(AdapterUser.class).findFirst();
                    if(u != null)
                        u.setLastAdapterId("");
                }

            });
        }
        catch (Exception ex){
            Log.d("addAdapter", ex.getMessage());
        }
    }

    /**
     * A null flag leaves that field unchanged. For example, (id, true, null, null) only opens the
     * input list. An unknown id writes nothing.
     */
    public void updateAdapter(String adapterIdentity, Boolean isOpenInputList, Boolean isOpenOutputList, Boolean isOpenPartitionList) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");

        try {
            realm.executeTransactionAsync(bgRealm -> {

                // The adapter is fetched again inside the background realm because objects read on
                // the calling thread cannot be used there. The lambda captures only the id and the
                // flag values.
                Adapter adapter = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterIdentity).findFirst();

                if (adapter != null) {
                    if(isOpenInputList != null)
                        adapter.setIsOpenInputList(isOpenInputList);
                    if(isOpenOutputList != null)
                        adapter.setIsOpenOutputList(isOpenOutputList);
                    if(isOpenPartitionList != null)
                        adapter.setIsOpenPartitionList(isOpenPartitionList);
                }
            });
        }catch (Exception ex){
            Log.d("Error", "updateAdapter error" + ex.getMessage());
        }

    }

    /**
     *
     * @param text // text can be local name or icon name
     * @param isIconName // true: icon name - false: local name
     */
    public void updateAdapter(String adapterIdentity, String text, boolean isIconName) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateAdapterBody(" + CommandsConfig.LOG_INFO_HEADER + ")");
        // The sim id ("" for an unknown adapter id) is read from the shared realm before the async
        // write is scheduled. The notification rename below runs right away and does not wait for
        // that write.
        String simid = getAdapterSimid(realm, adapterIdentity);

        try {
            realm.executeTransactionAsync(bgRealm -> {
                Adapter adapter = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterIdentity).findFirst();
                if (adapter != null) {
                    if (isIconName) {
                        adapter.setIconName(text);
                    } else {
                        adapter.setLocalName(text);
                    }
                }
            });

            if (!isIconName){
                // Renames the matching notification entries with the new local name, keyed by the
                // sim id read earlier. An icon-name change leaves the notifications alone.
                new NotificationsDatabase(context).updateNotificationItem(text, simid);
            }
        }catch (Exception ex){
            Log.d("Error", "updateAdapter error" + ex.getMessage());
        }

    }


    /**
     * Overwrites all six status fields at once in the caller's realm, without calling
     * isConfigurationRealm. An id with no matching adapter changes nothing.
     */
    public void updateAdapter(Realm realm, String adapterIdentity, boolean isOnline, String adapterName, String version, int gsmSignal, int voltageLevel, String ipAddress) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");

        try {
            realm.executeTransactionAsync(bgRealm -> {

                Adapter adapter = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterIdentity).findFirst();

                if (adapter != null) {
                    adapter.setIsOnline(isOnline);
                    adapter.setName(adapterName);
                    adapter.setVersion(version);
                    adapter.setGsm(gsmSignal);
                    adapter.setVoltage(voltageLevel);
                    adapter.setOuterIpAddress(ipAddress);
                }
            });
        }catch (Exception ex){
            Log.d("Error", "updateAdapter error" + ex.getMessage());
        }
    }

    /**
     * Resets every adapter's output pulse data in one background transaction. Each output index
     * line gets the pulse value "0" and the state "-1". For example, indexes "1\n2\n3" give
     * "0\n0\n0" and "-1\n-1\n-1".
     */
    public void setallOutputImpulseAfterMigrate(Realm realm) {

        try {
            realm.executeTransactionAsync(bgRealm -> {
                RealmResults<Adapter> adapters = bgRealm.where(Adapter.class).findAll();
                // The loop walks a plain copy of the live results, so changes made to adapters
                // during the loop cannot shift the iteration.
                for (Adapter adapter : new ArrayList<>(adapters)) {
                    if(adapter != null) {
                        String pulseSeconds = allOutputImpulseOff(adapter.getOutputIndexes());
                        adapter.setOutputPulseSeconds(pulseSeconds);
                        adapter.setOutputPulseStates(createPulseStateByPulseValues(pulseSeconds));
                    }
                }
            });
        }catch (Exception ex){
            Log.e("devlog", "error in setallOutputImpulseAfterMigrate(): " + ex.getMessage());
        }

    }


    /**
     *
     * @param newListType (i / o / p)
     * @param newItemsString (<name>\n<name>\n ...)
     */
    public int updateNamesInList(String adapterId, String newListType, String newItemsString, String newItemsIndexes) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateNamesInList(" + CommandsConfig.LOG_INFO_HEADER + ")");

        Adapter adapter = realm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
        // A null string counts as 0. Trailing empty lines are dropped by split, so "A\nB\n" counts
        // as 2.
        int newListCount = getNamesListCount(newItemsString);
        int changeOutputCommand = 0;
        if(adapter != null) {
            try {
                switch (newListType) {
                    case "i": {
                        // A shrink gives a nonzero return only when at least one item remains.
                        // Going from 5 items to 0 still returns 0.
                        int currentListCount = getNamesListCount(adapter, "i");
                        if(currentListCount > newListCount) {
                            changeOutputCommand = newListCount;
                        }
                        //update names
                        String newItemsNames = newOrLessOrMoreNamesManager(currentListCount, newListCount, newItemsString, adapter.getInputsName(), newItemsIndexes, adapter.getInputIndexes(), context.getResources().getString(R.string.input), false);
                        if (!newItemsNames.equals("")) {
                            realm.executeTransactionAsync(bgRealm -> {
                                Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                                if (a != null) {
                                    a.setInputsName(newItemsNames);
                                }
                            });
                        }
                        //update indexes
                        String newItemsIndexesStr = newOrLessOrMoreNamesManager(currentListCount, newListCount, newItemsString, adapter.getInputsName(), newItemsIndexes, adapter.getInputIndexes(), context.getResources().getString(R.string.input), true);
                        if (!newItemsIndexesStr.equals("")) {
                            realm.executeTransactionAsync(bgRealm -> {
                                Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                                if (a != null) {
                                    a.setInputIndexes(newItemsIndexesStr);
                                }
                            });
                        }
                        break;
                    }

                    case "o": {
                        int currentListCount = getNamesListCount(adapter, "o");
                        if(currentListCount > newListCount) {
                            changeOutputCommand = newListCount;
                            Log.i(".devlog_names", "updateNamesInList method, namesList: " + newItemsString + ", newListCount (outputs) =========> " + newListCount);
                        }


                        //update names
                        String newItemsNames = newOrLessOrMoreNamesManager(currentListCount, newListCount, newItemsString, adapter.getOutputsName(), newItemsIndexes, adapter.getOutputIndexes(), context.getResources().getString(R.string.output), false);
                        if (!newItemsNames.equals("")) {
                            realm.executeTransactionAsync(bgRealm -> {
                                Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                                if (a != null) {
                                    a.setOutputsName(newItemsNames);
                                }
                            });
                        }
                        //update indexes
                        String newItemsIndexesStr = newOrLessOrMoreNamesManager(currentListCount, newListCount, newItemsString, adapter.getOutputsName(), newItemsIndexes, adapter.getOutputIndexes(), context.getResources().getString(R.string.output), true);
                        //update pulse states
                        String newPulseValues = pulseManager(currentListCount, newListCount, newItemsIndexes, adapter.getOutputIndexes());
                        if (!newItemsIndexesStr.equals("")) {
                            realm.executeTransactionAsync(bgRealm -> {
                                Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                                if (a != null) {
                                    a.setOutputIndexes(newItemsIndexesStr);
                                    a.setOutputPulseSeconds(newPulseValues);
                                    // Each pulse value is paired with the state "-1", so the three
                                    // output strings keep the same number of lines.
                                    a.setOutputPulseStates(createPulseStateByPulseValues(newPulseValues));
                                }
                            });

                        }
                        break;
                    }

                    case "p": {
                        int currentListCount = getNamesListCount(adapter, "p");
                        if(currentListCount > newListCount) {
                            changeOutputCommand = newListCount;
                        }
                        //update names
                        String newItemsNames = newOrLessOrMoreNamesManager(currentListCount, newListCount, newItemsString, adapter.getPartitionsName(), newItemsIndexes, adapter.getPartitionIndexes(), context.getResources().getString(R.string.partition), false);
                        if (!newItemsNames.equals("")) {
                            realm.executeTransactionAsync(bgRealm -> {
                                Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                                if (a != null) {
                                    a.setPartitionsName(newItemsNames);
                                }
                            });
                        }
                        //update indexes
                        String newItemsIndexesStr = newOrLessOrMoreNamesManager(currentListCount, newListCount, newItemsString, adapter.getPartitionsName(), newItemsIndexes, adapter.getPartitionIndexes(), context.getResources().getString(R.string.partition), true);
                        if (!newItemsIndexesStr.equals("")) {
                            realm.executeTransactionAsync(bgRealm -> {
                                Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                                if (a != null) {
                                    a.setPartitionIndexes(newItemsIndexesStr);
                                }
                            });
                        }
                        break;
                    }
                }
            }catch (Exception ex){
                Log.d("Error", "updateAdapter error" + ex.getMessage());
                // Returning 0 here does not undo any async writes that were already scheduled
                // before the failure.
                return 0;
            }
        }
        return changeOutputCommand;
    }

    /**
     *
     * @param returnIndexes true: indexes - false: names
     */
    private String newOrLessOrMoreNamesManager(int currentListCount, int newListCount, String newItemsString, String currentItemsNames, String newItemsIndexes, String currentItemsIndexes, String nameHeader, boolean returnIndexes) {
        Log.i(CommandsConfig.LOG_INFO_HEADER, "newOrLessOrMoreNamesManager(" + CommandsConfig.LOG_INFO_HEADER + ")");
        int i = 0;
        if (currentListCount == 0) {
            if(returnIndexes) {
                return newItemsIndexes;

            }
            else {
                return newItemsString;
            }

        } else if (currentListCount > newListCount) {
            String[] currentItemsNamesArray = currentItemsNames.split("\n");
            String result = "";
            String resultIndexes = "";
            // If newListCount is 0, this loop never runs and "" comes back, so the caller writes
            // nothing and the stored list stays as it was.
            for (i = 0; i < newListCount; i++) {
                result += (currentItemsNamesArray[i] + ((i + 1 == newListCount) ? "" : "\n"));
                String index = String.valueOf(i + 1); //so inputs, outputs are numbering from 1 (UI side)
                // The index is taken from the name, not from the stored indexes. A name that is
                // exactly two space-separated words with a number second keeps that number. Any
                // other name gets its 1-based position.
                String[] a = currentItemsNamesArray[i].split(" ");
                if(a.length == 2 && GeneralMethods.getInstance().isNumber(a[1])) {
                    index = a[1];
                }
                resultIndexes += (index + ((i + 1 == newListCount) ? "" : "\n"));
            }
            if(returnIndexes) {
                return resultIndexes;
            }
            else {
                return result;
            }
        } else if (currentListCount < newListCount) {
            // Existing names and indexes are kept as they are, and the generated ones are numbered
            // on from the current count.
            String result = currentItemsNames + "\n";
            String resultIndexes = currentItemsIndexes + "\n";

            for (i = 0; i < newListCount - currentListCount; i++) {
                result += (nameHeader + " " + (currentListCount + i + 1) + ((i + 1 == newListCount - currentListCount) ? "" : "\n"));
                resultIndexes += (currentListCount + i + 1) + ((i + 1 == newListCount - currentListCount) ? "" : "\n");
            }
            if(returnIndexes) {
                return resultIndexes;
            }
            else {
                return result;
            }
        }
        return "";
    }


    /**
     * Follows the same cases as newOrLessOrMoreNamesManager, but every value is "0". For example,
     * 3 current and 5 new outputs give "0\n0\n0\n0\n0". Equal counts give "", and an empty list of
     * new indexes gives "0".
     */
    private String pulseManager(int currentListCount, int newListCount, String newItemsIndexes, String currentItemsIndexes) {
        if (currentListCount == 0) {
            return allOutputImpulseOff(newItemsIndexes);
        }
        if (currentListCount > newListCount) {
            String result = "";
            for (int idx = 0; idx < newListCount; idx++) {
                result += ("0" + ((idx + 1 == newListCount) ? "" : "\n"));
            }
            return result;

        } else if (currentListCount < newListCount) {
            String result = allOutputImpulseOff(currentItemsIndexes) + "\n";
            for (int idx = 0; idx < newListCount - currentListCount; idx++) {
                result  += ("0" + ((idx + 1 == newListCount - currentListCount) ? "" : "\n"));

            }
            return result;
        }
        return "";
    }

    /**
     * Returns one "0" for each line of items. Null returns "". An empty string still counts as one
     * line and gives "0".
     */
    private String allOutputImpulseOff(String items) {
        String result = "";
        if(items != null) {
            String[] s = items.split("\n");
            for (int idx = 0; idx < s.length; idx++) {
                result += ("0" + ((idx + 1 == s.length) ? "" : "\n"));
            }
        }
        return result;
    }

    /**
     * Returns one "-1" for each pulse value, so "" gives "-1" and "0\n0" gives "-1\n-1". A null
     * argument throws.
     */
    private String createPulseStateByPulseValues(String outputPulseValues) {
        String[] a = outputPulseValues.split("\n");
        String result = "";
        for(int i = 0; i < a.length; i++) {
            result += ("-1" + ((i + 1 == a.length) ? "" : "\n"));
        }
        return result;
    }


    /**
     *
     * @param listType (i / o / p)
     * @param index // input / output / partition index
     */
    public void updateNameInList(String adapterId, String listType, int index, String newName, Integer pulseSeconds) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateNameInList(" + CommandsConfig.LOG_INFO_HEADER + ")");

        Adapter3GService.getInstance().isNeedSetListViewHeight = false;
        Adapter adapter = realm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();

        // An unknown adapter id leaves the method without scheduling any write.
        if(adapter == null) return;

        try {
            switch (listType) {
                case "i": {
                    String newItemsString = changeNameInListProcess(adapter.getInputsName(), index, newName);
                    realm.executeTransactionAsync(bgRealm -> {
                        Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                        if (a != null) {
                            a.setInputsName(newItemsString);
                        }
                    });
                    break;
                }

                case "o": {
                    String newItemsString = changeNameInListProcess(adapter.getOutputsName(), index, newName);
                    realm.executeTransactionAsync(bgRealm -> {
                        Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                        if (a != null) {
                            a.setOutputsName(newItemsString);
                        }
                    });

                    // The pulse string is built from the value read synchronously. It is written
                    // in its own transaction, separate from the name write above.
                    String newOutputPulseSeconds = changePulseInListProcess(adapter.getOutputPulseSeconds(), index, pulseSeconds);
                    realm.executeTransactionAsync(bgRealm -> {
                        Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                        if (a != null) {
                            a.setOutputPulseSeconds(newOutputPulseSeconds);

                            //the pulse value changed, so the pulse states are rebuilt from it
                            a.setOutputPulseStates(changePulseStatesInListProcess(newOutputPulseSeconds));
                        }
                    });

                    break;
                }

                case "p": {
                    String newItemsString = changeNameInListProcess(adapter.getPartitionsName(), index , newName);
                    realm.executeTransactionAsync(bgRealm -> {
                        Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
                        if (a != null) {
                            a.setPartitionsName(newItemsString);
                        }
                    });
                    break;
                }
            }
        }catch (Exception ex){
            Log.d("Error", "updateAdapter error" + ex.getMessage());
        }
    }

    /**
     * Replaces the whole pulse-state string in the caller's realm as given, without checking that
     * its line count matches the outputs.
     */
    public void updatePulseStates(Realm realm, String adapterId, String newPulseStates) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateNameInList(" + CommandsConfig.LOG_INFO_HEADER + ")");

        Adapter3GService.getInstance().isNeedSetListViewHeight = false;
        realm.executeTransactionAsync(bgRealm -> {
            Adapter a = bgRealm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
            if (a != null) {
                a.setOutputPulseStates(newPulseStates);
            }
        });
    }


    /**
     * Example: "A\nB\nC" with index 1 and "X" gives "A\nX\nC". An index that is out of range
     * rebuilds the string unchanged. Null returns newName. A string made only of newlines splits
     * into an empty array, which also gives newName.
     */
    private String changeNameInListProcess(String itemNames, int index, String newName) {
        Log.i(CommandsConfig.LOG_INFO_HEADER, "changeNameInListProcess(" + CommandsConfig.LOG_INFO_HEADER + ")");
        if(itemNames != null) {
            String[] s = itemNames.split("\n");
            if(s.length > 0) {
                String value = "";
                for (int idx = 0; idx < s.length; idx++) {
                    if(idx == index)
                        value += (newName + ((idx + 1 == s.length) ? "" : "\n"));
                    else
                        value += (s[idx]+ ((idx + 1 == s.length) ? "" : "\n"));

                }
                itemNames = value;
            } else {
                itemNames = newName;
            }
        }
        return itemNames != null ? itemNames : newName;
    }

    /**
     * Works like changeNameInListProcess, but on pulse values. For example, "0\n0" with index 1
     * and the pulse 5 gives "0\n5". Null or newline-only input gives the pulse value alone.
     */
    private String changePulseInListProcess(String values, int index, int pulse) {
        if(values != null) {
            String[] s = values.split("\n");
            if(s.length > 0) {
                String value = "";
                for (int idx = 0; idx < s.length; idx++) {
                    if(idx == index) {
                        value += (pulse + ((idx + 1 == s.length) ? "" : "\n"));
                    }
                    else {
                        value += (s[idx]+ ((idx + 1 == s.length) ? "" : "\n"));
                    }
                }
                values = value;
            } else {
                values = String.valueOf(pulse);
            }
        }
        return values != null ? values : String.valueOf(pulse);
    }

    /**
     * A pulse value of "0" maps to the state "-1", and any other value maps to "0". For example,
     * "0\n5" gives "-1\n0", which matches createPulseStateByPulseValues when all the values are
     * zero.
     */
    private String changePulseStatesInListProcess(String values) {
        String[] s = values.split("\n");
        String value = "";
        for (int idx = 0; idx < s.length; idx++) {
            if (s[idx].equals("0"))
                value += ("-1" + ((idx + 1 == s.length) ? "" : "\n"));
            else
                value += ("0" + ((idx + 1 == s.length) ? "" : "\n"));
        }

        return value;
    }

    /**
     *
     * @param listType (i / o / p)
     */
    public String getNameFromList(String adapterId, String listType, int index) {

        isConfigurationRealm();
        Log.i(CommandsConfig.LOG_INFO_HEADER, "getNameFromList(" + CommandsConfig.LOG_INFO_HEADER + ")");

        try {
            Adapter adapter = realm.where(Adapter.class).equalTo(RealmFields.AdapterId, adapterId).findFirst();
            switch (listType) {
                case "i": {
                    return getNameFromList(adapter.getInputsName(), index);
                }

                case "o": {
                    return getNameFromList(adapter.getOutputsName(), index);
                }

                case "p": {
                    return getNameFromList(adapter.getPartitionsName(), index);
                }
            }
        }catch (Exception ex){
            return "";
        }
        return "";
    }

    /**
     * Returns the line at the 0-based index, or "" when itemNames is null or the index is out of
     * range.
     */
    public static String getNameFromList(String itemNames, int index) {
        Log.i(CommandsConfig.LOG_INFO_HEADER, "getNameFromList(" + CommandsConfig.LOG_INFO_HEADER + ")");
        if(itemNames != null) {
            String[] s = itemNames.split("\n");
            if(s.length > 0) {
                for (int idx = 0; idx < s.length; idx++) {
                    if(idx == index)
                        return s[idx];
                }
            }
        }
        return "";
    }


    /**
     *
     * @param listType (i / o / p)
     */
    private int getNamesListCount(Adapter adapter, String listType) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getNamesListCount(" + CommandsConfig.LOG_INFO_HEADER + ")");

        try {
            switch (listType) {
                case "i": {
                    return getNamesListCount(adapter.getInputsName());
                }

                case "o": {
                    return getNamesListCount(adapter.getOutputsName());
                }

                case "p": {
                    return getNamesListCount(adapter.getPartitionsName());
                }
            }
        }catch (Exception ex){
            return 0;
        }
        return 0;
    }

    /**
     * An empty string counts as 1, because split returns one empty element. Only null gives 0.
     */
    private int getNamesListCount(String itemNames) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getNamesListCount(" + CommandsConfig.LOG_INFO_HEADER + ")");

        return itemNames != null ? itemNames.split("\n").length : 0;
    }

    /**
     * The results are live and bound to the shared realm. They become unusable after CloseRealm.
     */
    public RealmResults<Adapter> getAdapters() {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapters(" + CommandsConfig.LOG_INFO_HEADER + ")");
            return realm.where(Adapter.class)
                    .findAll();
    }

    public int getAdaptersCount() {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdaptersCount(" + CommandsConfig.LOG_INFO_HEADER + ")");
        return realm.where(Adapter.class)
                .findAll().size();
    }

    /**
     * Returns a managed object from the shared realm, or null when nothing matches or the query
     * throws.
     */
    public Adapter getAdapter(String adapterIdentity) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        try {
            return realm.where(Adapter.class)
                    .equalTo(RealmFields.AdapterId, adapterIdentity)
                    .findFirst();
        } catch (Exception e) {
            Log.i(CommandsConfig.LOG_INFO_HEADER, e.getMessage() + "(" + CommandsConfig.LOG_INFO_HEADER + ")");
            return null;
        }
    }

    /**
     * Finds the first user whose last adapter id is not "". After addAdapter clears that id, this
     * returns null.
     */
    public AdapterUser getAdapterUser() {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapterUser(" + CommandsConfig.LOG_INFO_HEADER + ")");
        AdapterUser user = null;
        try {
            user = realm.where(AdapterUser.class)
                    .notEqualTo(RealmFields.LastAdapterId, "")
                    .findFirst();
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }


    /**
     * Same query as above, but on the caller's realm, and any exception gives null without
     * logging.
     */
    public AdapterUser getAdapterUser(Realm realm) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapterUser(" + CommandsConfig.LOG_INFO_HEADER + ")");
        try {
            return realm.where(AdapterUser.class)
                    .notEqualTo(RealmFields.LastAdapterId, "")
                    .findFirst();
        } catch (Exception e) {
            return null;
        }
    }


    public Adapter getAdapter(Realm realm, String adapterIdentity) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        try {
            return realm.where(Adapter.class)
                    .equalTo(RealmFields.AdapterId, adapterIdentity)
                    .findFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches on the sim id. The overload that takes a Realm matches on the adapter id instead.
     */
    public boolean isExistAdapter(String simid) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "isExistAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        return realm.where(Adapter.class)
                .equalTo(RealmFields.SimId, simid)
                .findFirst() != null ? true : false;
    }


    /**
     * Returns "" when no adapter has this sim id.
     */
    public String getAdapterLocalName(Realm realm, String simid) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapterLocalName(" + CommandsConfig.LOG_INFO_HEADER + ")");
        Adapter adapter = realm.where(Adapter.class)
                .equalTo(RealmFields.SimId, simid)
                .findFirst();

        if(adapter != null) {
            return adapter.getLocalName();
        }
        return "";
    }

    /**
     * Returns "" for an unknown adapter id. updateAdapter passes that value on to the notification
     * rename.
     */
    public String getAdapterSimid(Realm realm, String adapterIdentity) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdapterSimid(" + CommandsConfig.LOG_INFO_HEADER + ")");
        Adapter adapter = realm.where(Adapter.class)
                .equalTo(RealmFields.AdapterId, adapterIdentity)
                .findFirst();

        if(adapter != null) {
            return adapter.getSimId();
        }
        return "";
    }

    public boolean isExistAdapter(Realm realm, String adapterIdentity) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "isExistAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        return realm.where(Adapter.class)
                .equalTo(RealmFields.AdapterId, adapterIdentity)
                .findFirst() != null ? true : false;
    }

    /**
     * No sort is applied, so the adapter returned is whichever one Realm lists first.
     */
    public Adapter getFirstAdapter() {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getFirstAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        try {
            return realm.where(Adapter.class)
                    .findFirst();
        } catch (Exception e) {
           return null;
        }
    }

    /**
     * Deletes only the adapter record. The user's last adapter id is left as it is, even if it
     * names this adapter.
     */
    public void removeAdapter(String adapterIdentity) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "removeAdapter(" + CommandsConfig.LOG_INFO_HEADER + ")");
        realm.executeTransactionAsync(bgRealm -> {
            Adapter bean = bgRealm.where(Adapter.class)
                    .equalTo(RealmFields.AdapterId, adapterIdentity)
                    .findFirst();
            if (bean != null) {
                bean.deleteFromRealm();
            }
        });
    }


    public int getAdaptersSize() {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "getAdaptersSize(" + CommandsConfig.LOG_INFO_HEADER + ")");
        RealmResults<Adapter> adapters = realm.where(Adapter.class)
                .findAll();
        if(adapters != null) {
            return adapters.size();
        }
        return 0;
    }


    /**
     * Updates only the first user record. If no user exists, nothing is created, unlike
     * updateUserRegistrationId.
     */
    public void updateUserLastAdapterId(String adapterId) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateUserLastAdapterId(" + CommandsConfig.LOG_INFO_HEADER + ")");
        realm.executeTransactionAsync(bgRealm -> {
            AdapterUser u = bgRealm.where(AdapterUser.class)
                    .findFirst();
            if (u != null) {
                u.setLastAdapterId(adapterId);
            }
        });
    }

    /**
     *  correction for longer than 30 characters names
     *
     */
    public void cutLocalNameWhereTooLong() {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "cutLocalNameWhereTooLong(" + CommandsConfig.LOG_INFO_HEADER + ")");
        try {
            // Uses the shared realm without calling isConfigurationRealm first, so
            // setDefaultConfiguration must already have opened it.
            realm.executeTransactionAsync(bgRealm -> {
                RealmResults<Adapter> adapters = bgRealm.where(Adapter.class).findAll();
                // The counter rises only for names that are too long, so the fallback names are
                // "Adapter 1", "Adapter 2" and so on, in the order those names are found.
                int i = 0;
                for (Adapter adapter : new ArrayList<>(adapters)) {
                    if(adapter.getLocalName().length() > 30) {
                        String name = adapter.getLocalName();
                        i++;
                        String ad = "Adapter " + i;
                        // The return value of getCutStr is ignored. The shortened text is read
                        // back from the cutName field of the GeneralMethods singleton, and an
                        // empty cutName keeps the fallback name.
                        GeneralMethods.getInstance().getCutStr(name, true);
                        if(!GeneralMethods.getInstance().cutName.equals("")) {
                            ad = GeneralMethods.getInstance().cutName;
                        }
                        adapter.setLocalName(ad);
                    }

                }
            });
        }catch (Exception ex){
            Log.e("devlog", "error in cutLocalNameWhereTooLong(): " + ex.getMessage());
        }
    }


    /**
     * Same as the other updateUserLastAdapterId, but on the caller's realm, without calling
     * isConfigurationRealm.
     */
    public void updateUserLastAdapterId(Realm realm, String adapterId) {

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateUserLastAdapterId(" + CommandsConfig.LOG_INFO_HEADER + ")");
        realm.executeTransactionAsync(bgRealm -> {
            AdapterUser u = bgRealm.where(AdapterUser.class)
                    .findFirst();
            if (u != null) {
                u.setLastAdapterId(adapterId);
            }
        });
    }


    /**
     * If no user exists, a new one is created holding only the registration id. Otherwise only the
     * first user is updated.
     */
    public void updateUserRegistrationId(String registrationId) {

        isConfigurationRealm();

        Log.i(CommandsConfig.LOG_INFO_HEADER, "updateUserRegistrationId(" + CommandsConfig.LOG_INFO_HEADER + ")");
        realm.executeTransactionAsync(bgRealm -> {
            RealmResults<AdapterUser> users = bgRealm.where(AdapterUser.class).findAll();
            if(users == null || users.size() == 0 ) {
                AdapterUser u = new AdapterUser();
                u.setRegistrationId(registrationId);
                bgRealm.copyToRealm(u);
            } else {
                AdapterUser u = bgRealm.where(AdapterUser.class)
                        .findFirst();
                if (u != null) {
                    u.setRegistrationId(registrationId);
                }
            }
        });
    }

}
