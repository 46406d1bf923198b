// Stand-in for Realm Java's io.realm.DynamicRealm: the real library needs its native code, which
// doesn't load on a desktop JVM.
package io.realm;

import java.util.Map;

/** The stored tables as rows of named values, handed to a migration before any model object is built. */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(Map<String, RealmObjectSchema.Table> tables) {
        this.schema = new RealmSchema(tables);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
