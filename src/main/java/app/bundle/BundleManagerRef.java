/*
 * Binds reflective handles to the bundle manager class named in the static block: a static
 * getInstance that takes no arguments, and an instance getBundleInfo that takes a String and an
 * int.
 */
package app.bundle;

import app.reflect.ReflectMethod;
import app.reflect.ReflectStaticMethod;
import app.reflect.ReflectedClassSpec;

import util.InterfaceCollector;

public class BundleManagerRef {

    static {
        InterfaceCollector.bind(BundleManagerRef.class, "ohos.bundle.BundleManager");
    }

    @ReflectedClassSpec(name = "getInstance", value = {})
    public static ReflectStaticMethod getInstance;

    @ReflectedClassSpec(name = "getBundleInfo", value = {String.class, int.class})
    public static ReflectMethod getBundleInfo;

}
