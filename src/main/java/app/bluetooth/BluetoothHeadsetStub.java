package app.bluetooth;

import android.os.Parcel;

import androidx.core.os.u39fperationCompat;

import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

import proxy.ProxyBase;

import services.ArgumentSpec;

public class BluetoothHeadsetStub extends BinderStub {
    static {
        u39fperationCompat.init0(244);
    }

    public BluetoothHeadsetStub() {
        super("android.bluetooth.IBluetoothHeadset");
        // Handlers are registered only after the superclass constructor has received the
        // descriptor.
        registerHandlers();
    }

    @Override
    public native HashMap<String, MethodHandler> c();

    /**
     * Static nested classes, so they can be created without a stub instance, unlike the job
     * proxies.
     */
    public static class BluetoothHeadsetProxy extends MethodHandler {
        static {
            u39fperationCompat.init0(521);
        }

        @Override
        public native String c();

        @Override
        public native void e(ArgumentSpec[] in, ArgumentSpec[] out);

        @Override
        public native boolean h(Object who, int which, Parcel in, Parcel out, int flags);
    }

    public static class BluetoothHeadsetBase extends ProxyBase {
        static {
            u39fperationCompat.init0(506);
        }

        public BluetoothHeadsetBase() {
            // Same descriptor as the enclosing stub.
            super("android.bluetooth.IBluetoothHeadset");
        }

        @Override
        public native void e(ArgumentSpec[] in, ArgumentSpec[] out);
    }
}
