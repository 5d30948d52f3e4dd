/*
 * Binds a no-argument constructor handle to PackageUserState. Below TIRAMISU it yields a default
 * per-user state for the parser's generate methods, as ParserFactory does from TIRAMISU on.
 */
package app.compat;

import app.reflect.ReflectConstructor;
import app.reflect.ReflectedClassSpec;
import util.InterfaceCollector;

/**
 * Below TIRAMISU, the per-user package state that the parser's generate methods take.
 */
public class ParserCompatHooks {

    static {
        InterfaceCollector.bind(ParserCompatHooks.class, "android.content.pm.PackageUserState");
    }

    @ReflectedClassSpec(name = "", value = {})
    public static ReflectConstructor<Object> constructor;
}
