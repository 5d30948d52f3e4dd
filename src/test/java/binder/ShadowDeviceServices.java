/*
 * getService fills DEVICE lazily, and the tests read the recorded calls back from it by service
 * name.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a device's ServiceManager: as on a device, a binder in its cache answers first;
 * the services that the stubs stand in for are recording binders, and the rest are Robolectric's.
 * Each test starts as a new process would, with neither cached binders nor kept calls.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowDeviceServices extends ShadowServiceManager {
    public static final Map<String, DeviceService> DEVICE = new HashMap<>();

    /**
     * The device's service: keeps the last call it got.
     */
    public static class DeviceService extends Binder {
        public int code;
        public Parcel data;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            // The incoming parcel belongs to the caller, so its bytes are copied into a new one
            // that stays readable after transact returns.
            this.data = Parcel.obtain();
            this.data.appendFrom(data, 0, data.dataSize());
            // Proxies read an exception header from the reply first, so success is written even
            // though nothing else is.
            reply.writeNoException();
            return true;
        }
    }

    @Resetter
    public static void reset() {
        // sCache is ServiceManager's private static map, reached by reflection; a binder left in
        // it by an earlier test would answer getService first.
        ReflectionHelpers.<Map<String, IBinder>>getStaticField(ServiceManager.class, "sCache").clear();
        DEVICE.clear();
        ShadowServiceManager.reset();
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder cached = ReflectionHelpers.<Map<String, IBinder>>getStaticField(ServiceManager.class, "sCache").get(name);
        if (cached != null) {
            return cached;
        }
        if (BinderStub.SERVICE_NAMES.containsValue(name)) {
            // computeIfAbsent returns the same recorder for every lookup of a name, so the stub's
            // calls and the test's reads meet in one object.
            return DEVICE.computeIfAbsent(name, any -> new DeviceService());
        }
        return ShadowServiceManager.getService(name);
    }
}
