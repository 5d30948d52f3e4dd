/*
 * Reflective handle to the hidden ReferrerIntent constructor taking an Intent and a String.
 */
package app.content;

import android.content.Intent;

import app.reflect.ReflectConstructor;
import app.reflect.ReflectedClassSpec;

import util.InterfaceCollector;

public class ReferrerIntentAccess {
    /**
     * The empty name does no harm, since ReflectConstructor reads only the parameter types from
     * the signature.
     */
    @ReflectedClassSpec(name = "", value = {Intent.class, String.class})
    public static ReflectConstructor<Intent> referrerIntentConstructor;

    static {
        InterfaceCollector.bind(ReferrerIntentAccess.class, "com.android.internal.content.ReferrerIntent");
    }
}
