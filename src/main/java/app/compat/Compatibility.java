/*
 * Binds a static-field handle, typed only as Object, to the sCallbacks field of the platform
 * Compatibility class.
 */
package app.compat;

import app.reflect.ReflectStaticField;
import app.reflect.ReflectedName;
import util.InterfaceCollector;

public class Compatibility {

    static {
        InterfaceCollector.bind(Compatibility.class, "android.compat.Compatibility");
    }

    @ReflectedName(name = "sCallbacks")
    public static ReflectStaticField<Object> callbacks;

}
