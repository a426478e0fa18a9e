// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

/** The Realm handed to a RealmMigration, addressing the stored classes by name. */
public class DynamicRealm {
    private final RealmStore store;
    private final RealmConfiguration configuration;

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store, configuration);
    }
}
