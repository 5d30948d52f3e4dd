/*
 * Declares reflective handles on the hidden PackageParser and its nested Package, PackageLite,
 * Component, Activity, Service, Provider, Permission, PermissionGroup and IntentInfo classes. Each
 * static block or static initializer binds its holder class to the platform class named in the
 * string. The annotations name the platform member and its parameter types. A parse can then
 * construct a parser, set a callback, parse a file, collect certificates, generate an
 * ApplicationInfo and read the parsed package's fields, all without compile-time links to the
 * hidden API. Handles whose member a platform lacks may stay null, so readers check them before
 * use.
 */
package app.compat;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import app.reflect.ReflectConstructor;
import app.reflect.ReflectField;
import app.reflect.ReflectMethod;
import app.reflect.ReflectStaticMethod;
import app.reflect.ReflectedArgs;
import app.reflect.ReflectedClassSpec;
import app.reflect.ReflectedFieldSpec;
import app.reflect.ReflectedName;
import util.InterfaceCollector;

/**
 * Mirror of the legacy hidden android.content.pm.PackageParser and its nested classes.
 */
public class PackageParserHooks {

    static {
        InterfaceCollector.bind(PackageParserHooks.class, "android.content.pm.PackageParser");
    }

    /**
     * An empty name with no parameter types selects the parser's no-argument constructor.
     */
    @ReflectedClassSpec(name = "", value = {})
    public static ReflectConstructor<Object> parserConstructor;

    /**
     * A type of 1 gives a parameter by class name as a string, for classes that cannot be named at
     * compile time, here the nested Callback interface.
     */
    @ReflectedFieldSpec(name = "setCallback", value = @ReflectedArgs(type = 1, strings = "android.content.pm.PackageParser$Callback"))
    public static ReflectMethod<Void> setCallbackMethod;

    /**
     * parsePackage takes the APK file or folder plus parse flags, matching the two cases in
     * ParseRequest.
     */
    @ReflectedClassSpec(name = "parsePackage", value = {File.class, int.class})
    public static ReflectMethod<Object> parsePackageMethod;

    /**
     * The static certificate step, taking the package and a boolean; older platforms take an int.
     */
    @ReflectedFieldSpec(name = "collectCertificates", value = {
            @ReflectedArgs(type = 1, strings = "android.content.pm.PackageParser$Package"),
            @ReflectedArgs(classes = boolean.class)})
    public static ReflectMethod<Void> collectCertificatesMethod;

    /**
     * Both overloads are declared, so whichever one the running platform has can be bound; the
     * other stays unusable.
     */
    @ReflectedFieldSpec(name = "collectCertificates", value = {
            @ReflectedArgs(type = 1, strings = "android.content.pm.PackageParser$Package"),
            @ReflectedArgs(classes = int.class)})
    public static ReflectMethod<Void> collectCertificatesOldMethod;

    /**
     * The lite parse reads only the package's summary, such as LiteFields.packageName below,
     * without a full parse.
     */
    @ReflectedClassSpec(name = "parsePackageLite", value = {File.class, int.class})
    public static ReflectStaticMethod<Object> parsePackageLite;

    /**
     * The third parameter is a per-user state object, which ParserFactory supplies from TIRAMISU
     * on and ParserCompatHooks builds on older platforms.
     */
    @ReflectedFieldSpec(name = "generateApplicationInfo", value = {
            @ReflectedArgs(type = 1, strings = "android.content.pm.PackageParser$Package"),
            @ReflectedArgs(classes = int.class),
            @ReflectedArgs(type = 1, strings = "android.content.pm.pkg.FrameworkPackageUserState"),
            @ReflectedArgs(classes = int.class)})
    public static ReflectStaticMethod<ApplicationInfo> generateApplicationInfo;

    /**
     * Reads fields of a PackageLite, the result of parsePackageLite.
     */
    public static class LiteFields {
        static {
            InterfaceCollector.bind(LiteFields.class, "android.content.pm.PackageParser$PackageLite");
        }

        @ReflectedName(name = "packageName")
        public static ReflectField<String> packageName;
    }

    /**
     * The parser's callback, answering feature queries from the PackageManager it is given.
     */
    public static class PackageManagerCallback implements PackageParser.Callback {
        /**
         * Every feature query is passed on unchanged to this manager.
         */
        public final PackageManager packageManager;

        public PackageManagerCallback(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public boolean hasFeature(String feature) {
            return packageManager.hasSystemFeature(feature);
        }
    }

    /**
     * Reads fields of a parsed Package: code paths, split APKs, metadata, version, the component
     * lists and library requirements.
     */
    public static class ParserFields {
        static {
            InterfaceCollector.bind(ParserFields.class, "android.content.pm.PackageParser$Package");
        }

        @ReflectedName(name = "baseCodePath")
        public static ReflectField<String> baseCodePath;
        /**
         * The package keeps no separate resource path: resources come from the base code path.
         */
        @ReflectedName(name = "baseCodePath")
        public static ReflectField<String> resourcePath;
        @ReflectedName(name = "splitNames")
        public static ReflectField<String[]> splitNames;
        @ReflectedName(name = "splitCodePaths")
        public static ReflectField<String[]> splitCodePaths;
        @ReflectedName(name = "mAppMetaData")
        public static ReflectField<Bundle> metaData;
        @ReflectedName(name = "mSharedUserId")
        public static ReflectField<String> sharedUserId;
        @ReflectedName(name = "mVersionName")
        public static ReflectField<String> versionName;
        @ReflectedName(name = "applicationInfo")
        public static ReflectField<ApplicationInfo> applicationInfo;
        /**
         * Boxed Integer, so an unset or unbound value can be told apart from zero.
         */
        @ReflectedName(name = "uid")
        public static ReflectField<Integer> uid;
        @ReflectedClassSpec(name = "getLongVersionCode", value = {})
        public static ReflectMethod<Long> getLongVersionCode;
        @ReflectedName(name = "activities")
        public static ReflectField<List> activities;
        @ReflectedName(name = "services")
        public static ReflectField<List> services;
        @ReflectedName(name = "receivers")
        public static ReflectField<List> receivers;
        @ReflectedName(name = "providers")
        public static ReflectField<List> providers;
        @ReflectedName(name = "instrumentation")
        public static ReflectField<List> instrumentations;
        @ReflectedName(name = "usesLibraries")
        public static ReflectField<List> usesLibraries;
        @ReflectedName(name = "permissions")
        public static ReflectField<List> permissions;
        @ReflectedName(name = "permissionGroups")
        public static ReflectField<List> permissionGroups;
        @ReflectedName(name = "usesStaticLibraries")
        public static ReflectField<List> usesStaticLibraries;
        /**
         * Runs in step with usesStaticLibraries: the entry at index i is the version required for
         * the library at index i.
         */
        @ReflectedName(name = "usesStaticLibrariesVersions")
        public static ReflectField<long[]> usesStaticLibrariesVersions;
        @ReflectedName(name = "usesOptionalLibraries")
        public static ReflectField<List<String>> optionalLibraryNames;

        /**
         * Returns null both when the handle was not bound on this platform and when the package's
         * list is null, so callers must treat null as no libraries.
         */
        public static List<String> getLibraryNames(Object parsedPackage) {
            return usesLibraries != null ? usesLibraries.readValue(parsedPackage) : null;
        }

        /**
         * As with getLibraryNames, null covers both an unbound handle and an absent list.
         */
        public static List<String> getOptionalLibraryNames(Object parsedPackage) {
            return optionalLibraryNames != null ? optionalLibraryNames.readValue(parsedPackage) : null;
        }
    }

    /**
     * Reads fields shared by every parsed component: its class name, metadata and intent filters.
     */
    public static class ComponentHooks {
        static {
            InterfaceCollector.bind(ComponentHooks.class, "android.content.pm.PackageParser$Component");
        }

        @ReflectedName(name = "className")
        public static ReflectField<String> name;
        @ReflectedName(name = "metaData")
        public static ReflectField<Bundle> metaData;
        @ReflectedName(name = "intents")
        public static ReflectField<List> intents;

        /**
         * Returns the component's raw list of IntentInfo objects, or null when the handle is
         * unbound.
         */
        public static List getIntents(Object component) {
            return intents != null ? intents.readValue(component) : null;
        }
    }

    public static class ActivityHooks {
        /**
         * The bound class is kept in activityClass so parsed components can be checked against it;
         * the same pattern repeats for services, providers, permissions and permission groups
         * below.
         */
        public static Class<?> activityClass = InterfaceCollector.bind(ActivityHooks.class, "android.content.pm.PackageParser$Activity");

        @ReflectedName(name = "info")
        public static ReflectField<Object> activityInfo;
    }

    public static class ServiceHooks {
        public static Class<?> serviceClass = InterfaceCollector.bind(ServiceHooks.class, "android.content.pm.PackageParser$Service");

        @ReflectedName(name = "info")
        public static ReflectField<Object> serviceInfo;
    }

    public static class ProviderHooks {
        public static Class<?> providerClass = InterfaceCollector.bind(ProviderHooks.class, "android.content.pm.PackageParser$Provider");

        @ReflectedName(name = "info")
        public static ReflectField<Object> providerInfo;
        /**
         * Boxed Boolean for the provider's syncable flag.
         */
        @ReflectedName(name = "syncable")
        public static ReflectField<Boolean> syncable;
    }

    public static class PermissionHooks {
        public static Class<?> permissionClass = InterfaceCollector.bind(PermissionHooks.class, "android.content.pm.PackageParser$Permission");

        @ReflectedName(name = "info")
        public static ReflectField<android.content.pm.PermissionInfo> permissionInfo;
        /**
         * Points at the parsed PermissionGroup object this permission belongs to, not at a group
         * info.
         */
        @ReflectedName(name = "group")
        public static ReflectField<Object> permissionGroup;
    }

    public static class PermissionGroupHooks {
        public static Class<?> permissionGroupClass = InterfaceCollector.bind(PermissionGroupHooks.class, "android.content.pm.PackageParser$PermissionGroup");

        @ReflectedName(name = "info")
        public static ReflectField<android.content.pm.PermissionGroupInfo> permissionGroupInfo;
    }

    /**
     * The parser's IntentInfo keeps its own label, icon and logo beside the copied filter.
     */
    public static class IntentFilterHooks {
        static {
            // autoVerify and preferred are read here, as well as the label, icon, logo and banner
            // values.
            InterfaceCollector.bind(IntentFilterHooks.class, "android.content.pm.PackageParser$IntentInfo");
        }

        @ReflectedName(name = "autoVerify")
        public static ReflectField<Boolean> autoVerify;
        @ReflectedName(name = "icon")
        public static ReflectField<Integer> icon;
        @ReflectedName(name = "nonLocalizedLabel")
        public static ReflectField<CharSequence> label;
        @ReflectedName(name = "logo")
        public static ReflectField<Integer> logo;
        @ReflectedName(name = "labelRes")
        public static ReflectField<Integer> labelRes;
        @ReflectedName(name = "banner")
        public static ReflectField<Integer> banner;
        @ReflectedName(name = "preferred")
        public static ReflectField<Integer> preferred;
    }
}
