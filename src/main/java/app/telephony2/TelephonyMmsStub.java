/*
 * Binder stub for the IMms interface. createMethodHandlers returns an empty name map.
 * createMethodHandler returns a new MmsStubProxy for any Method passed in, without looking at
 * which one it is.
 */
package app.telephony2;

import androidx.core.os.u39fperationCompat;

import java.lang.reflect.Method;
import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

import proxy.ProxyBase;

import services.ArgumentSpec;

public class TelephonyMmsStub extends BinderStub {

    static {
        u39fperationCompat.init0(337);
    }

    public TelephonyMmsStub() {
        super("com.android.internal.telephony.IMms");
    }

    @Override
    public MethodHandler createMethodHandler(Method method) {
        // Every IMms call names its calling package.
        return new MmsStubProxy();
    }

    /**
     * Proxy handler built with the same IMms descriptor; its argument handling passes straight to
     * ProxyBase.
     */
    public static class MmsStubProxy extends ProxyBase {

        static {
            u39fperationCompat.init0(227);
        }

        public MmsStubProxy() {
            super("com.android.internal.telephony.IMms");
        }

        @Override
        public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
            super.handleArguments(in, out);
        }
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        // Empty, so no IMms method has a handler registered by name.
        return new HashMap<>();
    }
}
