// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** The objects a query found, in its sort order. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes every object of these results from the Realm (inside a transaction); true if any was there. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.requireWrite();
        boolean any = !items.isEmpty();
        for (E item : items) realm.store.delete(item);
        items.clear();
        return any;
    }

    public RealmResults<E> createSnapshot() {
        return new RealmResults<>(realm, new ArrayList<>(items));
    }
}
