/*
 * Binder stub for the Bluetooth manager interface that picks handlers per reflected method instead
 * of by name. The name map is empty, and unlike the other stubs, the constructor does not call
 * registerHandlers.
 */
package app.bluetooth;

import androidx.core.os.u39fperationCompat;

import android.content.AttributionSource;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

import proxy.ProxyBase;

import services.ArgumentSpec;

public class BluetoothManagerStub extends BinderStub {
    static {
        u39fperationCompat.init0(251);
    }

    public BluetoothManagerStub() {
        super("android.bluetooth.IBluetoothManager");
    }

    /**
     * Checks parameter types only, in any position: (String, AttributionSource) matches, while
     * (String) gets null. Each matching method receives its own new BluetoothManagerBase.
     */
    @Override
    public MethodHandler createMethodHandler(Method method) {
        // Every call that carries the caller's attribution source.
        return Arrays.asList(method.getParameterTypes()).contains(AttributionSource.class) ? new BluetoothManagerBase() : null;
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        return new HashMap<>();
    }

    public static class BluetoothManagerBase extends ProxyBase {
        static {
            u39fperationCompat.init0(576);
        }

        public BluetoothManagerBase() {
            super("android.bluetooth.IBluetoothManager");
        }

        @Override
        public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
            super.handleArguments(in, out);
        }
    }
}
