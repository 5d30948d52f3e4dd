/*
 * Lazily builds one value per holder under the holder's lock; if create returns null, it is called
 * again on the next get.
 */
package util;

/**
 * Creates its one instance on the first get().
 */
public abstract class SingletonHolder<T> {
    private T instance;

    public abstract T create();

    public final synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
