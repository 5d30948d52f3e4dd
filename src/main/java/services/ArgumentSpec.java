/*
 * Pairs a Java parameter type with a value, so that a binder argument can be decoded from one
 * Parcel, rewritten and encoded into another. read picks a layout from the type and write mirrors
 * it, so the two must keep matching branches. asHost swaps guest package names for the host's. A
 * type that read cannot lay out throws, which MethodHandler turns into a false return.
 */
package services;

import android.app.ActivityThread;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Type;

import app.content2.AttributionSourceState;
import app.packages.PackageManagerService;

/**
 * One argument of a binder call, read from and written to a Parcel as AIDL lays out its type.
 */
public class ArgumentSpec {
    public final Type type;
    public final Object value;

    public ArgumentSpec(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static ArgumentSpec read(Parcel in, Type type) throws ReflectiveOperationException {
        Object value;
        // Branch order matters: AttributionSource is itself Parcelable, so it must be tested
        // before the general Parcelable case.
        if (type == int.class) {
            value = in.readInt();
        } else if (type == long.class) {
            value = in.readLong();
        } else if (type == boolean.class) {
            value = in.readBoolean();
        } else if (type == String.class) {
            value = in.readString();
        } else if (type == AttributionSource.class) {
            // Read as its state: the platform unparcels an AttributionSource only on a binder thread.
            value = in.readTypedObject(android.content.AttributionSourceState.CREATOR);
        } else if (type == IBinder.class || type instanceof Class && IInterface.class.isAssignableFrom((Class<?>) type)) {
            value = in.readStrongBinder();
        } else if (type instanceof Class && Parcelable.class.isAssignableFrom((Class<?>) type)) {
            // Reads the class's public static CREATOR by reflection; a class without one throws
            // NoSuchFieldException, a ReflectiveOperationException.
            value = in.readTypedObject((Parcelable.Creator<?>) ((Class<?>) type).getField("CREATOR").get(null));
        } else {
            throw new IllegalArgumentException("no layout for " + type);
        }
        return new ArgumentSpec(type, value);
    }

    public void write(Parcel out) {
        if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type == long.class) {
            out.writeLong((Long) value);
        } else if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == String.class) {
            out.writeString((String) value);
        } else if (value == null || value instanceof IBinder) {
            if (type instanceof Class && Parcelable.class.isAssignableFrom((Class<?>) type)) {
                out.writeTypedObject(null, 0);
            } else {
                out.writeStrongBinder((IBinder) value);
            }
        } else {
            // Covers the remaining Parcelables, including the AttributionSourceState that is read
            // in place of an AttributionSource.
            out.writeTypedObject((Parcelable) value, 0);
        }
    }

    /**
     * The same argument, where it names a guest package (as a package name, a component or an
     * attribution source), naming the host instead.
     */
    public ArgumentSpec asHost() {
        String host = ActivityThread.currentApplication().getPackageName();
        // Any string equal to an installed guest's package name is swapped, whatever the argument
        // means; for example, "guest.app" becomes the host's package name. Other strings pass
        // unchanged.
        if (value instanceof String && isGuest((String) value)) {
            return new ArgumentSpec(type, host);
        }
        if (value instanceof ComponentName && isGuest(((ComponentName) value).getPackageName())) {
            return new ArgumentSpec(type, new ComponentName(host, ((ComponentName) value).getClassName()));
        }
        // The attribution state is changed in place, and this same spec is returned.
        if (type == AttributionSource.class && value != null) {
            toHost(value, host);
        }
        return this;
    }

    /**
     * Makes an attribution source's state, and each one it chains to, name the host where it names
     * a guest.
     */
    private static void toHost(Object state, String host) {
        // A field that cannot be set stops the walk at this state, leaving the states it chains to
        // unchanged.
        try {
            if (isGuest(AttributionSourceState.packageName.readValue(state))) {
                AttributionSourceState.packageName.field.set(state, host);
            }
        } catch (IllegalAccessException e) {
            return;
        }
        // next holds the chained states; each one is rewritten the same way, depth first.
        Object[] next = AttributionSourceState.next.readValue(state);
        for (int index = 0; next != null && index < next.length; index++) {
            toHost(next[index], host);
        }
    }

    /**
     * Without a PackageManagerService, every name counts as not a guest, so asHost changes
     * nothing.
     */
    private static boolean isGuest(String packageName) {
        PackageManagerService packageManager = PackageManagerService.get();
        return packageManager != null && packageManager.isInstalled(packageName, 0);
    }
}
