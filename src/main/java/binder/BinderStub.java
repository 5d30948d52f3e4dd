package binder;

import android.os.Binder;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Stands in for a service's binder; the calls of methods that a handler names go through it.
 */
public abstract class BinderStub extends Binder {
    public final String descriptor;
    public HashMap<String, MethodHandler> handlers = new HashMap<>();

    public BinderStub(String descriptor) {
        this.descriptor = descriptor;
    }

    public void registerHandlers() {
        handlers = c();
    }

    public HashMap<String, MethodHandler> c() {
        return new HashMap<>();
    }

    public MethodHandler b(Method method) {
        return handlers.get(method.getName());
    }
}
