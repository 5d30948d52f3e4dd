/*
 * Stores parsed guest packages in a map keyed by package name, guarded by synchronizing on that
 * map. install and uninstall notify the static observer lists outside the lock, with
 * UserHandle.USER_ALL. Lookups give PackageInfo, receiver filters and shared libraries from the
 * stored ParsedPackage. The last instance constructed is the one get() returns.
 */
package app.packages;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.SharedLibraryInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ipc.PackageChangeObserver;
import app.ipc.PackageDeleteObserver;
import parser.ParsedPackage;

/**
 * Keeps the installed guest packages, keyed by package name.
 */
public class PackageManagerService {
    /**
     * Overwritten by every constructor call; get() returns null until one has run.
     */
    private static PackageManagerService instance;

    /**
     * Each value is the components object of a ParsedPackage, and its owner field leads back to
     * the ParsedPackage itself.
     */
    public final HashMap<String, ParsedPackage.PackageComponents> packages = new HashMap<>();
    /**
     * Told of every package installed or removed, whichever service instance does it.
     */
    public static final ArrayList<PackageChangeObserver> changeObservers = new ArrayList<>();
    public static final ArrayList<PackageDeleteObserver> deleteObservers = new ArrayList<>();
    public final Context context;

    public PackageManagerService(Context context) {
        this.context = context;
        instance = this;
    }

    public static PackageManagerService get() {
        return instance;
    }

    /**
     * Parses the guest package and keeps it; a file that is no package makes this throw.
     */
    public ParsedPackage install(ParseRequest request) throws Exception {
        // Parsing runs outside the lock, so a slow parse does not block lookups; if it throws, the
        // map is untouched and no observer is told.
        ParsedPackage parsed = new ParsedPackage(context, request);
        synchronized (packages) {
            // An existing entry with the same package name is replaced, so installing again swaps
            // in the new parse.
            packages.put(parsed.packageName, parsed.components);
        }
        for (PackageChangeObserver observer : changeObservers) {
            observer.onPackageChanged(parsed.packageName, parsed.components.uid, parsed.appLabel, UserHandle.USER_ALL);
        }
        return parsed;
    }

    public void uninstall(String packageName) {
        ParsedPackage.PackageComponents removed;
        synchronized (packages) {
            // An unknown name removes nothing, and no delete observer is told.
            removed = packages.remove(packageName);
        }
        if (removed != null) {
            for (PackageDeleteObserver observer : deleteObservers) {
                observer.onPackageDeleted(packageName, removed.uid, removed.owner.appLabel, null, UserHandle.USER_ALL);
            }
        }
    }

    private ParsedPackage getParsed(String packageName) {
        synchronized (packages) {
            ParsedPackage.PackageComponents components = packages.get(packageName);
            return components != null ? components.owner : null;
        }
    }

    public boolean isInstalled(String packageName, int userId) {
        // userId is not consulted: any installed package counts as installed for every user.
        return getParsed(packageName) != null;
    }

    public PackageInfo getPackageInfo(int userId, String packageName, int flags) {
        ParsedPackage parsed = getParsed(packageName);
        return parsed != null ? parsed.generatePackageInfo(flags, userId) : null;
    }

    public List<IntentFilter> getReceiverFilters(ComponentName component, int userId) {
        ParsedPackage parsed = getParsed(component.getPackageName());
        // Filters are looked up by the full component name in activityFilters; an unknown package
        // or component gives null.
        List<? extends IntentFilter> filters = parsed != null ? parsed.activityFilters.get(component) : null;
        // Returns a copy, so the caller can change the list without touching the stored filters.
        return filters != null ? new ArrayList<>(filters) : null;
    }

    /**
     * The shared libraries of the installed package at that code path.
     */
    public List<SharedLibraryInfo> getSharedLibraries(String codePath, int flags, int userId) {
        synchronized (packages) {
            // A linear scan that returns the first package whose baseCodePath equals codePath; a
            // null codePath always ends in null.
            for (ParsedPackage.PackageComponents components : packages.values()) {
                if (codePath != null && codePath.equals(components.owner.baseCodePath)) {
                    // A copy, so the stored list is not shared with callers.
                    return new ArrayList<>(components.owner.sharedLibraries);
                }
            }
        }
        return null;
    }
}
