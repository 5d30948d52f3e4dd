/*
 * Replaces a system service binder in this process's ServiceManager cache with a subclass of
 * BinderStub. registerHandlers maps each transaction code of the service's interface to its Method
 * and, where one exists, to a MethodHandler. onTransact gives a call to that handler first and
 * forwards it to the original binder unless the handler reports it handled. Subclasses choose
 * handlers by method name through createMethodHandlers or per method through createMethodHandler.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a service's binder in the host's ServiceManager: a call of a method that a handler
 * names goes through that handler, every other call passes unchanged to the original binder.
 */
public abstract class BinderStub extends Binder {
    /**
     * The ServiceManager name of each service that a stub stands in for.
     */
    public static final Map<String, String> SERVICE_NAMES = Map.of(
            "android.view.autofill.IAutoFillManager", "autofill",
            "android.bluetooth.IBluetoothHeadset", "bluetooth_headset",
            "android.bluetooth.IBluetoothManager", "bluetooth_manager",
            "com.android.internal.view.IInputMethodManager", "input_method",
            "android.app.job.IJobScheduler", "jobscheduler",
            "com.android.internal.telephony.IMms", "imms",
            "android.content.IRestrictionsManager", "restrictions");

    /**
     * The interface name, such as "android.app.job.IJobScheduler"; it is the key into
     * SERVICE_NAMES and the base of the reflected class names.
     */
    public final String descriptor;
    /**
     * Replaced wholesale by registerHandlers.
     */
    public HashMap<String, MethodHandler> handlers = new HashMap<>();
    public final SparseArray<Method> methods = new SparseArray<>();
    public final SparseArray<MethodHandler> handlersByCode = new SparseArray<>();
    /**
     * Null until registerHandlers finds the service, and set back to null if reflection fails.
     */
    public IBinder original;

    public BinderStub(String descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Takes the handlers, per method name from createMethodHandlers() or else per method from
     * createMethodHandler(), and puts the stub in the original's place; a service that the device
     * lacks is left alone.
     */
    public void registerHandlers() {
        // Called before the service lookup, so handlers are set even when the method returns
        // early.
        handlers = createMethodHandlers();
        String name = SERVICE_NAMES.get(descriptor);
        original = ServiceManager.getService(name);
        if (original == null) {
            return;
        }
        try {
            Class<?> stubClass = Class.forName(descriptor + "$Stub");
            for (Method method : Class.forName(descriptor).getDeclaredMethods()) {
                // Only abstract methods are interface calls with a transaction code; default and
                // static methods are skipped.
                if (!Modifier.isAbstract(method.getModifiers())) {
                    continue;
                }
                // For example, the method "schedule" is read from the constant
                // "TRANSACTION_schedule" on the nested Stub class. A missing constant throws and
                // ends registration through the catch below.
                Field code = stubClass.getDeclaredField("TRANSACTION_" + method.getName());
                code.setAccessible(true);
                // containsKey, not a null check, decides the case: a name mapped to null gets no
                // handler, and createMethodHandler is not asked.
                MethodHandler handler = handlers.containsKey(method.getName()) ? handlers.get(method.getName()) : createMethodHandler(method);
                // Every method is recorded by code, even one with no handler.
                methods.put(code.getInt(null), method);
                if (handler != null) {
                    handlersByCode.put(code.getInt(null), handler);
                }
            }
            Field cache = ServiceManager.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<String, IBinder>) cache.get(null)).put(name, this);
        } catch (ReflectiveOperationException e) {
            original = null;
        }
    }

    public HashMap<String, MethodHandler> createMethodHandlers() {
        return new HashMap<>();
    }

    /**
     * The handler of a method that createMethodHandlers() does not name; none by default.
     */
    public MethodHandler createMethodHandler(Method method) {
        return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        MethodHandler handler = handlersByCode.get(code);
        // A handler that returns false lets the call fall through to the original, even after it
        // has run.
        if (handler != null && handler.handleTransaction(this, code, data, reply, flags)) {
            return true;
        }
        // Rewinds the parcel, because the handler may have read from it, and the original must
        // read the arguments from the start.
        data.setDataPosition(0);
        return original.transact(code, data, reply, flags);
    }
}
