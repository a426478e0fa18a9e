// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmSchema {
    private final RealmStore store;
    private final RealmConfiguration configuration;

    RealmSchema(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    /** The schema of the model class with this simple name, or null when the Realm has no such class. */
    public RealmObjectSchema get(String className) {
        List<Class<?>> known = new ArrayList<>();
        if (configuration.classes != null) known.addAll(configuration.classes);
        for (Class<?> type : store.storedClasses()) known.add(type);
        for (Class<?> type : known) {
            if (type.getSimpleName().equals(className)) return new RealmObjectSchema(store, type);
        }
        return null;
    }
}
