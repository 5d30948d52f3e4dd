/*
 * Binder stub for the IInputMethodManager interface. The constructor passes the interface
 * descriptor and then calls registerHandlers. createMethodHandlers maps one method name,
 * acceptStylusHandwritingDelegation, to an InputMethodStub.
 */
package app.inputmethod;

import androidx.core.os.u39fperationCompat;

import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

public class InputMethodManagerStub extends BinderStub {

    /**
     * Set to 0 in the static block, so it is not a compile-time constant. InputMethodStub's static
     * initializer reads it.
     */
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
        u39fperationCompat.init0(109);
    }

    public InputMethodManagerStub() {
        super("com.android.internal.view.IInputMethodManager");
        registerHandlers();
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        HashMap<String, MethodHandler> handlers = new HashMap<>();
        handlers.put("acceptStylusHandwritingDelegation", new InputMethodStub());
        return handlers;
    }
}
