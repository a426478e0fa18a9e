// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

/** Base of the model classes. An object made by Realm.createObject is stored (managed) until deleted. */
public abstract class RealmObject {
    /** The store holding this object; null while unmanaged. Transient, so serializers leave it out. */
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Only managed objects that are still in the Realm can be deleted.");
        }
        realmStore.delete(this);
    }
}
