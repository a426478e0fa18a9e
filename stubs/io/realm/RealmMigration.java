// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
