/*
 * Keeps a local, thread-synchronized list of Server 3T task statuses and talks to the server
 * through OnlineClient to fill and change it. loadOperations replaces the whole list,
 * updateOperation swaps or drops a single entry by task ID, and fetchOperation does the
 * single-task request that updateOperation relies on. cancelOperations and
 * removeFinishedOperations filter the given tasks by status prefix and send only the matching IDs.
 * They leave the local list as it is, so it reflects their effect only after a later load or
 * update. Every server-calling method reports failures through the supplied error handler instead
 * of throwing.
 */
package t3.utils.server3t.operationlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import t3.utils.TextUtils;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.runningTasks.CancelTasksRequestFactory;
import t3.utils.online.runningTasks.RemoveFinishedRequestFactory;
import t3.utils.online.runningTasks.TaskDetailsRequestFactory;
import t3.utils.online.runningTasks.TaskDetailsResponseBase;
import t3.utils.online.runningTasks.TaskListRequestFactory;
import t3.utils.online.runningTasks.TaskListResponseBase;
import t3.utils.server3t.TaskStatus;

/**
 * Stores Server 3T operations.
 */
public class OperationRepository
{
    /**
     * The operations.
     */
    private final List operations = Collections.synchronizedList(new ArrayList());

    /**
     * Returns the live synchronized list itself, so callers that iterate it must hold its lock, as
     * Collections.synchronizedList requires.
     */
    public List getOperations()
    {
        return operations;
    }

    /**
     * Sorts in place while holding the list's lock.
     */
    public void sortOperations(Comparator comparator)
    {
        operations.sort(comparator);
    }

    /**
     * The range check and the read share one lock, so the list cannot shrink between them. An
     * out-of-range index such as 3 on a three-element list yields null.
     */
    public TaskStatus getOperation(int index)
    {
        synchronized (operations)
        {
            if (index < 0 || index >= operations.size())
            {
                return null;
            }
            return (TaskStatus) operations.get(index);
        }
    }

    /**
     * Fetches the full task list and replaces the local contents with it, then runs resultHandler.
     * A failure in the request, the response cast or resultHandler itself goes to errorHandler. If
     * the request fails, the old list is kept.
     */
    public void loadOperations(Consumer errorHandler,
                               Runnable resultHandler
    )
    {
        try
        {
            TaskListRequestFactory requestFactory = new TaskListRequestFactory();
            OnlineClient onlineService = OnlineClient.createDefault();
            var responseBase = (TaskListResponseBase) onlineService.execute(requestFactory);

            // Clear and addAll happen under one lock, so a reader that synchronizes never sees the
            // list half emptied.
            synchronized (operations)
            {
                operations.clear();
                operations.addAll(responseBase.getTasks());
            }

            resultHandler.run();
        }
        catch (Exception e)
        {
            errorHandler.accept(e);
        }
    }

    /**
     * Refreshes one task by ID. A fetched status replaces the first entry with that ID. A null
     * result removes every entry with that ID. Null comes back for an empty ID, for a server-side
     * null, and also after a fetch error that fetchOperation has already reported. A fetched task
     * whose ID is not in the list is not added.
     */
    public void updateOperation(String taskId,
                                BiConsumer errorHandler,
                                Runnable resultHandler
    )
    {
        try
        {
            final TaskStatus updated = fetchOperation(taskId, errorHandler);;
            synchronized (operations)
            {
                if (updated == null)
                {
                    operations.removeIf((Object o) -> ((TaskStatus) o).getTaskId().equals(taskId));
                }
                else
                {
                    // indexOf relies on equals to locate the matched object again before
                    // overwriting that slot.
                    Optional<Object> opt = operations.stream().filter((e) -> ((TaskStatus) e).getTaskId().equals(taskId)).findFirst();
                    if (opt.isPresent())
                    {
                        TaskStatus task = (TaskStatus) opt.get();
                        int index = operations.indexOf(task);
                        operations.set(index, updated);
                    }
                }
            }
            resultHandler.run();
        }
        catch (Exception e)
        {
            errorHandler.accept(e, taskId);
        }
    }

    /**
     * Returns the server's current status for one task. An empty ID returns null without any
     * request. A request failure is passed to errorHandler together with the ID, and the method
     * then returns null.
     */
    public TaskStatus fetchOperation(String taskId, BiConsumer errorHandler)
    {
        if (TextUtils.isEmpty(taskId))
        {
            return null;
        }

        try
        {
            TaskDetailsRequestFactory requestFactory = new TaskDetailsRequestFactory(taskId);
            OnlineClient onlineService = OnlineClient.createDefault();
            var responseBase = (TaskDetailsResponseBase)onlineService.execute(requestFactory);

            return responseBase.getTask();
        }
        catch (Exception e)
        {
            errorHandler.accept(e, taskId);
        }
        return null;
    }

    /**
     * Sends one cancel request for the given tasks, runs resultHandler on success and passes any
     * exception to errorHandler.
     */
    public void cancelOperations(List taskStatuses,
                                 Consumer errorHandler,
                                 Runnable resultHandler
    )
    {
        try
        {
            // Status matching is by prefix. For example, "in progress (40%)" and "pending" are
            // kept while "finished" is dropped. If nothing matches, the request is still sent with
            // an empty ID list.
            List identifiers = (List) taskStatuses.stream()
                    // Only in progress or pending operations can be cancelled.
                    .filter((e) -> ((TaskStatus)e).getStatus().startsWith("in progress") || ((TaskStatus)e).getStatus().startsWith("pending"))
                    .map((e) -> ((TaskStatus) e).getTaskId())
                    .collect(Collectors.toList());

            CancelTasksRequestFactory requestFactory = new CancelTasksRequestFactory(identifiers);
            OnlineClient onlineService = OnlineClient.createDefault();
            onlineService.execute(requestFactory);

            resultHandler.run();
        }
        catch (Exception e)
        {
            errorHandler.accept(e);
        }
    }

    /**
     * Sends one removal request for the given tasks, runs resultHandler on success and passes any
     * exception to errorHandler.
     */
    public void removeFinishedOperations(List taskStatuses,
                                         Consumer errorHandler,
                                         Runnable resultHandler
    )
    {
        try
        {
            // Prefix matching again: "failed: timeout" is kept, while "in progress" and "pending"
            // are dropped.
            List identifiers = (List) taskStatuses.stream()
                    // Only finished, cancelled or failed operations can be removed from the operation log.
                    .filter((x) -> ((TaskStatus) x).getStatus().startsWith("finished") || ((TaskStatus) x).getStatus().startsWith("cancelled") || ((TaskStatus) x).getStatus().startsWith("failed"))
                    .map((x) -> ((TaskStatus) x).getTaskId())
                    .collect(Collectors.toList());

            RemoveFinishedRequestFactory requestFactory = new RemoveFinishedRequestFactory(identifiers);
            OnlineClient onlineService = OnlineClient.createDefault();
            onlineService.execute(requestFactory);

            resultHandler.run();
        }
        catch (Exception e)
        {
            errorHandler.accept(e);
        }
    }
}
