package binder;

import android.os.Parcel;

import services.ArgumentSpec;

/**
 * Handles the calls of one method of a service that a BinderStub stands in for.
 */
public abstract class MethodHandler {
    public String c() {
        return null;
    }

    public void e(ArgumentSpec[] in, ArgumentSpec[] out) {
    }

    public boolean h(Object who, int which, Parcel in, Parcel out, int flags) {
        return false;
    }
}
