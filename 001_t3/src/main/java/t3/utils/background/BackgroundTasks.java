/*
 * Keeps a static registry of background work keyed by document change. Each entry pairs the task's
 * Future with the view hooks to refresh once the task is cancelled. Several keys may point to one
 * task. Cancelling through any of them removes all of them, stops the task and refreshes its view,
 * whereas removeTask only forgets a single key.
 */
package t3.utils.background;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocumentChange;
import app.utils.docsview.DocumentViewHooks;

public class BackgroundTasks
{
    /**
     * Several keys may share one Future and hooks pair, and registering a key again replaces its
     * previous entry.
     */
    private static final Map<DocumentChange, Pair<Future, DocumentViewHooks>> tasksByKey = new ConcurrentHashMap<>();

    public static void register(DocumentChange key, Future task, DocumentViewHooks filterForm)
    {
        tasksByKey.put(key, new Pair(task, filterForm));
    }

    public static void registerAll(List<DocumentChange> keys, Future task, DocumentViewHooks filterForm)
    {
        for (DocumentChange key : keys)
        {
            register(key, task, filterForm);
        }
    }

    public static void removeTask(DocumentChange key)
    {
        if (key == null)
            return;

        // Forgets the key without cancelling its task. Other keys of the same task stay
        // registered.
        Pair<Future, DocumentViewHooks> task = tasksByKey.remove(key);
        if (task == null)
        {
            Logger.debug("No associated task for " + key);
            return;
        }
        Logger.debug("Task removed for " + key);
    }

    public static boolean cancelTask(DocumentChange key)
    {
        if (key == null)
            return false;

        Pair<Future, DocumentViewHooks> task = tasksByKey.remove(key);
        if (task == null)
            return false;

        // drop every other key registered for the same task
        tasksByKey.entrySet().removeIf(entry -> entry.getValue().getFirst() == task.getFirst() && entry.getValue().getSecond() == task.getSecond());

        if (task.getFirst() != null)
        {
            try
            {
                // Passing true interrupts the task if it is running. Exceptions from cancel are
                // swallowed, so the view is still refreshed.
                task.getFirst().cancel(true);
            }
            catch (Exception ignore)
            {

            }
        }
        if (task.getSecond() != null)
        {
            task.getSecond().refresh();
        }
        Logger.debug("task cancelled: " + key);
        return true;
    }

    public static void cancelAll()
    {
        // Each successful pass removes at least one key, so the loop ends once the map is empty. A
        // null key from a concurrent removal just returns false, and the loop checks again.
        while (!tasksByKey.isEmpty())
            cancelTask(tasksByKey.keySet().stream().findFirst().orElse(null));
    }
}
