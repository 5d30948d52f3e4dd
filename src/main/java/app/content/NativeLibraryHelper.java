/*
 * Mirrors the platform's internal NativeLibraryHelper through static reflective handles, with the
 * static block binding this class to the hidden class. Each field's annotation names a target
 * member and its parameters. The nested NativeLibraryHandle is bound the same way to the Handle
 * inner class, whose fields and static create method it exposes.
 */
package app.content;

import java.io.File;

import app.reflect.ReflectField;
import app.reflect.ReflectedArgs;
import app.reflect.ReflectedClassSpec;
import app.reflect.ReflectedFieldSpec;
import app.reflect.ReflectedName;
import app.reflect.ReflectStaticMethod;

import util.InterfaceCollector;

public class NativeLibraryHelper {
    /**
     * Parameters are a Handle, given by class name in strings with type 1, followed by File and
     * String given as Class objects.
     */
    @ReflectedFieldSpec(name = "copyNativeBinaries",
            value = {
                    @ReflectedArgs(strings = "com.android.internal.content.NativeLibraryHelper$Handle",
                            type = 1),
                    @ReflectedArgs(classes = {File.class, String.class})})
    public static ReflectStaticMethod<Integer> copyNativeBinariesMethod;

    /**
     * Same shape as copyNativeBinaries, with a String[] after the Handle.
     */
    @ReflectedFieldSpec(name = "findSupportedAbi",
            value = {
                    @ReflectedArgs(strings = "com.android.internal.content.NativeLibraryHelper$Handle",
                            type = 1),
                    @ReflectedArgs(classes = {String[].class})})
    public static ReflectStaticMethod<Integer> findSupportedAbiMethod;

    static {
        InterfaceCollector.bind(NativeLibraryHelper.class, "com.android.internal.content.NativeLibraryHelper");
    }

    public static class NativeLibraryHandle {
        static {
            // Binds this nested mirror to the $Handle inner class by name.
            InterfaceCollector.bind(NativeLibraryHandle.class, "com.android.internal.content.NativeLibraryHelper$Handle");
        }

        @ReflectedName(name = "apkPaths")
        public static ReflectField<String[]> apkPaths;
        @ReflectedName(name = "apkHandles")
        public static ReflectField<long[]> apkHandles;

        @ReflectedName(name = "extractNativeLibs")
        public static ReflectField<Boolean> extractNativeLibs;
        @ReflectedName(name = "multiArch")
        public static ReflectField<Boolean> multiArch;
        @ReflectedName(name = "debuggable")
        public static ReflectField<Boolean> debuggable;

        /**
         * Looks up a static create method that takes one File.
         */
        @ReflectedClassSpec(name = "create", value = {File.class})
        public static ReflectStaticMethod<Object> createMethod;
    }
}
