// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import io.realm.exceptions.RealmException;
import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** An open Realm. Instances of one configuration name share the same stored objects. */
public class Realm implements Closeable {
    public interface Transaction {
        void execute(Realm realm);
    }

    private final RealmConfiguration configuration;
    final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        // Each call makes a new instance here, unlike Realm, which hands back the calling thread's
        // cached instance and counts its opens.
        return new Realm(configuration, RealmStore.open(configuration));
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** Runs the transaction; if it throws, every change it made is undone and the exception goes on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkOpen();
        store.begin();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            store.cancel();
            throw e;
        }
        store.commit();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        configuration.checkClass(clazz);
        return new RealmQuery<>(this, clazz);
    }

    private <E extends RealmObject> E newObject(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getSimpleName(), e);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        configuration.checkClass(clazz);
        store.requireWrite();
        if (RealmStore.primaryKey(clazz) != null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = newObject(clazz);
        store.add(object);
        return object;
    }

    /** Creates a stored object with the given primary key value, which must not be in use yet. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        configuration.checkClass(clazz);
        store.requireWrite();
        Field key = RealmStore.primaryKey(clazz);
        if (key == null) throw new IllegalStateException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        for (RealmObject existing : store.all(clazz)) {
            if (Objects.equals(RealmStore.get(key, existing), primaryKeyValue)) {
                throw new RealmException("Primary key value already exists: " + primaryKeyValue + " .");
            }
        }
        E object = newObject(clazz);
        RealmStore.set(key, object, primaryKeyValue);
        store.add(object);
        return object;
    }

    /** A detached deep copy: later changes to it are not stored, and it stays readable after close. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null || realmObject.realmStore == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copy(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> result = new ArrayList<>();
        if (realmObjects == null) return result;
        Map<Object, Object> copies = new IdentityHashMap<>();
        for (E object : realmObjects) {
            if (object == null || object.realmStore == null) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            result.add(copy(object, copies));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E source, Map<Object, Object> copies) {
        Object done = copies.get(source);
        if (done != null) return (E) done;
        E target = newObject((Class<E>) source.getClass());
        copies.put(source, target);
        for (Field field : RealmStore.fields(source.getClass())) {
            Object value = RealmStore.get(field, source);
            // Only linked objects and dates get their own copies here, and any other field value,
            // such as a list, is shared with the stored object, unlike Realm, which also copies
            // the elements of a RealmList.
            if (value instanceof RealmObject) value = copy((RealmObject) value, copies);
            else if (value instanceof Date) value = new Date(((Date) value).getTime());
            RealmStore.set(field, target, value);
        }
        return target;
    }

    @Override
    public void close() {
        // Closing here only marks this instance closed, with no thread check or open count, unlike
        // Realm, which throws IllegalStateException when closed from another thread.
        closed = true;
    }
}
