/*
 * Binds handles to PackageBackwardCompatibility's static INSTANCE and to its modifySharedLibraries
 * method, which takes a parsed legacy Package. The instance read through enabled is the receiver
 * for processMethod.
 */
package app.compat;

import app.reflect.ReflectMethod;
import app.reflect.ReflectStaticField;
import app.reflect.ReflectedFieldSpec;
import app.reflect.ReflectedArgs;
import app.reflect.ReflectedName;
import util.InterfaceCollector;

/**
 * The platform's own post-parse step for a legacy package, where the platform still has one.
 */
public class ParserPackageHooks {

    static {
        InterfaceCollector.bind(ParserPackageHooks.class, "android.content.pm.PackageBackwardCompatibility");
    }

    /**
     * A null value means the running platform has no such instance, and the modifySharedLibraries
     * step cannot be run.
     */
    @ReflectedName(name = "INSTANCE")
    public static ReflectStaticField<Object> enabled;

    @ReflectedFieldSpec(name = "modifySharedLibraries", value = @ReflectedArgs(type = 1, strings = "android.content.pm.PackageParser$Package"))
    public static ReflectMethod<Void> processMethod;
}
