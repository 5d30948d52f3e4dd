/*
 * Fills the static reflection handles of a mirror class from a named platform class, so hidden
 * members can be used where they exist and skipped where they don't. bind loads the class and
 * calls bindClass, which builds each handle through its (Class, Field) constructor. getSignature
 * reads a handle field's annotation into a method name and parameter types. Callers must check
 * each handle for null before using it.
 */
package util;

import android.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import app.reflect.ReflectConstructor;
import app.reflect.ReflectField;
import app.reflect.ReflectMethod;
import app.reflect.ReflectStaticField;
import app.reflect.ReflectStaticMethod;
import app.reflect.ReflectedArgs;
import app.reflect.ReflectedClassSpec;
import app.reflect.ReflectedFieldSpec;

/**
 * Binds a mirror class to a hidden platform class: each static handle of the mirror is filled from
 * the member its annotation names, and stays null where the platform lacks that member.
 */
public class InterfaceCollector {

    /**
     * Returns the named class, or null where the platform has none; the mirror's handles are
     * filled only when the class is found.
     */
    public static Class bind(Class mirror, String className) {
        Class<?> real;
        try {
            // Any Throwable, including a failed static initializer, counts as the class being
            // absent.
            real = Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
        bindClass(mirror, real);
        return real;
    }

    public static void bindClass(Class mirror, Class real) {
        for (Field field : mirror.getDeclaredFields()) {
            // Only static fields are filled, because the handles are set with a null receiver.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            if (type != ReflectConstructor.class && type != ReflectField.class && type != ReflectMethod.class
                    && type != ReflectStaticField.class && type != ReflectStaticMethod.class) {
                continue;
            }
            try {
                // Each handle type must offer a public constructor that takes the target class and
                // the mirror field.
                Constructor<?> handle = type.getConstructor(Class.class, Field.class);
                field.setAccessible(true);
                // A failure leaves the field as it was, which is null unless it was set before.
                field.set(null, handle.newInstance(real, field));
            } catch (Throwable e) {
                // The platform lacks this member: its handle stays null.
            }
        }
    }

    /**
     * The method name and parameter types that a handle's annotation gives; ReflectedArgs of type 1
     * name their classes by string.
     */
    public static Pair<String, Class[]> getSignature(Field field) throws NoSuchMethodException {
        ReflectedClassSpec classSpec = field.getAnnotation(ReflectedClassSpec.class);
        // ReflectedClassSpec wins when both annotations are present; for example,
        // UserHandleHooks.callingUserId gives ("getCallingUserId", no types).
        if (classSpec != null) {
            return new Pair<>(classSpec.name(), classSpec.value());
        }
        ReflectedFieldSpec fieldSpec = field.getAnnotation(ReflectedFieldSpec.class);
        // A field with neither annotation has no signature, which is reported as
        // NoSuchMethodException.
        if (fieldSpec == null) {
            throw new NoSuchMethodException(field.getName());
        }
        ArrayList<Class> types = new ArrayList<>();
        for (ReflectedArgs args : fieldSpec.value()) {
            // Groups add their types in order, so a type-1 group naming "android.os.Bundle" after
            // a class group yields those classes and then Bundle. One unresolvable name fails the
            // whole signature.
            if (args.type() == 1) {
                for (String name : args.strings()) {
                    try {
                        types.add(Class.forName(name));
                    } catch (ClassNotFoundException e) {
                        throw new NoSuchMethodException(fieldSpec.name() + ": " + name);
                    }
                }
            } else {
                types.addAll(Arrays.asList(args.classes()));
            }
        }
        return new Pair<>(fieldSpec.name(), types.toArray(new Class[0]));
    }

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }
}
