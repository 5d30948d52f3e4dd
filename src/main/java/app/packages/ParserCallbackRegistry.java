/*
 * A single shared list of parser callbacks. Being a copy-on-write list, it can be changed while a
 * parse is iterating over it.
 */
package app.packages;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks that each parse made with useCallbacks runs.
 */
public class ParserCallbackRegistry {
    public static final ParserCallbackRegistry holder = new ParserCallbackRegistry();

    public final CopyOnWriteArrayList<ParserCallback> callbacks = new CopyOnWriteArrayList<>();
}
