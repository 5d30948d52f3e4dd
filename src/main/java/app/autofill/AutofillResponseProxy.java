/*
 * Handler stored under isServiceEnabled by AutofillManagerStub; both overrides pass straight to
 * MethodHandler, so only the reported method name differs from the base behavior.
 */
package app.autofill;

import android.os.Parcel;

import androidx.core.os.u39fperationCompat;

import services.ArgumentSpec;

import binder.MethodHandler;

public class AutofillResponseProxy extends MethodHandler {
    /**
     * Both ids start at -1, and no code in this class assigns either of them.
     */
    public int sessionId = -1;
    public int requestId = -1;

    static {
        u39fperationCompat.init0(301);
        // reading the field makes sure AutofillManagerStub is initialized first
        int base = AutofillManagerStub.transactionBase;
    }

    @Override
    public String getMethodName() {
        // Same string as this handler's key in AutofillManagerStub.
        return "isServiceEnabled";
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
