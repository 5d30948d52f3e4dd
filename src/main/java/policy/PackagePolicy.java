/*
 * Answers by exact string match whether a package is one of a fixed set of two names; a null name
 * gives false.
 */
package policy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages whose receivers keep the platform's own broadcast actions.
 */
public class PackagePolicy {
    public static final Set<String> SPECIAL = new HashSet<>(Arrays.asList("com.google.android.gms", "com.android.vending"));

    public static boolean isSpecial(String packageName) {
        return SPECIAL.contains(packageName);
    }
}
