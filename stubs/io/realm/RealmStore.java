// Part of the Realm Java stand-in, with no Realm class of this name: the real library needs its native
// core (librealm-jni) and bytecode weaving, which a desktop JVM lacks; this class keeps the objects in memory.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one Realm file name: the stored objects of each model class. Every Realm instance of the
 * same name shares it. One write transaction at a time (the lock); a cancelled one restores the objects
 * and field values saved when it began.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private long version;
    private boolean writing;
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    private RealmStore(long version) {
        this.version = version;
    }

    /** The store of the configuration's name, migrated to its schema version when it was opened with an older one. */
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(configuration.name);
            if (store == null) {
                store = new RealmStore(configuration.schemaVersion);
                STORES.put(configuration.name, store);
            }
        }
        store.lock.lock();
        try {
            if (store.version > configuration.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                        + " is less than last set version " + store.version + ".");
            }
            if (store.version < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    // A missing migration fails with a RealmException here, unlike Realm, which
                    // throws RealmMigrationNeededException when a needed migration is missing.
                    throw new RealmException("Migration is required: schema version " + store.version + " -> "
                            + configuration.schemaVersion + " and no RealmMigration is set.");
                }
                store.begin();
                try {
                    configuration.migration.migrate(new DynamicRealm(store, configuration), store.version,
                            configuration.schemaVersion);
                } catch (RuntimeException | Error e) {
                    store.cancel();
                    throw e;
                }
                store.version = configuration.schemaVersion;
                store.commit();
            }
        } finally {
            store.lock.unlock();
        }
        return store;
    }

    /** The stored fields of a model class: not static, not transient, not @Ignore, up to RealmObject. */
    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    result.add(f);
                }
            }
            return result;
        });
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) return f;
        }
        return null;
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + field.getName(), e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write " + field.getName(), e);
        }
    }

    void begin() {
        lock.lock();
        if (writing) {
            lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writing = true;
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
            List<Field> fields = fields(e.getKey());
            for (RealmObject object : e.getValue()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = get(fields.get(i), object);
                savedValues.put(object, values);
            }
        }
    }

    void commit() {
        writing = false;
        savedTables = null;
        savedValues = null;
        lock.unlock();
    }

    void cancel() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) object.realmStore = null;
        }
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<RealmObject, Object[]> e : savedValues.entrySet()) {
            List<Field> fields = fields(e.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) set(fields.get(i), e.getKey(), e.getValue()[i]);
            e.getKey().realmStore = this;
        }
        commit();
    }

    void requireWrite() {
        if (!writing || !lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The stored objects of a class, as a list of their own. */
    List<RealmObject> all(Class<?> type) {
        // Reading takes the write lock here, so a query on another thread waits for an open write
        // transaction to end, unlike Realm, whose readers see the last committed version without
        // waiting.
        lock.lock();
        try {
            List<RealmObject> table = tables.get(type);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        } finally {
            lock.unlock();
        }
    }

    Iterable<Class<?>> storedClasses() {
        return new ArrayList<>(tables.keySet());
    }

    void add(RealmObject object) {
        requireWrite();
        tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
        object.realmStore = this;
    }

    void delete(RealmObject object) {
        requireWrite();
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) table.removeIf(o -> o == object);
        // A deleted object keeps its field values and stays readable here, unlike Realm, where
        // reading a deleted object throws IllegalStateException.
        object.realmStore = null;
    }
}
