/*
 * Keeps a list of scheduled tasks fetched from the online service and sends schedule and cancel
 * requests through OnlineClient.createDefault on each call. Every call runs synchronously on the
 * caller's thread and reports back through callbacks: onSuccess after the request, onError with
 * any exception, including one thrown by onSuccess itself. load replaces the list contents while
 * holding the list's own lock.
 */
package t3.f.scheduling;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import app.task.Task;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.scheduledTasks.CancelScheduledTaskRequestFactory;
import t3.utils.online.scheduledTasks.ListScheduledTasksRequestFactory;
import t3.utils.online.scheduledTasks.ListScheduledTasksResponseBase;
import t3.utils.online.scheduledTasks.ScheduleTaskRequestFactory;

public class TaskListLoader {
    private final List tasks;

    public TaskListLoader() {
        tasks = new ArrayList<>();
    }

    public List getTasks() {
        return tasks;
    }

    public void sort(Comparator sorter) {
        tasks.sort(sorter);
    }

    /**
     * If the request or the cast fails, the list keeps its previous contents and onSuccess is
     * skipped.
     */
    public void load(Consumer onError, Runnable onSuccess) {
        try {
            ListScheduledTasksResponseBase response = (ListScheduledTasksResponseBase) OnlineClient.createDefault()
                    .execute(new ListScheduledTasksRequestFactory());

            synchronized (tasks) {
                tasks.clear();
                tasks.addAll(response.getScheduledTasks());
            }

            onSuccess.run();
        } catch (Exception e) {
            onError.accept(e);
        }
    }

    /**
     * Neither this nor deleteTask changes the local list.
     */
    public void updateTaskSchedule(Task task, List scheduledTasks, Consumer onError, Runnable onSuccess) {
        try {
            OnlineClient.createDefault()
                .execute(new ScheduleTaskRequestFactory(task, scheduledTasks));
            onSuccess.run();
        } catch (Exception e) {
            onError.accept(e);
        }
    }

    public void deleteTask(final Task task, Consumer onError, Runnable onSuccess) {
        try {
            OnlineClient.createDefault()
            .execute(new CancelScheduledTaskRequestFactory(task.getId().toString()));
            onSuccess.run();
        } catch (Exception e) {
            onError.accept(e);
        }
    }
}
