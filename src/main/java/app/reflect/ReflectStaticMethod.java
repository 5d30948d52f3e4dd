/*
 * Like ReflectMethod but for static methods: it uses the same name-and-types lookup, and
 * invokeStatic calls with no receiver.
 */
package app.reflect;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.InterfaceCollector;

public class ReflectStaticMethod<T> {
    public Method method;

    public ReflectStaticMethod(Class originalClass, Field structure)
                    throws NoSuchMethodException {
        Pair signature = InterfaceCollector.getSignature(structure);
        method = originalClass.getDeclaredMethod((String) signature.first,
                                (Class[]) signature.second);
        method.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T invokeStatic(Object[] args) {
        try {
            // On an instance method the null receiver makes invoke throw NullPointerException,
            // which is returned as null; void methods also give null.
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
