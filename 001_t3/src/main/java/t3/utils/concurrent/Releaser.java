package t3.utils.concurrent;

/**
 * Gives back whatever was held for an asynchronous job once the job is over.
 */
@FunctionalInterface
public interface Releaser {

    /**
     * The only method, so a lambda can serve as the releaser.
     */
    void release();
}
