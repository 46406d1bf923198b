// Stand-in for Realm Java's io.realm.RealmResults: the real library needs its native code, which
// doesn't load on a desktop JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The live result of a query: size and get always reflect the store as it is now, while an
 * iterator (and so a copy such as {@code new ArrayList<>(results)}) walks a snapshot. Read-only.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<RealmQuery.Condition> conditions;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<Object> state;

    RealmResults(Realm realm, Class<E> clazz, List<RealmQuery.Condition> conditions) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = conditions;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(current()).iterator();
    }

    /**
     * Calls the listener on the main thread after each later commit that changed these results
     * (an object added or removed, or a field of one of them changed). The store holds results
     * weakly, as Realm does: keep a reference to them for as long as the listener should run.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmStore store = realm.store();
        if (listeners.isEmpty()) {
            state = store.stateOf(current());
            store.watch(this);
        }
        listeners.add(listener);
    }

    /** Removes every listener; safe to call from inside a listener. */
    public void removeAllChangeListeners() {
        listeners.clear();
    }

    boolean hasListeners() {
        return !listeners.isEmpty();
    }

    void notifyIfChanged() {
        if (listeners.isEmpty()) {
            return;
        }
        List<Object> now = realm.store().stateOf(current());
        if (now.equals(state)) {
            return;
        }
        state = now;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    private List<E> current() {
        return realm.store().find(clazz, conditions);
    }
}
