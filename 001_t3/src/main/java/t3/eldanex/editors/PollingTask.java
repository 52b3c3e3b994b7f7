package t3.eldanex.editors;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that runs the page's pending update on each tick. Once the page is disposed it
 * cancels its own timer.
 */
class PollingTask extends TimerTask {
    final Timer timer;
    final MigrationToSqlTab exportPage;

    PollingTask(MigrationToSqlTab exportPage, Timer timer) {
        this.exportPage = exportPage;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Runs on the Timer thread. Cancelling stops all later runs of this timer.
        if(exportPage.isDisposed())
            timer.cancel();
        else
            exportPage.runPendingUpdate();
    }
}
