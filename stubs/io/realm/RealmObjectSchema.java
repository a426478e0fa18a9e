// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import java.lang.reflect.Field;

/**
 * The schema of one class during a migration. The stored objects are instances of the current model
 * class, so a field always exists under its current name: renameField and addField check that the model
 * has the field (of the given type) and leave the data as it is; transform visits every stored object.
 */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    private final Class<?> type;

    RealmObjectSchema(RealmStore store, Class<?> type) {
        this.store = store;
        this.type = type;
    }

    private Field requireField(String fieldName) {
        Field field = RealmStore.field(type, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + type.getSimpleName() + "': " + fieldName);
        }
        return field;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        requireField(newFieldName);
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (requireField(fieldName).getType() != fieldType) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of '" + type.getSimpleName() + "' is not a " + fieldType.getSimpleName());
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (RealmObject object : store.all(type)) function.apply(new DynamicRealmObject(store, object));
        return this;
    }
}
