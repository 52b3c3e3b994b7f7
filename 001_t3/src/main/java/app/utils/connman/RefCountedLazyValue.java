package app.utils.connman;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

/**
 * Lazily creates a shared value and destroys it when the last user releases it; a successful get()
 * returns with the lock still held until release().
 */
abstract class RefCountedLazyValue {
    private final AtomicInteger userCount = new AtomicInteger(0);
    private final ReentrantLock lock = new ReentrantLock();
    private Object value;
    private Exception checkedException = null;
    private RuntimeException runtimeException = null;

    protected abstract Object create() throws Exception;

    protected abstract void destroy(Object v) throws Exception;

    public Object get() throws InterruptedException, Exception {
        // The count is raised before the lock is taken, so waiting threads count as users and stop
        // a concurrent release from destroying the value.
        userCount.incrementAndGet();

        try {
            lock.lockInterruptibly();
        } catch (InterruptedException interrupt) {
            decrementUsersQuietly();
            throw interrupt;
        }

        // The lock has been acquired.
        if (value == null) {
            // Capture any exception that create() throws so it can be handed to
            // other threads that acquire the lock later.
            if (runtimeException == null && checkedException == null) {
                try {
                    value = create();

                } catch (Throwable t) {
                    if (t instanceof RuntimeException re) {
                        runtimeException = re;
                    } else {
                        checkedException = (Exception) t;
                    }

                }
            }
            // On failure the lock is released here, because the caller gets no value and will not
            // call release().
            if (runtimeException != null) {
                decrementUsersQuietly();
                lock.unlock();
                // Keep throwing it for anyone acquiring the lock after it has
                // already been unsuccessfully created.
                throw runtimeException;
            }
            if (checkedException != null) {
                decrementUsersQuietly();
                lock.unlock();
                throw checkedException;

            }
        }

        return value;
    }

    public void release() throws Exception {
        decrementUsers();
        lock.unlock();
    }

    /**
     * When the count reaches zero the value is destroyed and cleared, so the next get() creates a
     * new one.
     */
    private synchronized void decrementUsers() throws Exception {
        if (userCount.get() == 0) {
            throw new IllegalStateException("User count is 0; cannot decrement. This can be due to an erroneous or duplicate call to detach()");
        }

        userCount.decrementAndGet();

        if (userCount.get() == 0) {
            destroy(value);
            value = null;
        }
    }

    /**
     * A wrapper around decrementUsers() that logs an exception instead of
     * throwing it.
     */
    private void decrementUsersQuietly() {
        try {
            decrementUsers();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

}
