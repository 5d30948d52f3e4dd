package app.receiver;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.core.os.u39fperationCompat;

import util.SingletonHolder;

/**
 * Instrumentation subclass that exposes a shared instance through FACTORY.
 */
public class InstrumentationHook extends Instrumentation {

    public static final SingletonHolder<InstrumentationHook> FACTORY;

    public Object hookState;
    public Instrumentation base;
    public boolean injected;

    public InstrumentationHook(Options options) {
    }

    public InstrumentationHook() {
    }

    public static native InstrumentationHook b();

    public final native void a();

    public final native Object c();

    /**
     * Both callActivityOnCreate overloads are overridden, so activity creation with or without a
     * PersistableBundle passes through this class.
     */
    @Override
    public native void callActivityOnCreate(final Activity activity, final Bundle bundle);

    @Override
    public native void callActivityOnCreate(final Activity activity, final Bundle bundle, final PersistableBundle persistableBundle);

    public native void d();

    static {
        u39fperationCompat.init0(89);
        // FACTORY is assigned after init0(89) in the same static block, so it is set once the
        // class has loaded.
        FACTORY = new SingletonHolder() {
            static {
                // The anonymous holder class makes its own init0 call when it first loads.
                u39fperationCompat.init0(45);
            }

            @Override
            public native Object create();
        };
    }

    public static class Options {

    }
}
