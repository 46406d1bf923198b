// Stand-in for Realm Java's storage engine (not a public class of it): the real library keeps its
// data in native code, which doesn't load on a desktop JVM. This class does that work in plain Java
// for Realm, RealmQuery, RealmResults and RealmObject.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One object store per configuration name, holding the model objects themselves by class in
 * insertion order: a setter called on a queried object inside a transaction changes the stored
 * record, and objects read earlier show the new value. Each commit rewrites the store's file (named
 * by the configuration, in the app's files folder) and then calls the changed results' listeners
 * on the main thread.
 * <p>
 * Nothing hands Realm a Context (the app never calls Realm.init), so the files folder is the running
 * application's (ActivityThread.currentApplication(), which Robolectric also sets), looked up on
 * every use: a new application (a new Robolectric test) gets its own store. Without one the store
 * lives in memory only.
 * <p>
 * File format (Java serialization): the schema version (long), a {@code LinkedHashMap<String,
 * ArrayList<String>>} of column names by model class name, and a {@code LinkedHashMap<String,
 * ArrayList<HashMap<String, Object>>>} of rows (field name to String, boxed primitive or null).
 */
final class RealmStore {

    private static final String TAG = "RealmStore";
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    private final File file;
    private long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    private final List<WeakReference<RealmResults<?>>> watched = new ArrayList<>();
    private boolean inTransaction;

    /**
     * The store of this configuration's name in the current application's files folder. Opening it
     * reads its file, first running the migration when the file's schema version is lower than the
     * configured one; a new store starts at the configured version.
     */
    static RealmStore of(RealmConfiguration configuration) {
        File dir = filesDir();
        String key = dir == null ? "memory:" + configuration.getName() : new File(dir, configuration.getName()).getPath();
        synchronized (STORES) {
            RealmStore store = STORES.get(key);
            if (store == null) {
                store = new RealmStore(dir == null ? null : new File(key), configuration);
                STORES.put(key, store);
            }
            return store;
        }
    }

    private static File filesDir() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application == null ? null : ((Context) application).getFilesDir();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private RealmStore(File file, RealmConfiguration configuration) {
        this.file = file;
        this.schemaVersion = configuration.getSchemaVersion();
        if (file == null || !file.exists()) {
            write();
            return;
        }
        Map<String, RealmObjectSchema.Table> tables = new LinkedHashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            long storedVersion = in.readLong();
            Map<String, List<String>> columns = (Map<String, List<String>>) in.readObject();
            Map<String, List<Map<String, Object>>> rows = (Map<String, List<Map<String, Object>>>) in.readObject();
            for (String name : columns.keySet()) {
                tables.put(name, new RealmObjectSchema.Table(name, columns.get(name), rows.get(name)));
            }
            if (storedVersion < schemaVersion && configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(tables), storedVersion, schemaVersion);
            }
            for (RealmObjectSchema.Table table : tables.values()) {
                Class<?> type = Class.forName(table.className, true, RealmStore.class.getClassLoader());
                // As Realm does, a model field that the (migrated) file lacks fails the opening.
                for (String field : fields(type).keySet()) {
                    if (!table.columns.contains(field)) {
                        throw new IllegalStateException("Migration is required: property '" + type.getSimpleName() + "." + field + "' has been added.");
                    }
                }
                for (Map<String, Object> row : table.rows) {
                    RealmObject object = assign(newInstance(type), row);
                    object.store = this;
                    listOf(type).add(object);
                }
            }
            if (storedVersion < schemaVersion) {
                write();
            } else {
                schemaVersion = storedVersion;
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException("Cannot read the Realm file " + file, e);
        }
    }

    /** Writes the whole store to its file through a temporary file, so a failed write keeps the old one. */
    private void write() {
        if (file == null) {
            return;
        }
        LinkedHashMap<String, ArrayList<String>> columns = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<HashMap<String, Object>>> rows = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
            ArrayList<HashMap<String, Object>> tableRows = new ArrayList<>();
            for (RealmObject object : entry.getValue()) {
                tableRows.add(valuesOf(object));
            }
            columns.put(entry.getKey().getName(), new ArrayList<>(fields(entry.getKey()).keySet()));
            rows.put(entry.getKey().getName(), tableRows);
        }
        File temporary = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temporary)))) {
            out.writeLong(schemaVersion);
            out.writeObject(columns);
            out.writeObject(rows);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the Realm file " + file, e);
            return;
        }
        if (!temporary.renameTo(file)) {
            Log.e(TAG, "Cannot replace the Realm file " + file);
        }
    }

    /** The stored objects of a class that meet every condition, in insertion order. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> find(Class<E> type, List<RealmQuery.Condition> conditions) {
        List<E> found = new ArrayList<>();
        next:
        for (RealmObject object : listOf(type)) {
            for (RealmQuery.Condition condition : conditions) {
                if (Objects.equals(get(field(type, condition.fieldName), object), condition.value) != condition.equal) {
                    continue next;
                }
            }
            found.add((E) object);
        }
        return found;
    }

    /**
     * Runs a transaction block. On success the store is written to its file and the listeners are
     * called; if the block throws, its changes are undone and the error is logged, as for an
     * asynchronous transaction without an error callback.
     */
    synchronized void execute(Realm realm, Realm.Transaction transaction) {
        Map<Class<?>, List<RealmObject>> lists = new LinkedHashMap<>();
        Map<RealmObject, Map<String, Object>> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
            lists.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmObject object : entry.getValue()) {
                values.put(object, valuesOf(object));
            }
        }
        inTransaction = true;
        try {
            transaction.execute(realm);
        } catch (RuntimeException e) {
            for (List<RealmObject> list : objects.values()) {
                for (RealmObject object : list) {
                    object.store = null;
                }
            }
            objects.clear();
            objects.putAll(lists);
            for (Map.Entry<RealmObject, Map<String, Object>> entry : values.entrySet()) {
                assign(entry.getKey(), entry.getValue()).store = this;
            }
            Log.e(TAG, "The transaction failed and was cancelled", e);
            return;
        } finally {
            inTransaction = false;
        }
        write();
        new Handler(Looper.getMainLooper()).post(this::deliverChanges);
    }

    /** Stores a copy of an unmanaged object (an object already in this store is returned as it is). */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyIn(E object) {
        requireTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.store == this) {
            return object;
        }
        E copy = (E) assign(newInstance(object.getClass()), valuesOf(object));
        copy.store = this;
        listOf(object.getClass()).add(copy);
        return copy;
    }

    synchronized void remove(RealmObject object) {
        requireTransaction();
        for (Iterator<RealmObject> it = listOf(object.getClass()).iterator(); it.hasNext(); ) {
            if (it.next() == object) {
                it.remove();
            }
        }
        object.store = null;
    }

    private void requireTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Remembers (weakly) results that have listeners, so they are checked after each commit. */
    synchronized void watch(RealmResults<?> results) {
        watched.add(new WeakReference<RealmResults<?>>(results));
    }

    private void deliverChanges() {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<RealmResults<?>>> it = watched.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null || !results.hasListeners()) {
                    it.remove();
                } else {
                    live.add(results);
                }
            }
        }
        for (RealmResults<?> results : live) {
            results.notifyIfChanged();
        }
    }

    /**
     * The state of a result: each object and its field values, so two states are equal only if no
     * object was added, removed or changed.
     */
    synchronized List<Object> stateOf(List<? extends RealmObject> found) {
        List<Object> state = new ArrayList<>();
        for (RealmObject object : found) {
            state.add(object);
            state.add(valuesOf(object));
        }
        return state;
    }

    private List<RealmObject> listOf(Class<?> type) {
        List<RealmObject> list = objects.get(type);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(type, list);
        }
        return list;
    }

    /** The object's stored fields and their values (a row). */
    private static HashMap<String, Object> valuesOf(RealmObject object) {
        HashMap<String, Object> values = new HashMap<>();
        for (Field field : fields(object.getClass()).values()) {
            values.put(field.getName(), get(field, object));
        }
        return values;
    }

    /**
     * Sets the object's fields that the row holds. null is skipped for a primitive field, and a
     * value of the wrong type is logged and skipped.
     */
    private static RealmObject assign(RealmObject object, Map<String, Object> row) {
        for (Field field : fields(object.getClass()).values()) {
            Object value = row.get(field.getName());
            if (row.containsKey(field.getName()) && (value != null || !field.getType().isPrimitive())) {
                try {
                    field.set(object, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.w(TAG, "Cannot set " + field.getName() + " to " + value, e);
                }
            }
        }
        return object;
    }

    /** The stored fields of a model class (not static, not transient), by name. */
    private static Map<String, Field> fields(Class<?> type) {
        synchronized (FIELDS) {
            Map<String, Field> fields = FIELDS.get(type);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                            field.setAccessible(true);
                            fields.put(field.getName(), field);
                        }
                    }
                }
                FIELDS.put(type, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> type, String name) {
        Field field = fields(type).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
        }
        return field;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates a model object with its no-argument constructor, as Realm does. */
    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject needs a no-argument constructor: " + type.getName(), e);
        }
    }
}
