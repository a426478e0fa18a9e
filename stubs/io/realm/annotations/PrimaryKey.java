// Stand-in for the Realm Java class of this name: the real library needs its native core (librealm-jni)
// and bytecode weaving, which a desktop JVM lacks; this version keeps the objects in memory.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field whose value is unique among the objects of its class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
