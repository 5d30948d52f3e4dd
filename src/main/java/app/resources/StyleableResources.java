/*
 * Static handles to two styleable groups of the internal R$styleable class, AccountAuthenticator
 * and Window, bound in the static block. Each group is an int[] of attribute ids, and each Integer
 * beside it is an index into that array, following R's styleable naming.
 */
package app.resources;

import app.reflect.ReflectStaticField;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class StyleableResources {
    static {
        InterfaceCollector.bind(StyleableResources.class, "com.android.internal.R$styleable");
    }

    /**
     * The six Integer fields after this one index into this array; for example, its entry at
     * accountTypeId is the accountType attribute id.
     */
    @ReflectedName(name = "AccountAuthenticator")
    public static ReflectStaticField<int[]> accountAuthenticatorStyle;
    @ReflectedName(name = "AccountAuthenticator_accountType")
    public static ReflectStaticField<Integer> accountTypeId;
    @ReflectedName(name = "AccountAuthenticator_label")
    public static ReflectStaticField<Integer> accountLabelId;
    @ReflectedName(name = "AccountAuthenticator_icon")
    public static ReflectStaticField<Integer> accountIconId;
    @ReflectedName(name = "AccountAuthenticator_smallIcon")
    public static ReflectStaticField<Integer> accountSmallIconId;
    @ReflectedName(name = "AccountAuthenticator_accountPreferences")
    public static ReflectStaticField<Integer> accountPreferencesId;
    @ReflectedName(name = "AccountAuthenticator_customTokens")
    public static ReflectStaticField<Integer> accountCustomTokensId;

    /**
     * Window works the same way: windowTranslucentId, windowFloatingId and windowShowWallpaperId
     * are positions in this array.
     */
    @ReflectedName(name = "Window")
    public static ReflectStaticField<int[]> windowStyle;
    @ReflectedName(name = "Window_windowIsTranslucent")
    public static ReflectStaticField<Integer> windowTranslucentId;
    @ReflectedName(name = "Window_windowIsFloating")
    public static ReflectStaticField<Integer> windowFloatingId;
    @ReflectedName(name = "Window_windowShowWallpaper")
    public static ReflectStaticField<Integer> windowShowWallpaperId;
}
