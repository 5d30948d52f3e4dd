package app.inputmethod;

import android.os.Parcel;

import androidx.core.os.u39fperationCompat;

import binder.MethodHandler;

import services.ArgumentSpec;

public class InputMethodStub extends MethodHandler {

    static {
        u39fperationCompat.init0(111);
        // defaultFlags is assigned in a static block rather than being a compile-time constant.
        // Reading it therefore forces InputMethodManagerStub's static initializer to run here.
        int flags = InputMethodManagerStub.defaultFlags;
    }

    @Override
    public boolean h(Object code, int i, Parcel parcel, Parcel parcel2, int i2) {
        return super.h(code, i, parcel, parcel2, i2);
    }

    @Override
    public void e(ArgumentSpec[] argumentSpec, ArgumentSpec[] argumentSpec2) {
        super.e(argumentSpec, argumentSpec2);
    }

    @Override
    public String c() {
        return "acceptStylusHandwritingDelegation";
    }
}
