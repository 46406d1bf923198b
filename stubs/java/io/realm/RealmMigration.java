// Stand-in for Realm Java's io.realm.RealmMigration: the real library needs its native code, which
// doesn't load on a desktop JVM.
package io.realm;

/** Brings a store written at an older schema version up to the configured one, once, on opening. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
