/*
 * Runtime-kept field annotation giving a member name and its parameter classes directly.
 */
package app.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReflectedClassSpec {
    String name();

    Class[] value();
}
