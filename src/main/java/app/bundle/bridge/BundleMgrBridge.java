/*
 * Binds handles to the ability shell's bundle manager bridge class: its static bundleMgrProxy
 * field and its initBundleMgrProxy method, which takes no arguments. bridgeClass holds whatever
 * bind returns for that class name.
 */
package app.bundle.bridge;

import app.reflect.ReflectMethod;
import app.reflect.ReflectStaticField;
import app.reflect.ReflectedClassSpec;
import app.reflect.ReflectedName;
import util.InterfaceCollector;

public class BundleMgrBridge {

    public static Class bridgeClass = InterfaceCollector.bind(BundleMgrBridge.class, "ohos.abilityshell.BundleMgrBridge");

    @ReflectedName(name = "bundleMgrProxy")
    public static ReflectStaticField bundleMgrProxy;

    @ReflectedClassSpec(name = "initBundleMgrProxy", value = {})
    public static ReflectMethod initBundleMgrProxy;
}
