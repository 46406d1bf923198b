// Stand-in for Realm Java's io.realm.DynamicRealmObject: the real library needs its native code,
// which doesn't load on a desktop JVM.
package io.realm;

import java.util.Map;

/** One stored row during a migration, read and written by column name. */
public class DynamicRealmObject {

    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    /** Sets the value of a column of this row. */
    public void set(String fieldName, Object value) {
        row.put(fieldName, value);
    }
}
