// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import java.lang.reflect.Field;

/** A stored object whose fields are read and written by name. */
public class DynamicRealmObject {
    private final RealmStore store;
    private final RealmObject object;

    DynamicRealmObject(RealmStore store, RealmObject object) {
        this.store = store;
        this.object = object;
    }

    private Field field(String fieldName) {
        Field field = RealmStore.field(object.getClass(), fieldName);
        if (field == null) throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        return field;
    }

    public String getString(String fieldName) {
        return (String) RealmStore.get(field(fieldName), object);
    }

    public void setString(String fieldName, String value) {
        store.requireWrite();
        RealmStore.set(field(fieldName), object, value);
    }
}
