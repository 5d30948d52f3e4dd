/*
 * Wraps one declared constructor of a target class, found by the parameter types that
 * InterfaceCollector derives from a descriptor field.
 */
package app.reflect;

import android.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import util.InterfaceCollector;

public class ReflectConstructor<T> {
    public final Constructor<T> constructor;

    @SuppressWarnings("unchecked")
    public ReflectConstructor(Class originalClass, Field typeStructure)
                    throws NoSuchMethodException {
        Pair signature = InterfaceCollector.getSignature(typeStructure);
        // signature.first is ignored; if no constructor matches, NoSuchMethodException leaves this
        // constructor.
        constructor = originalClass.getDeclaredConstructor((Class[]) signature.second);
        constructor.setAccessible(true);
    }

    public T instantiate(Object[] args) {
        try {
            return constructor.newInstance(args);
        } catch (Exception e) {
            // newInstance never returns null, so null here means failure, including an exception
            // thrown by the wrapped constructor.
            return null;
        }
    }
}
