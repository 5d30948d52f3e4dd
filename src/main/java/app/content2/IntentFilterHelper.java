/*
 * Binds IntentFilter's mActions and mCategories lists and its hasDataAuthority method, which takes
 * an AuthorityEntry. bindClass is given the Class object directly instead of a name.
 */
package app.content2;

import android.content.IntentFilter;

import java.util.ArrayList;

import app.reflect.ReflectField;
import app.reflect.ReflectMethod;
import app.reflect.ReflectedClassSpec;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class IntentFilterHelper {

    static {
        InterfaceCollector.bindClass(IntentFilterHelper.class, IntentFilter.class);
    }

    @ReflectedName(name = "mActions")
    public static ReflectField<ArrayList<String>> actions;

    @ReflectedName(name = "mCategories")
    public static ReflectField<ArrayList<String>> categories;

    @ReflectedClassSpec(name = "hasDataAuthority", value = IntentFilter.AuthorityEntry.class)
    public static ReflectMethod<Boolean> hasDataAuthority;
}
