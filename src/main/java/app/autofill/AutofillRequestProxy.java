/*
 * Handler stored under addClient by AutofillManagerStub; both overrides pass straight to
 * MethodHandler, so only the reported method name differs from the base behavior.
 */
package app.autofill;

import android.os.Parcel;

import androidx.core.os.u39fperationCompat;

import services.ArgumentSpec;

import binder.MethodHandler;

public class AutofillRequestProxy extends MethodHandler {
    /**
     * Starts at -1; no code in this class assigns it.
     */
    public int sessionId = -1;

    static {
        u39fperationCompat.init0(299);
        // reading the field makes sure AutofillManagerStub is initialized first
        int base = AutofillManagerStub.transactionBase;
    }

    @Override
    public String getMethodName() {
        // Same string as this handler's key in AutofillManagerStub.
        return "addClient";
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
