package t3.tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.docsview.MessageLevel;
import t3.utils.background.ResourceCleaner;
import t3.utils.progress.BackgroundOp;
import t3.utils.server3t.TaskListener;
import t3.utils.server3t.TaskPoller;

/**
 * The executions handed to the task server in this session. Each registered execution is polled
 * in the background and its events and outcome are shown on its operation.
 */
public class RunningServerTasks {

    private final Map<String, BackgroundOp> operations = new ConcurrentHashMap<>();

    public void register(String executionId, BackgroundOp op) {
        operations.put(executionId, op);
        ResourceCleaner.cachedExecutor.submit(new TaskPoller(new OpListener(executionId, op), executionId));
    }

    public BackgroundOp get(String executionId) {
        return operations.get(executionId);
    }

    /** Passes a polled execution's events and outcome to its operation. */
    private class OpListener implements TaskListener {
        private final String executionId;
        private final BackgroundOp op;

        OpListener(String executionId, BackgroundOp op) {
            this.executionId = executionId;
            this.op = op;
        }

        @Override
        public void addEvent(String event) {
            op.logMessage(event, BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
        }

        @Override
        public void onFinished() {
            operations.remove(executionId);
            op.flush();
        }

        @Override
        public void onFailed(String errorMessage) {
            operations.remove(executionId);
            op.logError("", new Exception(errorMessage));
        }

        @Override
        public void onCancelled() {
            operations.remove(executionId);
            op.logMessage("Cancelled", BackgroundOp.INDEX_CANCELLED, MessageLevel.WARNING);
            op.flush();
        }
    }
}
