// Stand-in for Realm Java's io.realm.RealmObject: the real library needs its native code, which
// doesn't load on a desktop JVM.
package io.realm;

/**
 * Base class of the models. A model's non-static, non-transient fields are its stored columns; it
 * needs a no-argument constructor, which the store uses to rebuild objects. The objects a query
 * returns are the stored records themselves.
 */
public abstract class RealmObject {

    /** The store holding this object, or null while it is unmanaged. */
    transient RealmStore store;

    public RealmObject() {
    }

    /** Removes this object from its store. Only inside a transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not stored in a Realm, so it cannot be deleted.");
        }
        store.remove(this);
    }
}
