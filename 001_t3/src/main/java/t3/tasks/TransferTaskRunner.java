package t3.tasks;

import app.utils.docsview.DocumentChange;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.utils.progress.BackgroundOp;
import t3.utils.transfer.job.TransferRunner;

/**
 * Runs a prepared transfer in the background, reporting on the given operation.
 */
public class TransferTaskRunner {

    private final ConnectionTaskFactory taskFactory;

    public TransferTaskRunner(ConnectionTaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    public DocumentChange run(TransferRunner task, BackgroundOp op) {
        return taskFactory.exportDocuments(task, op);
    }
}
