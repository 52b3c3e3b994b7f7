package testsupport;

import static org.junit.jupiter.api.Assertions.assertNull;

import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.transfer.job.TransferRunner;

/** Runs of the program's transfer jobs. */
public final class Transfers {

    /** Runs the transfer in this thread and fails on the error it reports. */
    public static void runWithoutError(TransferRunner runner) {
        assertNull(errorOf(runner));
    }

    /** Runs the transfer in this thread and returns the error it reports, or null. */
    public static Throwable errorOf(TransferRunner runner) {
        Throwable[] error = new Throwable[1];
        runner.setCallbacks(new TransferListener() {
            public void onComplete(TransferProgress progress) {}
            public void onCancel(TransferProgress progress) {}
            public void onError(TransferProgress progress, Throwable e) { error[0] = e; }
        });
        runner.run();
        return error[0];
    }
}
