package t3.utils.server3t;

import app.task.Task;

/**
 * A task scheduled on the task server, with the id of the application instance that scheduled it.
 */
public class TaskEntry {
    private final Task task;
    private final String applicationId;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public TaskEntry(Task task, String applicationId) {
        this.task = task;
        this.applicationId = applicationId;
    }

    public Task getTask() {
        return task;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
