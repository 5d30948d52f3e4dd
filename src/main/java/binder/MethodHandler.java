/*
 * Relays a binder call from a guest to the real service. handleTransaction decodes the arguments
 * from the incoming Parcel, using the Java parameter types of the method that its stub maps to the
 * transaction code. It lets handleArguments rewrite them, re-encodes them in a fresh Parcel and
 * transacts on the original binder with the same code, flags and reply Parcel. Subclasses change
 * what is handed on by overriding handleArguments. out must receive an entry for every slot,
 * because every entry is written back.
 */
package binder;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

import services.ArgumentSpec;

/**
 * Handles the calls of a method of a service that a BinderStub stands in for: its arguments are
 * read, made the host's by handleArguments, and handed on to the original service with the
 * caller's identity cleared.
 */
public abstract class MethodHandler {
    /**
     * The method this handler is for; null where the stub's map names it.
     */
    public String getMethodName() {
        return null;
    }

    /**
     * Fills out with the arguments to hand on: each of in, made the host's.
     */
    public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
        for (int index = 0; index < in.length; index++) {
            out[index] = in[index].asHost();
        }
    }

    /**
     * Hands the call on; false where its arguments cannot be read, so that it passes unchanged.
     */
    public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
        BinderStub stub = (BinderStub) who;
        Method method = stub.methods.get(which);
        // Generic types are used, so a parameter such as List<String> is a ParameterizedType that
        // ArgumentSpec.read rejects, and the call ends with false.
        Type[] types = method.getGenericParameterTypes();
        ArgumentSpec[] arguments = new ArgumentSpec[types.length];
        ArgumentSpec[] handedOn = new ArgumentSpec[arguments.length];
        try {
            in.enforceInterface(stub.descriptor);
            for (int index = 0; index < arguments.length; index++) {
                arguments[index] = ArgumentSpec.read(in, types[index]);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
        handleArguments(arguments, handedOn);
        Parcel data = Parcel.obtain();
        // Cleared so that the original service sees this process, not the guest's caller, as the
        // caller; it is restored in finally even when transact throws.
        long identity = Binder.clearCallingIdentity();
        try {
            data.writeInterfaceToken(stub.descriptor);
            for (ArgumentSpec argument : handedOn) {
                argument.write(data);
            }
            // The reply goes straight into the caller's out Parcel, so nothing is copied back
            // afterwards.
            return stub.original.transact(which, data, out, flags);
        } catch (RemoteException e) {
            return false;
        } finally {
            Binder.restoreCallingIdentity(identity);
            data.recycle();
        }
    }
}
