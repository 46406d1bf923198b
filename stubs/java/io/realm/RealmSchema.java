// Stand-in for Realm Java's io.realm.RealmSchema: the real library needs its native code, which
// doesn't load on a desktop JVM.
package io.realm;

import java.util.Map;

/** The stored classes of a store being migrated. */
public class RealmSchema {

    private final Map<String, RealmObjectSchema.Table> tables;

    RealmSchema(Map<String, RealmObjectSchema.Table> tables) {
        this.tables = tables;
    }

    /** The schema of the stored class with this simple name (such as "Adapter"), or null. */
    public RealmObjectSchema get(String className) {
        for (RealmObjectSchema.Table table : tables.values()) {
            if (table.className.endsWith("." + className) || table.className.endsWith("$" + className)) {
                return new RealmObjectSchema(table);
            }
        }
        return null;
    }
}
