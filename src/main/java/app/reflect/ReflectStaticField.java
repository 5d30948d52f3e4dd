package app.reflect;

import java.lang.reflect.Field;

public class ReflectStaticField<T> {
    public Field field;

    public ReflectStaticField(Class originalClass, Field f)
                    throws NoSuchFieldException {
        if (!f.isAnnotationPresent(ReflectedName.class)) {
            throw new NoSuchFieldException(f.getName());
        }
        Class<?> real_class = originalClass;
        String real_name = f.getAnnotation(ReflectedName.class).name();
        field = real_class.getDeclaredField(real_name);
        field.setAccessible(true);
    }

    @SuppressWarnings("unchecked")
    public T readValue() {
        try {
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
