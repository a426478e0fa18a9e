// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm;

import io.realm.annotations.RealmModule;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    /** The model classes of the modules; null when any class is allowed. */
    final Set<Class<?>> classes;
    final RealmMigration migration;
    final CompactOnLaunchCallback compactOnLaunch;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        classes = b.classes;
        migration = b.migration;
        compactOnLaunch = b.compactOnLaunch;
    }

    void checkClass(Class<?> type) {
        if (classes != null && !classes.contains(type)) {
            throw new io.realm.exceptions.RealmException(type.getSimpleName() + " is not part of the schema for this Realm.");
        }
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private Set<Class<?>> classes;
        private RealmMigration migration;
        private CompactOnLaunchCallback compactOnLaunch;

        /**
         * No earlier Realm.init(Context) is needed here, unlike Realm, whose no-argument Builder
         * throws IllegalStateException until init has run.
         */
        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            Set<Class<?>> result = new HashSet<>();
            Object[] all = new Object[additionalModules.length + 1];
            all[0] = baseModule;
            System.arraycopy(additionalModules, 0, all, 1, additionalModules.length);
            for (Object module : all) {
                RealmModule annotation = module == null ? null : module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                if (annotation.allClasses() || annotation.classes().length == 0) {
                    result = null;
                    break;
                }
                for (Class<?> c : annotation.classes()) result.add(c);
            }
            classes = result;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        /** Kept for the API; a store in memory has no file to compact, so the callback is never asked. */
        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            if (compactOnLaunch == null) throw new IllegalArgumentException("A non-null compactOnLaunch must be provided");
            this.compactOnLaunch = compactOnLaunch;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
