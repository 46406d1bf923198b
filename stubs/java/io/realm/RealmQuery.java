// Stand-in for Realm Java's io.realm.RealmQuery: the real library needs its native code, which
// doesn't load on a desktop JVM.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the fields of one model class, compared by Java field name. null is a value like
 * any other: equalTo(field, null) matches null, and notEqualTo(field, "") matches null too.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Keeps the objects whose field equals the value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, true);
    }

    /** Keeps the objects whose field differs from the value. */
    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    /** All matches, in insertion order, as live results that follow later commits. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, new ArrayList<>(conditions));
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> found = realm.store().find(clazz, conditions);
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean equal) {
        RealmStore.field(clazz, fieldName);
        conditions.add(new Condition(fieldName, value, equal));
        return this;
    }

    static final class Condition {
        final String fieldName;
        final Object value;
        final boolean equal;

        Condition(String fieldName, Object value, boolean equal) {
            this.fieldName = fieldName;
            this.value = value;
            this.equal = equal;
        }
    }
}
