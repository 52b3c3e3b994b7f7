/*
 * Adapts a ThrowingRunnable to a ThrowingSupplier, so a task with no result can go through
 * supplier-based execution. get runs the task, returns null, and passes on anything the task
 * throws.
 */
package t3.utils.appprops;

import t3.utils.ThrowingRunnable;
import t3.utils.ThrowingSupplier;

class RunnableTask implements ThrowingSupplier {

    final ThrowingRunnable task;
    final SettingsMap store;

    RunnableTask(SettingsMap store, ThrowingRunnable task) {
        this.store = store;
        this.task = task;
    }

    public Void runTask() throws Throwable {
        task.run();
        return null;
    }

    @Override
    public Object get() throws Throwable {
        return this.runTask();
    }
}
