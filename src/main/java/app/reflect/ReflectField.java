/*
 * Wraps a field of a target class, named by a descriptor field's ReflectedName; readValue returns
 * null on failure.
 */
package app.reflect;

import java.lang.reflect.Field;

public class ReflectField<T> {
    public final Field field;

    public ReflectField(Class originalClass, Field field)
                    throws NoSuchFieldException {
        if (!field.isAnnotationPresent(ReflectedName.class)) {
            throw new NoSuchFieldException(field.getName());
        }
        String realName = field.getAnnotation(ReflectedName.class).name();
        // getDeclaredField searches only originalClass, not its superclasses.
        this.field = originalClass.getDeclaredField(realName);
        this.field.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T readValue(Object obj) {
        try {
            return (T) field.get(obj);
        } catch (Exception e) {
            // A field that really holds null also yields null, so callers cannot tell the two
            // cases apart.
            return null;
        }
    }
}
