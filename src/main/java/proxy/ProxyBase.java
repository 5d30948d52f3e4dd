/*
 * A MethodHandler that keeps the default argument handling and only records a service descriptor
 * given when it is built.
 */
package proxy;

import binder.MethodHandler;

/**
 * A handler for any method of the service with the given descriptor.
 */
public class ProxyBase extends MethodHandler {
    public final String descriptor;

    public ProxyBase(String descriptor) {
        this.descriptor = descriptor;
    }
}
