package t3.utils;

/**
 * A task that may throw anything.
 */
@FunctionalInterface
public interface ThrowingRunnable {

    /**
     * Unlike Runnable, it may throw checked exceptions and errors, so callers must catch
     * Throwable.
     */
    void run() throws Throwable;
}
