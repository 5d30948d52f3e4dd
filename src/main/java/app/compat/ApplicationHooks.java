/*
 * Declares a reflective handle on ApplicationInfo's sharedLibraryInfos list, bound to that
 * platform class when this class loads.
 */
package app.compat;

import java.util.List;

import app.reflect.ReflectField;
import app.reflect.ReflectedName;
import util.InterfaceCollector;

public class ApplicationHooks {

    static {
        InterfaceCollector.bind(ApplicationHooks.class, "android.content.pm.ApplicationInfo");
    }

    @ReflectedName(name = "sharedLibraryInfos")
    public static ReflectField<List> sharedLibraries;
}
