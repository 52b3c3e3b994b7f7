/*
 * Creates BackgroundOp instances from TaskBuilder settings, keeps them newest first, and reports
 * each addition, update and removal to registered OpView listeners. Closing a task first closes
 * its children, hands the task to the finished handler, and fails it as "Cancelled" if it never
 * started. It can then continue up to the parent when the task propagates to it. Listeners and the
 * task list are plain ArrayLists with no locking of their own.
 */
package t3.utils.progress;

import t3.utils.background.OpStatus;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.LogSink;

public class OpController implements Cloneable
{
    /**
     * New tasks are inserted at index 0, so getTasks lists the newest first.
     */
    private final ArrayList<BackgroundOp> tasks = new ArrayList<>();
    private final Consumer<BackgroundOp> finishedHandler;
    private final List<OpView> listeners = new ArrayList<>();

    public OpController(Consumer<BackgroundOp> finishedHandler)
    {
        this.finishedHandler = finishedHandler;
    }

    public TaskBuilder newBuilder() { return new TaskBuilder(this); }

    /** Same as {@link #newBuilder()}. */
    public TaskBuilder newOperation() { return newBuilder(); }

    BackgroundOp create(TaskBuilder def)
    {
        final var task = new BackgroundOp(this, def.parent, def.delegate, def.doneCallback, def.errorCallback, def.title, def.options,
                def.visible, def.propagatesToParent, def.locked, def.names);
        tasks.add(0, task);
        notifyListeners(listener -> listener.onTaskAdded(task));
        return task;
    }

    public void notifyUpdated(BackgroundOp task)
    {
        notifyListeners(listener -> listener.onTaskUpdated(task));
    }

    // closes the task's children first, then the task, and optionally walks up the parents
    private void closeRecursive(BackgroundOp task, boolean recursive)
    {
        // Invisible tasks are skipped together with their whole subtree, and a null parent ends
        // the upward walk.
        if (task == null || !task.isVisible())
            return;

        for (final var child : task.getChildTasks())
        {
            // Children are closed without walking upward, so only the task passed to close climbs
            // the parent chain.
            closeRecursive(child, false);
        }
        finishedHandler.accept(task);
        // Tasks that already started are handed over as they are; only a PENDING task is forced
        // into ERROR.
        if (task.getState() == OpStatus.PENDING)
            task.logError("", new Exception("Cancelled"));

        if (recursive && task.isPropagatingToParent())
        {
            closeRecursive(task.parent, true);
        }
    }

    public void close(BackgroundOp task)
    {
        closeRecursive(task, true);
    }

    /**
     * Detaching the delegate first stops the removed task from forwarding to its sink.
     */
    public void remove(BackgroundOp task)
    {
        task.detachListener();
        tasks.remove(task);
        notifyListeners(listener -> listener.onTaskRemoved(task));
    }

    /** Same as {@link #countRunning()}. */
    public int getRunningCount() { return countRunning(); }

    /** Same as {@link #getTasks()}. */
    public List<BackgroundOp> getOperations() { return getTasks(); }

    /** Same as {@link #addListener(OpView)}. */
    public void setView(OpView view) { addListener(view); }

    public int countRunning()
    {
        return (int) getTasks().stream().filter(x -> x.getState() == OpStatus.RUNNING).count();
    }

    public List<BackgroundOp> getTasks()
    {
        return List.copyOf(tasks);
    }

    public void addListener(OpView listener)
    {
        listeners.add(listener);
    }

    /**
     * Each listener's exception is logged and swallowed, so one failing view does not stop the
     * others from being notified.
     */
    public void notifyListeners(Consumer<OpView> action)
    {
        for (final var listener : listeners)
        {
            try
            {
                action.accept(listener);
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }

    }

    /**
     * Matches by identity, and detaches every task that currently forwards to this sink.
     */
    public void detachListener(LogSink listener)
    {
        for (final BackgroundOp op : getTasks())
        {
            if (op.getListener() == listener)
                op.detachListener();
        }
    }
}
