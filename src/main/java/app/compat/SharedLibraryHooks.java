/*
 * Binds a handle to SharedLibraryInfo's getAllCodePaths, so a library's full list of code paths
 * can be read reflectively.
 */
package app.compat;

import java.util.List;

import app.reflect.ReflectMethod;
import app.reflect.ReflectedClassSpec;
import util.InterfaceCollector;

public class SharedLibraryHooks {

    static {
        InterfaceCollector.bind(SharedLibraryHooks.class, "android.content.pm.SharedLibraryInfo");
    }

    /**
     * Every code path of the library.
     */
    @ReflectedClassSpec(name = "getAllCodePaths", value = {})
    public static ReflectMethod<List> getAllCodePaths;
}
