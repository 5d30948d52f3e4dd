/*
 * Like ReflectField but for static fields: it uses the same ReflectedName lookup, and readValue
 * reads with no receiver.
 */
package app.reflect;

import java.lang.reflect.Field;

public class ReflectStaticField<T> {
    public Field field;

    public ReflectStaticField(Class originalClass, Field f)
                    throws NoSuchFieldException {
        if (!f.isAnnotationPresent(ReflectedName.class)) {
            throw new NoSuchFieldException(f.getName());
        }
        String realName = f.getAnnotation(ReflectedName.class).name();
        field = originalClass.getDeclaredField(realName);
        field.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T readValue() {
        try {
            // A null receiver suits static fields only; on an instance field get throws
            // NullPointerException, which the catch turns into null.
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
