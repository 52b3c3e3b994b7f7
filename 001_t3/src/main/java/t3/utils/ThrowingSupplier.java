package t3.utils;

/**
 * Supplies a value and may throw anything.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {

    /**
     * Declares Throwable, so callers must handle Errors as well as checked exceptions.
     */
    T get() throws Throwable;
}
