/*
 * Binds a handle to the ability shell's application-change receiver for its onBundleUpdated
 * method. The method's BundleInfo parameter is given by class name as a string rather than as a
 * Class.
 */
package app.bundle.bridge;

import app.reflect.ReflectMethod;
import app.reflect.ReflectedArgs;
import app.reflect.ReflectedFieldSpec;
import util.InterfaceCollector;

public class BundleUpdateHook {

    static {
        // The receiver class name differs between platform builds
        if (InterfaceCollector.bind(BundleUpdateHook.class, "ohos.abilityshell.HarmonyLoader$ApplicationChangeReceive") == null) {
            // Tried only when binding the first name returns null, so the handle is bound to
            // whichever of the two receiver classes bind resolves.
            InterfaceCollector.bind(BundleUpdateHook.class, "ohos.abilityshell.HarmonyLoader$O000000");
        }
    }

    @ReflectedFieldSpec(name = "onBundleUpdated", value = @ReflectedArgs(type = 1, strings = "ohos.bundle.BundleInfo"))
    public static ReflectMethod onBundleUpdated;

}
