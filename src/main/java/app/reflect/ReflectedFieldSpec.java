/*
 * Runtime-kept field annotation giving a member name, with its parameters as ReflectedArgs entries
 * that can name classes by string.
 */
package app.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReflectedFieldSpec {
    String name();

    ReflectedArgs[] value();
}
