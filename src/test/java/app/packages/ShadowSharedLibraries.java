/*
 * A Robolectric shadow that answers ApplicationPackageManager.getSharedLibraries with no libraries
 * whenever the shadow is in force.
 */
package app.packages;

import android.app.ApplicationPackageManager;
import android.content.pm.SharedLibraryInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's answer to getSharedLibraries, which Robolectric's package manager lacks:
 * this host has no system shared libraries.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSharedLibraries extends ShadowApplicationPackageManager {
    @Implementation
    protected List<SharedLibraryInfo> getSharedLibraries(int flags) {
        // A new empty list is returned on each call, so a caller may add to it without affecting
        // later calls.
        return new ArrayList<>();
    }
}
