/*
 * Wraps a declared method of a target class, found by the name and parameter types that
 * InterfaceCollector derives from a descriptor field.
 */
package app.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.InterfaceCollector;

public class ReflectMethod<T> {
    public Method method;

    public ReflectMethod(Class originalClass, Field structure)
                    throws NoSuchMethodException {
        Pair signature = InterfaceCollector.getSignature(structure);
        // getDeclaredMethod searches only originalClass, so inherited methods are not found.
        method = originalClass.getDeclaredMethod((String) signature.first,
                                (Class[]) signature.second);
        method.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T invoke(Object binding, Object[] args) {
        try {
            return (T) method.invoke(binding, args);
        } catch (Exception e) {
            // Every exception, including one thrown inside the target method, ends here as null,
            // and void methods give null as well.
            return null;
        }
    }
}
