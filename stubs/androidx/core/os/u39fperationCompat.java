package androidx.core.os;

/**
 * Stand-in for an outside native loader: the engine's classes call init0 from their static blocks,
 * and there is nothing to load here, so it does nothing.
 */
public final class u39fperationCompat {
    public static void init0(int index) {
    }
}
