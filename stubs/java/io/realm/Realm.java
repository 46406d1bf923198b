// Stand-in for Realm Java's io.realm.Realm: the real library needs its native code, which doesn't
// load on a desktop JVM. The data lives in RealmStore, one per configuration name.
package io.realm;

import android.os.Handler;
import android.os.Looper;

/**
 * A handle on the object store named by a configuration. Every handle of the same name, and the
 * realm a transaction block receives, sees the same objects. Writes happen only inside
 * {@link #executeTransactionAsync}.
 */
public final class Realm {

    private static volatile RealmConfiguration defaultConfiguration;
    /** Open handles by configuration name: getInstance adds one, the first close takes it away. */
    private static final java.util.Map<String, Integer> OPEN = new java.util.HashMap<>();

    private final RealmConfiguration configuration;
    private volatile boolean closed;
    private boolean counted;

    /** A block of writes, run as one transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Opens the store named by the configuration (running its migration when the stored schema
     * version is lower) and returns a handle on it.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        RealmStore.of(configuration);
        Realm realm = new Realm(configuration);
        synchronized (OPEN) {
            OPEN.merge(configuration.getName(), 1, Integer::sum);
            realm.counted = true;
        }
        return realm;
    }

    /** The handles on the configuration's store opened by getInstance and not closed yet. */
    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        synchronized (OPEN) {
            return OPEN.getOrDefault(configuration.getName(), 0);
        }
    }

    /**
     * Opens the store of the configuration last given to {@link #setDefaultConfiguration}; before
     * any, the store of a default configuration ("default.realm", schema version 0).
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        return getInstance(configuration != null ? configuration : new RealmConfiguration.Builder().build());
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Marks this handle closed; the store and other handles on it stay open. */
    public void close() {
        synchronized (OPEN) {
            if (counted && !closed) {
                OPEN.merge(configuration.getName(), -1, Integer::sum);
            }
        }
        closed = true;
    }

    /** Starts a query over every stored object of the class. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Returns at once and runs the block later, on the main thread, as one write transaction against
     * this store (see RealmStore#execute): code after the call still sees the data as it was.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        final RealmStore store = store();
        new Handler(Looper.getMainLooper()).post(() -> store.execute(new Realm(configuration), transaction));
    }

    /** Stores a copy of an unmanaged object and returns the stored copy (inside a transaction). */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store().copyIn(object);
    }

    RealmStore store() {
        return RealmStore.of(configuration);
    }
}
