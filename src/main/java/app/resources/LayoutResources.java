/*
 * Binds the internal R$layout class and keeps what bind returns; no individual fields are mapped.
 */
package app.resources;

import util.InterfaceCollector;

public class LayoutResources {
    public static Class<?> layoutClass = InterfaceCollector.bind(LayoutResources.class, "com.android.internal.R$layout");
}
