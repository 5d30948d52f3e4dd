/*
 * Serves the android.content.IRestrictionsManager descriptor through BinderStub, routing the
 * getApplicationRestrictions and requestPermission methods to handlers.
 */
package restrictions;

import androidx.core.os.u39fperationCompat;

import java.util.HashMap;

import binder.BinderStub;
import binder.MethodHandler;

import proxy.ProxyBase;

import services.ArgumentSpec;

public class RestrictionsManagerStub extends BinderStub {

    static {
        u39fperationCompat.init0(314);
    }

    @Override
    public HashMap<String, MethodHandler> createMethodHandlers() {
        HashMap<String, MethodHandler> handlers = new HashMap<>();
        // Each method name gets its own RestrictionsManagerProxy. Its handleArguments only defers
        // to ProxyBase, so both calls get the base argument handling.
        handlers.put("getApplicationRestrictions", new RestrictionsManagerProxy());
        handlers.put("requestPermission", new RestrictionsManagerProxy());
        return handlers;
    }

    public RestrictionsManagerStub() {
        super("android.content.IRestrictionsManager");
        // Called after super(...), so the descriptor has already been passed to BinderStub when
        // registerHandlers() runs.
        registerHandlers();
    }
    public class RestrictionsManagerProxy extends ProxyBase {
        static {
            u39fperationCompat.init0(364);
        }

        public RestrictionsManagerProxy() {
            super("android.content.IRestrictionsManager");
        }

        /**
         * Adds nothing to ProxyBase's handling of the input and output argument specs.
         */
        @Override
        public void handleArguments(
                ArgumentSpec[] inputs,
                ArgumentSpec[] outputs) {
            super.handleArguments(inputs, outputs);
        }
    }
}
