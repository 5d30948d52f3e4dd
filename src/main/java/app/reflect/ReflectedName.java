/*
 * Runtime-kept field annotation holding the target field's real name; ReflectField and
 * ReflectStaticField throw NoSuchFieldException without it.
 */
package app.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReflectedName {
    String name();
}
