package t3.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A thread with a descriptive name that logs any exception its task lets escape.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
        // Only exceptions escaping run reach the handler; a FutureTask keeps its task's exceptions
        // to itself.
        setUncaughtExceptionHandler((t, e) -> Logger.error(e, "Uncaught exception in thread {}", t.getName()));
    }

    /**
     * A factory whose threads are named after the prefix with a running number, e.g. "pool-1",
     * "pool-2". The threads are daemons, so idle pools do not keep the application alive.
     */
    public static ThreadFactory threadFactory(String prefix) {
        // The counter is per factory and starts at 1, so two factories with the same prefix give
        // equal names.
        AtomicInteger counter = new AtomicInteger();
        return r -> {
            Thread t = new NamedThread(r, prefix + "-" + counter.incrementAndGet());
            // Only factory threads are daemons; the constructor keeps the creating thread's daemon
            // status.
            t.setDaemon(true);
            return t;
        };
    }

    public static ThreadFactory factory(String prefix) {
        return threadFactory(prefix);
    }

    public static ThreadFactory newFactory(String prefix) {
        return threadFactory(prefix);
    }
}
