/*
 * Static handles to the icon and widget_frame ids of the internal R$id class, which the static
 * block binds through InterfaceCollector.
 */
package app.resources;

import app.reflect.ReflectStaticField;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class IdResources {
    static {
        InterfaceCollector.bind(IdResources.class, "com.android.internal.R$id");
    }

    @ReflectedName(name = "icon")
    public static ReflectStaticField<Integer> icon;
    @ReflectedName(name = "widget_frame")
    public static ReflectStaticField<Integer> widgetFrame;
}
