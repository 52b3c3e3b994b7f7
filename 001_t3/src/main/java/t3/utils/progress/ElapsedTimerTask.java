/*
 * Runs every second from a BackgroundOp's Timer and refreshes its elapsed-time line; once the task
 * has finished, it cancels both itself and its Timer.
 */
package t3.utils.progress;

import java.util.Timer;
import java.util.TimerTask;

class ElapsedTimerTask extends TimerTask
{
    final Timer timer;
    final BackgroundOp task;

    ElapsedTimerTask(BackgroundOp task, Timer timer)
    {
        this.task = task;
        this.timer = timer;
    }

    @Override
    public void run()
    {
        if (task.isFinished())
        {
            this.cancel();
            timer.cancel();
        }
        else
            task.refreshTime();
    }
}
