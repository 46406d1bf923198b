// Stand-in for Realm Java's io.realm.RealmChangeListener: the real library needs its native code,
// which doesn't load on a desktop JVM.
package io.realm;

/** Called with the changed results after a commit changed them. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
