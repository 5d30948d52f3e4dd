/*
 * Declares static reflective handles for the two setAppName overloads of
 * android.ddm.DdmHandleAppName, one taking a name and an int and one taking only a name, and
 * passes this class to InterfaceCollector.bind.
 */
package ddm;

import util.InterfaceCollector;

import app.reflect.ReflectStaticMethod;
import app.reflect.ReflectedClassSpec;

public class DdmAppName {

    static {
        InterfaceCollector.bind(DdmAppName.class,"android.ddm.DdmHandleAppName");
    }

    @ReflectedClassSpec(name = "setAppName",
            value = { String.class, int.class})
    public static ReflectStaticMethod<Object> setAppNameByStringInt;

    @ReflectedClassSpec(name = "setAppName",
            value = { String.class})
    public static ReflectStaticMethod<Object> setAppNameByString;
}
