package t3.utils.telemetry;

import java.util.TimerTask;

/**
 *
 * TimerTask that kicks off a log send for a {@link ConnectionLogger}.
 *
 */
class SendTask extends TimerTask
{
    /**
     * The logger whose send() this task calls each time the timer fires.
     */
    final ConnectionLogger service;

    SendTask( ConnectionLogger service )
    {
        this.service = service;
    }

    @Override public void run()
    {
        service.send();
    }

}
