package t3.utils.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Running tasks by the key their caller tracks them with, so it can tell whether a task is still
 * registered and reach its future.
 */
public final class TaskRegistry {

    /** A registered task and its future. */
    public static final class Entry {
        public final Future<?> future;
        public final Object task;

        Entry(Future<?> future, Object task) {
            this.future = future;
            this.task = task;
        }
    }

    /**
     * A concurrent map, so tasks on any thread can register and unregister without a shared lock.
     */
    private static final Map<Object, Entry> TASKS = new ConcurrentHashMap<>();

    private TaskRegistry() {
    }

    public static void register(Object key, Future<?> future, Object task) {
        // Registering a key again replaces its entry; the earlier future is not cancelled.
        TASKS.put(key, new Entry(future, task));
    }

    /** The entry of the key, or null. */
    public static Entry get(Object key) {
        return TASKS.get(key);
    }

    public static boolean isRegistered(Object key) {
        // Only tells whether the key is registered. An entry stays until it is unregistered, even
        // after its task has ended.
        return TASKS.containsKey(key);
    }

    public static void unregister(Object key) {
        TASKS.remove(key);
    }

    public static void unregisterAll() {
        // Drops the entries only; none of their futures is cancelled.
        TASKS.clear();
    }
}
