/*
 * Binds field handles to AttributionSourceState: the next field typed as an Object array, and the
 * packageName string.
 */
package app.content2;

import app.reflect.ReflectField;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class AttributionSourceState {

    static {
        InterfaceCollector.bind(AttributionSourceState.class, "android.content.AttributionSourceState");
    }

    @ReflectedName(name = "next")
    public static ReflectField<Object[]> next;

    @ReflectedName(name = "packageName")
    public static ReflectField<String> packageName;
}
