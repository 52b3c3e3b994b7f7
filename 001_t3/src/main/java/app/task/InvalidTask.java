/*
 * Placeholder task for a task that could not be loaded, keeping its name and a Path. It reports no
 * connections and cannot run; execute and executeAt do nothing, toMap and copyTask return null,
 * describe gives a fixed message, and getState wraps it in an InvalidTaskSerializer.
 */
package app.task;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;

import t3.f.scheduling.TaskType;
import t3.utils.state.State;

public final class InvalidTask extends Task {

    private static final String TYPE_NAME = "InvalidTask";

    /**
     * Path given at construction, exposed only through getPath.
     */
    private Path path;

    public InvalidTask(String name, Path path) {
        super(name);
        this.path = path;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.FAILED_TO_LOAD;
    }

    @Override
    public boolean connectionsExist() {
        return false;
    }

    @Override
    public boolean canRun() {
        return false;
    }

    @Override
    public void execute() {
    }

    @Override
    public void executeAt(Instant nextExec) {
    }

    @Override
    protected Map toMap() {
        return null;
    }

    public InvalidTask copyTask() {
        return null;
    }

    @Override
    public String describe() {
        return "The task could not be loaded.";
    }

    public Path getPath() {
        return path;
    }

    @Override
    public State getState() {
        return new InvalidTaskSerializer(this);
    }

    @Override
    public Task copy() {
        return copyTask();
    }
}
