// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on the fields of one model class (a dotted name follows a link, as "record.id"). Conditions
 * join with AND unless or() stands between them; beginGroup()/endGroup() bracket them.
 */
public class RealmQuery<E extends RealmObject> {
    /** A bracket: alternatives (split by or()), each a list of conditions that must all hold. */
    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object object) {
            for (List<Predicate<Object>> all : alternatives) {
                if (all.stream().allMatch(p -> p.test(object))) return true;
            }
            return false;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    private Field[] path(String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] path = new Field[names.length];
        Class<?> type = clazz;
        for (int i = 0; i < names.length; i++) {
            path[i] = RealmStore.field(type, names[i]);
            if (path[i] == null || (i < names.length - 1 && !RealmObject.class.isAssignableFrom(path[i].getType()))) {
                throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' not found in class '" + type.getSimpleName() + "'.");
            }
            type = path[i].getType();
        }
        return path;
    }

    private static Object value(Object object, Field[] path) {
        for (Field field : path) {
            if (object == null) return null;
            object = RealmStore.get(field, object);
        }
        return object;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> condition) {
        Field[] path = path(fieldName);
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(o -> condition.test(value(o, path)));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(fieldName, list::contains);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return add(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        Group group = groups.pop();
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group);
        return this;
    }

    /** Nulls first when ascending; a later sort() decides first, earlier ones break its ties. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field[] path = path(fieldName);
        Comparator<Object> byField = Comparator.comparing(o -> value(o, path),
                Comparator.nullsFirst(RealmQuery::compare));
        if (sortOrder == Sort.DESCENDING) byField = byField.reversed();
        order = order == null ? byField : byField.thenComparing(order);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkOpen();
        if (groups.size() > 1) throw new UnsupportedOperationException("Missing endGroup()");
        Group where = groups.peek();
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.all(clazz)) {
            if (where.test(object)) found.add((E) object);
        }
        if (order != null) found.sort(order);
        // The results are a fixed list here, unlike Realm, whose RealmResults are live and update
        // when the stored data changes.
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
