/*
 * Parses an app package, given as an archive file or a folder, through reflected platform parser
 * hooks. It turns the result into a flat snapshot of paths, split names, metadata, version, label,
 * seInfo, gids and shared libraries, plus wrappers for every component. The constructor does all
 * of this in one pass: it builds a ParserHolder, creates and runs the parser, then either runs a
 * processing hook or notifies registered callbacks, collects certificates and copies fields out.
 * The generate methods later copy that snapshot into fresh PackageInfo, ApplicationInfo and
 * component info objects for one user entry, with the data folder moved under the host's own data
 * folder. The nested classes wrap each raw parsed object, keeping its info object and intent
 * filters with links back to their owner.
 */
package parser;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;

import androidx.core.os.u39fperationCompat;

import app.packages.ParceledSettings;
import app.packages.ParseRequest;
import app.packages.ParserCallback;
import app.packages.ParserCallbackRegistry;
import app.packages.PackageManagerService;
import app.compat.PackageParserHooks;
import app.compat.ParserPackageHooks;
import app.compat.ApplicationHooks;
import app.compat.SharedLibraryHooks;
import app.reflect.ReflectConstructor;
import app.reflect.ReflectField;
import app.reflect.ReflectMethod;
import util.InterfaceCollector;
import app.text.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ParsedPackage {
    /**
     * Shares the parser, its raw result and the compat object with this class;
     * generateApplicationInfo depends on its parsedPackage being set.
     */
    public final ParserHolder parserHolder;
    /**
     * The raw parser result, assigned only after the null check, so it is the same object as
     * parserHolder.parsedPackage.
     */
    public final Object parsedPackage;
    public String packageName;
    public PackageComponents components;
    public final ParseRequest params;
    /**
     * The installed package of the same name, or null when no package by that name is installed.
     */
    public PackageInfo packageInfo;
    /**
     * The host app's own PackageInfo, fetched with GET_GIDS so that gids can be copied from it.
     */
    public final PackageInfo selfPackageInfo;
    public String baseCodePath;
    public String resourcePath;
    public String sourcePath;
    public String codeDir;
    public String[] splitNames;
    public String[] splitCodePaths;
    public Bundle metaData;
    public String sharedUserId;
    /**
     * Copied from the host's package rather than the parsed one, so every generated PackageInfo
     * carries the host's gids.
     */
    public final int[] gids;
    public long longVersionCode;
    public String appLabel;
    public String appVersion;
    public List<SharedLibraryInfo> sharedLibraries = new ArrayList<>();
    /**
     * Keyed by component name and filled only from receivers that have a name and at least one
     * filter; a second receiver with the same name replaces the first entry.
     */
    public Map<ComponentName, ArrayList<ParsedPackage.ActivityIntentInfo>> activityFilters = new HashMap<>();
    public String seInfo;
    public int targetFlags;
    public List<String> usesLibraries = new ArrayList<>();
    /**
     * On the callback branch this stays null unless at least one library path is found.
     */
    public String[] sharedLibraryFiles;
    public Context context;

    static {
        u39fperationCompat.init0(33);
    }

    /**
     * Throws AndroidRuntimeException when the parser cannot be created or the parse yields null;
     * reflection failures reach the caller as IllegalAccessException or InvocationTargetException.
     */
    public ParsedPackage(Context context, ParseRequest params) throws IllegalAccessException, InvocationTargetException {
        this.context = context;
        this.params = params;
        // Must come after params is set, because parsePackageName reads params.path; parserHolder
        // does not exist yet and is not needed here.
        this.packageName = parsePackageName();
        this.parserHolder = new ParserHolder(this.context);
        File parsePath;
        // The full parser is given a folder, so a single archive is parsed through its parent; for
        // example, a path ending in "app/base.apk" is parsed as "app".
        if (params.isFile) {
            parsePath = (new File(params.path)).getParentFile();
        } else {
            parsePath = new File(params.path);
        }
        ReflectConstructor<Object> parserConstructor = PackageParserHooks.parserConstructor;
        // A missing constructor hook leaves the parser null, which is reported as a creation
        // failure just below.
        this.parserHolder.parser = parserConstructor != null ? parserConstructor.instantiate(null) : null;
        if (this.parserHolder.parser == null) {
            throw new AndroidRuntimeException("create package parser for " + parsePath + " failed!");
        } else {
            // On O and later, a callback built from the host's PackageManager is installed before
            // parsing, but only when the setter hook exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager pm = this.parserHolder.context.getPackageManager();
                PackageParserHooks.PackageManagerCallback callback = new PackageParserHooks.PackageManagerCallback(pm);
                if (PackageParserHooks.setCallbackMethod != null) {
                    PackageParserHooks.setCallbackMethod.invoke(this.parserHolder.parser, new Object[]{callback});
                }
            }

            Object parsedPackage;
            if (PackageParserHooks.parsePackageMethod != null) {
                // Parses with flags 0; a missing parse hook yields null, which then fails the null
                // check further down.
                parsedPackage = PackageParserHooks.parsePackageMethod.method.invoke(this.parserHolder.parser, new Object[]{parsePath, 0});
            } else {
                parsedPackage = null;
            }
            this.parserHolder.parsedPackage = parsedPackage;

            // Only above P: an available processing hook takes priority, and the registered
            // callbacks run only when there is no such hook and the request asks for them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (ParserPackageHooks.enabled != null) {
                    ReflectMethod<Void> processMethod = ParserPackageHooks.processMethod;
                    if (processMethod != null && parsedPackage != null) {
                        processMethod.invoke(null, new Object[]{parsedPackage});
                    }
                } else if (params.useCallbacks) {
                    for (ParserCallback callback : ParserCallbackRegistry.holder.callbacks) {
                        // Callbacks receive this object while it is half built: packageName and
                        // parserHolder are set, but parsedPackage, components and every later
                        // field are still empty.
                        callback.onPackageParsed(this);
                    }
                }
            }

            if (this.parserHolder.parsedPackage == null) {
                throw new AndroidRuntimeException("parse " + parsePath + " failed!");
            } else {
                this.parsedPackage = this.parserHolder.parsedPackage;
                int flags;
                // Bit 64 is set only on P and later, so the boolean passed to the newer
                // certificate method is true there and false before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    flags = 64;
                } else {
                    flags = 0;
                }

                // The boolean form of the certificate method is preferred; the int form gets the
                // raw flags; with neither hook present, certificates are not collected.
                if (PackageParserHooks.collectCertificatesMethod != null) {
                    PackageParserHooks.collectCertificatesMethod.method.invoke(this.parserHolder.parser, new Object[]{this.parserHolder.parsedPackage, (flags & 64) != 0});
                } else if (PackageParserHooks.collectCertificatesOldMethod != null) {
                    PackageParserHooks.collectCertificatesOldMethod.method.invoke(this.parserHolder.parser, new Object[]{this.parserHolder.parsedPackage, flags});
                }

                // getPackageInfo needs a non-null name, because it builds a File from it;
                // parsePackageName returns null when the lite parse gives nothing.
                this.packageInfo = getPackageInfo(this.packageName, 0);
                this.selfPackageInfo = getPackageInfo(this.context.getPackageName(), PackageManager.GET_GIDS);
                String baseCodePath = PackageParserHooks.ParserFields.baseCodePath.readValue(this.parserHolder.parsedPackage);
                // The second argument becomes PackageComponents.name, so it holds the base code
                // path, not the package name; the component lists start empty and are filled
                // below.
                this.components = new PackageComponents(this, baseCodePath);
                this.baseCodePath = PackageParserHooks.ParserFields.baseCodePath.readValue(this.parserHolder.parsedPackage);
                this.resourcePath = PackageParserHooks.ParserFields.resourcePath.readValue(this.parserHolder.parsedPackage);
                // sourcePath keeps the request path exactly as given, while codeDir becomes the
                // parent folder when that path is a single file.
                this.sourcePath = params.path;
                this.codeDir = params.path;
                String[] names;
                if (params.isFile) {
                    this.codeDir = (new File(params.path)).getParent();
                }
                // The split fields are read defensively: a missing hook or a failed read gives
                // null. The metaData and sharedUserId reads below have no such guard and pass
                // IllegalAccessException on to the caller.
                try {
                    names = PackageParserHooks.ParserFields.splitNames != null ? (String[]) PackageParserHooks.ParserFields.splitNames.field.get(this.parserHolder.parsedPackage) : null;
                } catch (Exception e) {
                    names = null;
                }

                this.splitNames = names;
                try {
                    names = PackageParserHooks.ParserFields.splitCodePaths != null ? (String[]) PackageParserHooks.ParserFields.splitCodePaths.field.get(this.parserHolder.parsedPackage) : null;
                } catch (Exception e) {
                    names = null;
                }

                this.splitCodePaths = names;
                this.metaData = (Bundle) PackageParserHooks.ParserFields.metaData.field.get(this.parserHolder.parsedPackage);
                this.sharedUserId = (String) PackageParserHooks.ParserFields.sharedUserId.field.get(this.parserHolder.parsedPackage);
                this.longVersionCode = PackageParserHooks.ParserFields.getLongVersionCode.invoke(this.parserHolder.parsedPackage, null);

                // This pattern repeats for each component list: a null list is skipped, and each
                // raw element is wrapped with a back link to components, keeping the parser's
                // order.
                List activities = PackageParserHooks.ParserFields.activities.readValue(this.parserHolder.parsedPackage);
                if (activities != null) {
                    for (Object activity : activities) {
                        this.components.activities.add(new NewActivity(this.components, activity));
                    }
                }

                List services = PackageParserHooks.ParserFields.services.readValue(this.parserHolder.parsedPackage);
                if (services != null) {
                    for (Object service : services) {
                        this.components.services.add(new NewService(this.components, service));
                    }
                }

                // Receivers use the same wrapper class as activities, but they go into their own
                // list and are the only source of activityFilters.
                List receivers = PackageParserHooks.ParserFields.receivers.readValue(this.parserHolder.parsedPackage);
                if (receivers != null) {
                    for (Object item : receivers) {
                        NewActivity receiver = new NewActivity(this.components, item);
                        this.components.receivers.add(receiver);
                        if (receiver.getComponentName() != null && !InterfaceCollector.isEmpty(receiver.intents)) {
                            this.activityFilters.put(receiver.getComponentName(), receiver.intents);
                        }
                    }
                }

                List providers = PackageParserHooks.ParserFields.providers.readValue(this.parserHolder.parsedPackage);
                if (providers != null) {
                    for (Object provider : providers) {
                        this.components.providers.add(new NewProvider(this.components, provider));
                    }
                }

                List instrumentations = PackageParserHooks.ParserFields.instrumentations.readValue(this.parserHolder.parsedPackage);
                // Copied into this object's own list, so changes to it do not reach the parser's
                // list.
                List usesLibraries = PackageParserHooks.ParserFields.usesLibraries.readValue(this.parserHolder.parsedPackage);
                if (!InterfaceCollector.isEmpty(usesLibraries)) {
                    this.usesLibraries.addAll(usesLibraries);
                }

                List permissions = PackageParserHooks.ParserFields.permissions.readValue(this.parserHolder.parsedPackage);
                if (permissions != null) {
                    for (Object permission : permissions) {
                        this.components.permissions.add(new NewPermission(this.components, permission));
                    }
                }

                List permissionGroups = PackageParserHooks.ParserFields.permissionGroups.readValue(this.parserHolder.parsedPackage);
                if (permissionGroups != null) {
                    for (Object permissionGroup : permissionGroups) {
                        this.components.permissionGroups.add(new NewPermissionGroup(this.components, permissionGroup));
                    }
                }
                // Without callbacks, label, version, seInfo and libraries come from
                // PackageManager's view of the base code path. With callbacks, they come from the
                // parsed fields, and the library paths are resolved here by hand.
                if (!params.useCallbacks) {
                    // The base code path is an archive file in the usual case, so this takes the
                    // getPackageArchiveInfo route inside getPackageInfo.
                    PackageInfo baseInfo = getPackageInfo(this.baseCodePath, 0);
                    Pair<String, String> pair = getLabelAndVersion(baseInfo);
                    this.appLabel = pair.first;
                    this.appVersion = pair.second;
                    this.seInfo = getSeInfo(baseInfo);
                    ApplicationInfo applicationInfo = baseInfo.applicationInfo;
                    this.sharedLibraryFiles = applicationInfo.sharedLibraryFiles;
                    List sharedLibraries = null;
                    // The shared library list on ApplicationInfo is read through a hook; when the
                    // hook is absent, sharedLibraries stays empty.
                    ReflectField<List> sharedLibrariesField = ApplicationHooks.sharedLibraries;
                    if (sharedLibrariesField != null) {
                        sharedLibraries = sharedLibrariesField.readValue(applicationInfo);
                    }

                    if (sharedLibraries != null) {
                        this.sharedLibraries.addAll(sharedLibraries);
                    }
                } else {
                    Pair<String, String> pair = getLabelAndVersion(null);
                    this.appLabel = pair.first;
                    this.appVersion = pair.second;
                    this.seInfo = getSeInfo(null);
                    // Required names come first and optional ones after them; both go through the
                    // same lookup below.
                    List<String> libraryNames = new ArrayList<>();
                    List<String> requiredNames = PackageParserHooks.ParserFields.getLibraryNames(this.parsedPackage);
                    List<String> optionalNames = PackageParserHooks.ParserFields.getOptionalLibraryNames(this.parsedPackage);
                    if (!InterfaceCollector.isEmpty(requiredNames)) {
                        libraryNames.addAll(requiredNames);
                    }

                    if (!InterfaceCollector.isEmpty(optionalNames)) {
                        libraryNames.addAll(optionalNames);
                    }

                    // A set, so a jar reached through several names, or added again by static
                    // matching, is kept only once.
                    HashSet<String> paths = new HashSet<>();

                    for (int index = 0; index < libraryNames.size(); ++index) {
                        String libraryName = libraryNames.get(index);
                        String absolutePath = null;
                        if (libraryName != null) {
                            // Each name becomes a jar file under /system/framework; for example, a
                            // name "foo" would be looked up as /system/framework/foo.jar, and
                            // names without such a file are dropped.
                            String jarName = StringUtils.appendSuffix(libraryName, ".jar");
                            File jarFile = new File("/system/framework/", jarName);
                            if (jarFile.exists()) {
                                absolutePath = jarFile.getAbsolutePath();
                            }
                        }

                        if (absolutePath != null) {
                            paths.add(absolutePath);
                        }
                    }

                    // From Q on, the jar paths found so far are matched against known shared
                    // libraries, and static libraries are matched by name and version.
                    if (this.parsedPackage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        long[] versions = null;
                        List staticNames;
                        // If reading the versions throws after the names were read, the names are
                        // reset to null; either being null skips static matching.
                        try {
                            staticNames = PackageParserHooks.ParserFields.usesStaticLibraries != null ? (List) PackageParserHooks.ParserFields.usesStaticLibraries.field.get(this.parsedPackage) : null;
                            versions = PackageParserHooks.ParserFields.usesStaticLibrariesVersions != null ? (long[]) PackageParserHooks.ParserFields.usesStaticLibrariesVersions.field.get(this.parsedPackage) : null;
                        } catch (Exception e) {
                            staticNames = null;
                        }

                        // The system list is extended with libraries that PackageManagerService
                        // reports for the base code path; a null system list skips all matching,
                        // static matching included.
                        List<SharedLibraryInfo> allLibraries = this.context.getPackageManager().getSharedLibraries(131072);
                        if (allLibraries != null) {
                            List<SharedLibraryInfo> installedLibraries = PackageManagerService.get().getSharedLibraries(this.baseCodePath, 0, 0);
                            if (!InterfaceCollector.isEmpty(installedLibraries)) {
                                allLibraries.addAll(installedLibraries);
                            }
                            // Every library whose code paths contain a found jar is added once for
                            // each such jar, so a library that holds two of the jars is added
                            // twice.
                            for (String path : paths) {
                                for (SharedLibraryInfo library : allLibraries) {
                                    List libraryPaths = null;
                                    if (SharedLibraryHooks.getAllCodePaths != null) {
                                        libraryPaths = SharedLibraryHooks.getAllCodePaths.invoke(library, null);
                                    }
                                    if (libraryPaths != null && libraryPaths.contains(path)) {
                                        this.sharedLibraries.add(library);
                                    }
                                }
                            }

                            // Static shared libraries are matched by name and version
                            if (staticNames != null && versions != null) {
                                // Names and versions pair by index, and a length mismatch skips
                                // static matching entirely; for example, names [a, b] with
                                // versions [3, 5] require static library a at version 3 and b at
                                // version 5.
                                int size = staticNames.size();
                                if (size == versions.length) {
                                    for (int count = 0; count < size; count++) {
                                        boolean found = false;
                                        String name = (String) staticNames.get(count);
                                        for (int k = 0; k < allLibraries.size(); ++k) {
                                            SharedLibraryInfo item = allLibraries.get(k);
                                            // A candidate needs all four: it is not null, its type
                                            // is static, its long version equals the requested
                                            // version exactly, and its name matches.
                                            if (item == null || item.getType() != SharedLibraryInfo.TYPE_STATIC || item.getLongVersion() != versions[count] || !TextUtils.equals(item.getName(), name)) {
                                                continue;
                                            }

                                            List itemPaths = null;
                                            if (SharedLibraryHooks.getAllCodePaths != null) {
                                                itemPaths = SharedLibraryHooks.getAllCodePaths.invoke(item, null);
                                            }
                                            // A match contributes every code path it has and is
                                            // itself recorded; a library without readable paths
                                            // does not count as found.
                                            if (itemPaths != null) {
                                                paths.addAll(itemPaths);
                                                this.sharedLibraries.add(item);
                                                found = true;
                                            }
                                        }

                                        if (!found) {
                                            // When no static library matched, an installed package
                                            // with that name is tried, and its sourceDir is used
                                            // as the library path.
                                            PackageInfo installedPackage = PackageManagerService.get().getPackageInfo(0, name, 0);
                                            if (installedPackage != null) {
                                                if (installedPackage.applicationInfo != null) {
                                                    paths.add(installedPackage.applicationInfo.sourceDir);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only a non-empty set replaces sharedLibraryFiles, which is otherwise never
                    // assigned on this branch.
                    if (!InterfaceCollector.isEmpty(paths)) {
                        this.sharedLibraryFiles = paths.toArray(new String[paths.size()]);
                    }
                }
                this.gids = this.selfPackageInfo.gids;
            }
        }
    }

    /**
     * The package name that the request's file or folder declares; null where it holds no package.
     */
    public String parsePackageName() {
        // Unlike the full parse, the lite parse receives the request path as given, whether file
        // or folder, with flags 0; a missing result gives null.
        Object lite = PackageParserHooks.parsePackageLite.invokeStatic(new Object[]{new File(params.path), 0});
        return lite != null ? PackageParserHooks.LiteFields.packageName.readValue(lite) : null;
    }

    public final String getSeInfo(PackageInfo packageInfo) {
        // A given PackageInfo wins; with null, the seInfo comes from the ApplicationInfo held by
        // the parsed object, and null is returned when no ApplicationInfo is present.
        ApplicationInfo info = packageInfo != null ? packageInfo.applicationInfo : PackageParserHooks.ParserFields.applicationInfo.readValue(parsedPackage);
        return info != null ? info.seInfo : null;
    }

    /**
     * Label and version name, from the PackageInfo given or else from the parsed fields.
     */
    public final Pair<String, String> getLabelAndVersion(PackageInfo packageInfo) {
        // Labels are loaded through the host's PackageManager in both cases.
        PackageManager pm = context.getPackageManager();
        if (packageInfo != null) {
            return new Pair<>(packageInfo.applicationInfo.loadLabel(pm).toString(), packageInfo.versionName);
        }
        ApplicationInfo info = PackageParserHooks.ParserFields.applicationInfo.readValue(parsedPackage);
        return new Pair<>(info.loadLabel(pm).toString(), PackageParserHooks.ParserFields.versionName.readValue(parsedPackage));
    }

    public ApplicationInfo generateApplicationInfo(int flags, int entryId) {
        // Two steps: the holder has the platform build an ApplicationInfo for the calling user,
        // and then that copy is pointed at this snapshot's paths for the given entry.
        return adaptApplicationInfo(parserHolder.generateApplicationInfo(flags), flags, entryId);
    }

    /**
     * A copy that runs from the guest's paths, with its data in the host's folder for that user.
     */
    public final ApplicationInfo adaptApplicationInfo(ApplicationInfo applicationInfo, int flags, int entryId) {
        // A null ApplicationInfo from the platform step stays null here, so callers must handle
        // that.
        if (applicationInfo == null) {
            return null;
        }
        // Works on a copy, so the platform-built object is never changed.
        ApplicationInfo info = new ApplicationInfo(applicationInfo);
        info.sourceDir = info.publicSourceDir = baseCodePath;
        info.splitSourceDirs = info.splitPublicSourceDirs = splitCodePaths;
        // For example, entryId 2 and package "pkg" give "<host data dir>/guest/2/pkg".
        info.dataDir = new File(context.getDataDir(), "guest/" + entryId + "/" + packageName).getPath();
        info.seInfo = seInfo;
        // Without GET_SHARED_LIBRARY_FILES, the field keeps whatever the platform-built info held.
        if ((flags & PackageManager.GET_SHARED_LIBRARY_FILES) != 0) {
            info.sharedLibraryFiles = sharedLibraryFiles;
        }
        return info;
    }

    /**
     * The package as the given user sees it, with the components that the flags ask for.
     */
    public PackageInfo generatePackageInfo(int flags, int entryId) {
        // Top-level fields are copied from the snapshot. Each component array is built only when
        // its flag bit is set, and otherwise stays null. For example, GET_ACTIVITIES |
        // GET_SERVICES fills activities and services only. Permission groups are never included.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = appVersion;
        info.setLongVersionCode(longVersionCode);
        info.sharedUserId = sharedUserId;
        info.splitNames = splitNames;
        info.gids = gids;
        info.applicationInfo = generateApplicationInfo(flags, entryId);
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            // Arrays match the wrapper list sizes, and an entry is null where its wrapper has no
            // info object.
            info.activities = new ActivityInfo[components.activities.size()];
            for (int index = 0; index < info.activities.length; index++) {
                info.activities[index] = generateActivityInfo(components.activities.get(index), flags, entryId);
            }
        }
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            info.receivers = new ActivityInfo[components.receivers.size()];
            for (int index = 0; index < info.receivers.length; index++) {
                info.receivers[index] = generateActivityInfo(components.receivers.get(index), flags, entryId);
            }
        }
        if ((flags & PackageManager.GET_SERVICES) != 0) {
            info.services = new ServiceInfo[components.services.size()];
            for (int index = 0; index < info.services.length; index++) {
                info.services[index] = generateServiceInfo(components.services.get(index), flags, entryId);
            }
        }
        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            info.providers = new ProviderInfo[components.providers.size()];
            for (int index = 0; index < info.providers.length; index++) {
                info.providers[index] = generateProviderInfo(components.providers.get(index), flags, entryId);
            }
        }
        if ((flags & PackageManager.GET_PERMISSIONS) != 0) {
            info.permissions = new PermissionInfo[components.permissions.size()];
            for (int index = 0; index < info.permissions.length; index++) {
                info.permissions[index] = generatePermissionInfo(components.permissions.get(index), flags);
            }
        }
        return info;
    }

    public ActivityInfo generateActivityInfo(NewActivity activity, int flags, int entryId) {
        if (activity.activityInfo == null) {
            return null;
        }
        // Each component info gets its own copy plus a freshly generated ApplicationInfo, so n
        // components cause n platform calls.
        ActivityInfo info = new ActivityInfo(activity.activityInfo);
        info.applicationInfo = generateApplicationInfo(flags, entryId);
        return info;
    }

    public ServiceInfo generateServiceInfo(NewService service, int flags, int entryId) {
        if (service.serviceInfo == null) {
            return null;
        }
        ServiceInfo info = new ServiceInfo(service.serviceInfo);
        info.applicationInfo = generateApplicationInfo(flags, entryId);
        return info;
    }

    public ProviderInfo generateProviderInfo(NewProvider provider, int flags, int entryId) {
        if (provider.providerInfo == null) {
            return null;
        }
        ProviderInfo info = new ProviderInfo(provider.providerInfo);
        info.applicationInfo = generateApplicationInfo(flags, entryId);
        return info;
    }

    public static final PermissionInfo generatePermissionInfo(NewPermission permission, int flags) {
        // Returns a copy of the wrapped info, or null when the wrapper has none.
        return permission.permissionInfo != null ? new PermissionInfo(permission.permissionInfo) : null;
    }

    public static final PermissionGroupInfo generatePermissionGroupInfo(NewPermissionGroup permissionGroup, int flags) {
        // Returns a copy of the wrapped group info, or null when the wrapper has none.
        return permissionGroup.permissionGroupInfo != null ? new PermissionGroupInfo(permissionGroup.permissionGroupInfo) : null;
    }

    /**
     * The PackageInfo of an archive at that path, or else of the installed package of that name;
     * null where there is none.
     */
    public final PackageInfo getPackageInfo(String codePath, int flags) {
        PackageManager pm = context.getPackageManager();
        // Only an existing regular file is treated as an archive; anything else, such as a folder
        // or a plain package name, goes to the installed-package lookup, where an unknown name
        // gives null.
        if (new File(codePath).isFile()) {
            return pm.getPackageArchiveInfo(codePath, flags);
        }
        try {
            return pm.getPackageInfo(codePath, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Holds the wrapper lists for one parse, all sharing this instance as their owner; the lists
     * start empty and the ParsedPackage constructor fills them in parser order.
     */
    public static final class PackageComponents {
        /**
         * Links back to the ParsedPackage, whose packageName the component names are built from.
         */
        public ParsedPackage owner;
        /**
         * Receives the base code path from ParsedPackage, not the package name.
         */
        public String name;
        public final ArrayList<NewActivity> activities = new ArrayList<NewActivity>(0);
        public final ArrayList<NewActivity> receivers = new ArrayList<NewActivity>(0);
        public final ArrayList<NewProvider> providers = new ArrayList<NewProvider>(0);
        public final ArrayList<NewService> services = new ArrayList<NewService>(0);
        public final ArrayList<NewPermission> permissions = new ArrayList<NewPermission>(0);
        public final ArrayList<NewPermissionGroup> permissionGroups = new ArrayList<NewPermissionGroup>(0);
        public ParceledSettings signingDetails;
        public int uid;
        public ApplicationInfo applicationInfo;

        static {
            u39fperationCompat.init0(241);
        }

        public PackageComponents(ParsedPackage _ownerPackage, String packageName) {
            this.owner = _ownerPackage;
            this.name = packageName;
            Integer uid;
            // A missing hook or a failed read gives uid 0.
            try {
                Object parsed = _ownerPackage.parserHolder.parsedPackage;
                ReflectField uidField = PackageParserHooks.ParserFields.uid;
                // The boxed Integer is unboxed into the int field below.
                uid = uidField != null ? (Integer) uidField.field.get(parsed) : 0;
            } catch (Exception e) {
                uid = 0;
            }
            this.uid = uid;
        }

        @Override
        public String toString() {
            // Uses the owner's package name, not the name field.
            return "Package{" + owner.packageName + "}";
        }
    }

    /**
     * Base for every component wrapper, generic over the kind of intent filter its component
     * carries.
     */
    public static class ParsedComponent<II extends ParsedPackage.IntentInfo> {
        public ParsedPackage.PackageComponents owner;
        public String name;
        public Bundle metaData;
        public ComponentName componentName;
        /**
         * Starts as a shared-nothing empty list; subclasses replace it only when the raw component
         * has filters.
         */
        public ArrayList<II> intents = new ArrayList<>(0);

        static {
            u39fperationCompat.init0(238);
        }

        public ParsedComponent(ParsedPackage.PackageComponents _owner, Object o) {
            this.owner = _owner;
            ReflectField<String> nameField = PackageParserHooks.ComponentHooks.name;
            // A missing hook leaves the name null, and then getComponentName also returns null.
            this.name = nameField != null ? nameField.readValue(o) : null;
            ReflectField<Bundle> metaDataField = PackageParserHooks.ComponentHooks.metaData;
            this.metaData = metaDataField != null ? metaDataField.readValue(o) : null;
        }

        /**
         * Copy constructor; the new wrapper shares the same intents list object, so changes
         * through one are seen by the other.
         */
        public ParsedComponent(ParsedPackage.ParsedComponent<II> parsedComponent) {
            this.owner = parsedComponent.owner;
            this.intents = parsedComponent.intents;
            this.name = parsedComponent.name;
            this.metaData = parsedComponent.metaData;
            this.componentName = parsedComponent.componentName;
        }

        public void appendComponentShortName(StringBuilder builder) {
            ComponentName component = getComponentName();
            // Uses the flattened short form when a component name can be built and falls back to
            // the raw name; StringBuilder appends "null" when both are missing.
            builder.append(component != null ? component.flattenToShortString() : name);
        }

        public ComponentName getComponentName() {
            // Built on first use from the owning package's name plus this name, then cached, so a
            // later change to packageName does not update it.
            if (componentName == null && name != null) {
                componentName = new ComponentName(owner.owner.packageName, name);
            }
            return componentName;
        }
    }

    /**
     * Wraps a raw provider; the intent filters link back to this wrapper.
     */
    public static final class NewProvider extends ParsedPackage.ParsedComponent<ParsedPackage.ProviderIntentInfo> {
        public ProviderInfo providerInfo;
        public boolean isSyncable;

        static {
            u39fperationCompat.init0(291);
        }

        public NewProvider(ParsedPackage.PackageComponents _owner, Object provider) {
            super(_owner, provider);
            Class<?> providerClass = PackageParserHooks.ProviderHooks.providerClass;
            ReflectField<Object> providerInfoField;
            Object info;
            // The info is read only when the raw object is an instance of the hooked provider
            // class; otherwise it stays null, and generateProviderInfo then returns null.
            if (providerClass != null && providerClass.isInstance(provider) && (providerInfoField = PackageParserHooks.ProviderHooks.providerInfo) != null) {
                info = providerInfoField.readValue(provider);
            } else {
                info = null;
            }
            this.providerInfo = (ProviderInfo) info;
            ReflectField<Boolean> syncableField = PackageParserHooks.ProviderHooks.syncable;
            // A missing syncable hook gives false.
            this.isSyncable = syncableField != null ? syncableField.readValue(provider).booleanValue() : false;
            List list = PackageParserHooks.ComponentHooks.getIntents(provider);
            // With no filters, the inherited empty list is kept, never null.
            if (!InterfaceCollector.isEmpty(list)) {
                this.intents = new ArrayList<>(list.size());
                for (Object intent : list) {
                    this.intents.add(new ParsedPackage.ProviderIntentInfo(this, intent));
                }
            }
        }

        /**
         * Copy constructor; it shares the info object and the intents list with the source
         * wrapper.
         */
        public NewProvider(ParsedPackage.NewProvider parsedProvider) {
            super(parsedProvider);
            this.providerInfo = parsedProvider.providerInfo;
            this.isSyncable = parsedProvider.isSyncable;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Provider{");
            this.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Wraps a raw service in the same way as providers, without a syncable flag.
     */
    public static final class NewService extends ParsedPackage.ParsedComponent<ParsedPackage.ServiceIntentInfo> {
        public ServiceInfo serviceInfo;

        static {
            u39fperationCompat.init0(293);
        }

        public NewService(ParsedPackage.PackageComponents _owner, Object service) {
            super(_owner, service);
            Class<?> serviceClass = PackageParserHooks.ServiceHooks.serviceClass;
            ReflectField<Object> serviceInfoField;
            Object info;
            // As with providers, a class mismatch or a missing hook leaves serviceInfo null.
            if (serviceClass != null && serviceClass.isInstance(service) && (serviceInfoField = PackageParserHooks.ServiceHooks.serviceInfo) != null) {
                info = serviceInfoField.readValue(service);
            } else {
                info = null;
            }
            this.serviceInfo = (ServiceInfo) info;
            List list = PackageParserHooks.ComponentHooks.getIntents(service);
            if (!InterfaceCollector.isEmpty(list)) {
                this.intents = new ArrayList<>(list.size());
                for (Object intent : list) {
                    this.intents.add(new ParsedPackage.ServiceIntentInfo(this, intent));
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Service{");
            this.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Used for both activities and receivers, since both carry an ActivityInfo.
     */
    public static final class NewActivity extends ParsedPackage.ParsedComponent<ParsedPackage.ActivityIntentInfo> {
        public ActivityInfo activityInfo;

        static {
            u39fperationCompat.init0(250);
        }

        public NewActivity(ParsedPackage.PackageComponents _owner, Object activity) {
            super(_owner, activity);
            Class<?> activityClass = PackageParserHooks.ActivityHooks.activityClass;
            ReflectField<Object> activityInfoField;
            Object info;
            // As with the other wrappers, a class mismatch or a missing hook leaves activityInfo
            // null.
            if (activityClass != null && activityClass.isInstance(activity) && (activityInfoField = PackageParserHooks.ActivityHooks.activityInfo) != null) {
                info = activityInfoField.readValue(activity);
            } else {
                info = null;
            }
            this.activityInfo = (ActivityInfo) info;
            List list = PackageParserHooks.ComponentHooks.getIntents(activity);
            if (!InterfaceCollector.isEmpty(list)) {
                this.intents = new ArrayList<>(list.size());
                for (Object intent : list) {
                    this.intents.add(new ParsedPackage.ActivityIntentInfo(this, intent));
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Activity{");
            this.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Wraps a raw permission and, when present, the group it belongs to.
     */
    public static class NewPermission extends ParsedPackage.ParsedComponent<ParsedPackage.IntentInfo> {
        public PermissionInfo permissionInfo;
        public NewPermissionGroup permissionGroup;

        static {
            u39fperationCompat.init0(239);
        }

        public NewPermission(ParsedPackage.PackageComponents _owner, Object permission) {
            super(_owner, permission);
            Class<?> permissionClass = PackageParserHooks.PermissionHooks.permissionClass;
            Object permissionGroup = null;
            ReflectField<PermissionInfo> permissionInfoField;
            PermissionInfo info;
            if (permissionClass != null && permissionClass.isInstance(permission) && (permissionInfoField = PackageParserHooks.PermissionHooks.permissionInfo) != null) {
                info = permissionInfoField.readValue(permission);
            } else {
                info = null;
            }
            this.permissionInfo = info;
            // The group is read only for raw objects of the hooked permission class, and it is
            // wrapped with the same owner as the permission.
            if (permissionClass != null && permissionClass.isInstance(permission)) {
                ReflectField<Object> permissionGroupField = PackageParserHooks.PermissionHooks.permissionGroup;
                if (permissionGroupField != null) {
                    permissionGroup = permissionGroupField.readValue(permission);
                }
            }
            if (permissionGroup != null) {
                this.permissionGroup = new NewPermissionGroup(_owner, permissionGroup);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Permission{");
            this.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Wraps a raw permission group; its info stays null under the same class and hook checks as
     * the other wrappers.
     */
    public static class NewPermissionGroup extends ParsedPackage.ParsedComponent<ParsedPackage.IntentInfo> {
        public PermissionGroupInfo permissionGroupInfo;

        static {
            u39fperationCompat.init0(292);
        }

        public NewPermissionGroup(ParsedPackage.PackageComponents _owner, Object permissionGroup) {
            super(_owner, permissionGroup);
            Class<?> permissionGroupClass = PackageParserHooks.PermissionGroupHooks.permissionGroupClass;
            ReflectField<PermissionGroupInfo> permissionGroupInfoField;
            PermissionGroupInfo info;
            if (permissionGroupClass != null && permissionGroupClass.isInstance(permissionGroup) && (permissionGroupInfoField = PackageParserHooks.PermissionGroupHooks.permissionGroupInfo) != null) {
                info = permissionGroupInfoField.readValue(permissionGroup);
            } else {
                info = null;
            }
            this.permissionGroupInfo = info;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("PermissionGroup{");
            this.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Copies a raw intent filter through IntentFilter's copy constructor, so the raw object must
     * be an IntentFilter, or the cast fails.
     */
    public static class IntentInfo extends IntentFilter {
        public boolean autoVerify;
        public int icon;
        public CharSequence label;
        public int logo;

        public IntentInfo(Object o) {
            super((IntentFilter) o);
            ReflectField<Boolean> autoVerifyField = PackageParserHooks.IntentFilterHooks.autoVerify;
            // Each extra attribute falls back to its default (false, 0 or null) when its hook is
            // missing.
            this.autoVerify = autoVerifyField != null ? autoVerifyField.readValue(o).booleanValue() : false;
            ReflectField<Integer> iconField = PackageParserHooks.IntentFilterHooks.icon;
            this.icon = iconField != null ? iconField.readValue(o).intValue() : 0;
            ReflectField<CharSequence> labelField = PackageParserHooks.IntentFilterHooks.label;
            this.label = labelField != null ? labelField.readValue(o) : null;
            ReflectField<Integer> logoField = PackageParserHooks.IntentFilterHooks.logo;
            this.logo = logoField != null ? logoField.readValue(o).intValue() : 0;
            // These values are read but not kept
            ReflectField<Integer> labelResField = PackageParserHooks.IntentFilterHooks.labelRes;
            if (labelResField != null) {
                labelResField.readValue(o).intValue();
            }
            ReflectField<Integer> bannerField = PackageParserHooks.IntentFilterHooks.banner;
            if (bannerField != null) {
                bannerField.readValue(o).intValue();
            }
            ReflectField<Integer> preferredField = PackageParserHooks.IntentFilterHooks.preferred;
            if (preferredField != null) {
                preferredField.readValue(o).intValue();
            }
        }
    }

    /**
     * Keeps the filter together with the activity or receiver wrapper it came from.
     */
    public static final class ActivityIntentInfo extends ParsedPackage.IntentInfo {
        public ParsedPackage.NewActivity activity;

        static {
            u39fperationCompat.init0(247);
        }

        public ActivityIntentInfo(ParsedPackage.NewActivity newActivity, Object o) {
            super(o);
            this.activity = newActivity;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("ActivityIntentInfo{");
            activity.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Keeps the filter together with the service wrapper it came from.
     */
    public static final class ServiceIntentInfo extends ParsedPackage.IntentInfo {
        public ParsedPackage.NewService service;

        static {
            u39fperationCompat.init0(290);
        }

        public ServiceIntentInfo(ParsedPackage.NewService newService, Object o) {
            super(o);
            this.service = newService;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("ServiceIntentInfo{");
            service.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

    /**
     * Keeps the filter together with the provider wrapper it came from.
     */
    public static final class ProviderIntentInfo extends ParsedPackage.IntentInfo {
        public ParsedPackage.NewProvider provider;

        static {
            u39fperationCompat.init0(295);
        }

        public ProviderIntentInfo(ParsedPackage.NewProvider newProvider, Object o) {
            super(o);
            this.provider = newProvider;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("ProviderIntentInfo{");
            provider.appendComponentShortName(builder);
            return builder.append('}').toString();
        }
    }

}
