/*
 * A callback told the package name, uid, label, extras and user of a guest package that has been
 * uninstalled.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;

/**
 * Told when a guest package is removed.
 */
public interface PackageDeleteObserver {
    void onPackageDeleted(String packageName, int uid, String name, Bundle extras, int userId);

    abstract class Stub extends Binder implements PackageDeleteObserver {
    }
}
