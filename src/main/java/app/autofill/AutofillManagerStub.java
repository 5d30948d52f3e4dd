/*
 * Binder stub for the autofill manager interface that maps addClient and isServiceEnabled to their
 * handlers.
 */
package app.autofill;

import androidx.core.os.u39fperationCompat;

import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

public class AutofillManagerStub extends BinderStub {
    static {
        // Assigned here rather than at its declaration, so it is not a compile-time constant and
        // reading it from another class initializes this class.
        transactionBase = 0;
        u39fperationCompat.init0(300);
    }

    public static final int transactionBase;

    public AutofillManagerStub() {
        super("android.view.autofill.IAutoFillManager");
        registerHandlers();
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        HashMap<String, MethodHandler> handlers = new HashMap<>();
        handlers.put("addClient", new AutofillRequestProxy());
        handlers.put("isServiceEnabled", new AutofillResponseProxy());
        return handlers;
    }
}
