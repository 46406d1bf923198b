// Stand-in for Realm Java's io.realm.OrderedRealmCollection: the real library needs its native
// code, which doesn't load on a desktop JVM.
package io.realm;

import java.util.List;

/** An ordered collection of stored objects; RealmResults is one. */
public interface OrderedRealmCollection<E> extends List<E> {
}
