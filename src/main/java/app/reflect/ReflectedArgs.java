/*
 * Runtime-kept parameter entry holding Class objects or class-name strings, plus an int type that
 * defaults to 0.
 */
package app.reflect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ReflectedArgs {
    Class[] classes() default {};

    String[] strings() default {};

    int type() default 0;
}
