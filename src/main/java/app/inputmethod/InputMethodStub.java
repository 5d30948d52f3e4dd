/*
 * Method handler for acceptStylusHandwritingDelegation. Both overrides pass straight to
 * MethodHandler, so this class differs from the base only in the name it reports.
 */
package app.inputmethod;

import android.os.Parcel;

import androidx.core.os.u39fperationCompat;

import binder.MethodHandler;

import services.ArgumentSpec;

public class InputMethodStub extends MethodHandler {

    static {
        u39fperationCompat.init0(111);
        // Because defaultFlags is not a compile-time constant, reading it initializes
        // InputMethodManagerStub first if that class is not yet initialized.
        int flags = InputMethodManagerStub.defaultFlags;
    }

    @Override
    public boolean handleTransaction(Object who, int which, Parcel in, Parcel out, int flags) {
        return super.handleTransaction(who, which, in, out, flags);
    }

    @Override
    public void handleArguments(ArgumentSpec[] in, ArgumentSpec[] out) {
        super.handleArguments(in, out);
    }

    @Override
    public String getMethodName() {
        return "acceptStylusHandwritingDelegation";
    }
}
