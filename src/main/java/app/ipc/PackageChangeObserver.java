/*
 * A callback told the package name, uid, label and user of a guest package after it is installed
 * or changed.
 */
package app.ipc;

import android.os.Binder;

/**
 * Told when a guest package changes.
 */
public interface PackageChangeObserver {
    void onPackageChanged(String packageName, int uid, String name, int userId);

    abstract class Stub extends Binder implements PackageChangeObserver {
    }
}
