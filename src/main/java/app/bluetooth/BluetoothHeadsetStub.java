/*
 * Binder stub for the Bluetooth headset interface with two handlers. connect goes to a
 * MethodHandler subclass, and disconnect goes to a ProxyBase subclass built with the same
 * interface descriptor. Both nested classes are static, so createMethodHandlers can construct them
 * without an enclosing stub instance.
 */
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
        registerHandlers();
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        HashMap<String, MethodHandler> handlers = new HashMap<>();
        handlers.put("connect", new BluetoothHeadsetProxy());
        // The map holds MethodHandler values, so this entry compiles only because ProxyBase is
        // assignable to MethodHandler.
        handlers.put("disconnect", new BluetoothHeadsetBase());
        return handlers;
    }

    public static class BluetoothHeadsetProxy extends MethodHandler {
        static {
            u39fperationCompat.init0(521);
        }

        @Override
        public String getMethodName() {
            return "connect";
        }

        @Override
        public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
            super.handleArguments(in, out);
        }

        @Override
        public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
            return super.handleTransaction(who, which, in, out, flags);
        }
    }

    public static class BluetoothHeadsetBase extends ProxyBase {
        static {
            u39fperationCompat.init0(506);
        }

        public BluetoothHeadsetBase() {
            // Hands ProxyBase the same descriptor that the stub passes to BinderStub.
            super("android.bluetooth.IBluetoothHeadset");
        }

        @Override
        public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
            super.handleArguments(in, out);
        }
    }
}
