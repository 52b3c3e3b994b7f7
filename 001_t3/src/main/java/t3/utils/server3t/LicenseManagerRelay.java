/*
 * Runs one background daemon thread. Every few seconds, while an add-on license exists and server
 * use is enabled, it works through up to three jobs in order: requesting a usage token through
 * LicenseLoader when reports are pending, executing a ServerRequest when server tokens are
 * pending, and executing one on a polling schedule. Each job has its own BackoffTimer, reset on
 * success and backed off on failure, so one failing job does not delay the others. A single
 * semaphore permit acts as the stop signal: stop releases it, and the loop checks it before each
 * job.
 */
package t3.utils.server3t;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.common.lic.instanceid.LicenseLoader;
import t3.utils.AppLicense;
import t3.utils.BackoffTimer;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.probe.ServerRequest;
import t3.utils.appprops.AppProperties;

public class LicenseManagerRelay {

    private static final LicenseManagerRelay INSTANCE = new LicenseManagerRelay();

    public static LicenseManagerRelay getInstance() {
        return INSTANCE;
    }

    private final Thread relayThread;
    private final Semaphore wakeSignal;
    private final BackoffTimer usageReportBackoff;
    private final BackoffTimer serverTokenBackoff;
    private final BackoffTimer pollingBackoff;

    private LicenseManagerRelay() {
        // The thread is only created here. start may run just once, because a second Thread.start
        // throws IllegalThreadStateException.
        relayThread = new Thread(this::runLoop);
        wakeSignal = new Semaphore(0);
        usageReportBackoff = new BackoffTimer("usage reports delivery",
            30, 60, 5 * 60, 10 * 60, 30 * 60, 60 * 60);
        serverTokenBackoff = new BackoffTimer("server token delivery",
            30, 60, 5 * 60, 10 * 60, 30 * 60, 60 * 60);
        pollingBackoff = new BackoffTimer("server polling",
            2 * 60, 5 * 60, 10 * 60, 30 * 60, 60 * 60);
    }
    
    public void start() {
        relayThread.setName("LicenseManagerRelay");
        relayThread.setDaemon(true);
        relayThread.start();
    }

    public void stop() {
        wakeSignal.release();
        try {
            // Waits at most 10 seconds. A job that is still running may outlast this, and the
            // daemon flag keeps that thread from holding the JVM open.
            relayThread.join(10000);
        } catch (InterruptedException e) { /* ignore */ }
    }

    private void runLoop() {
        Logger.debug("license manager relay starting");
        // Each round waits up to 3 seconds for the stop permit and ends the loop once it is seen.
        while (waitForWake(3)) {
            // Without a valid license, or with server use off, the round is skipped but the thread
            // keeps waiting, so it resumes once both conditions hold.
            if (!isLicenseValid() || !isLicenseManagerActive()) {
                continue;
            }
            // Rechecking the stop signal without waiting keeps a job from starting after stop was
            // called.
            if (hasPendingWake() 
                && usageReportBackoff.isDue()
                && ServerStateRegistry.getInstance().hasPendingUsageReports()
            ) {
                try {
                    Logger.debug("sending server usage reports to the license manager");
                    new LicenseLoader().requestUsageToken(30 * 1000);
                    usageReportBackoff.reset();
                } catch (Exception e) {
                    Logger.error(e);
                    usageReportBackoff.backOff();
                }
            }
            if (hasPendingWake()
                && serverTokenBackoff.isDue()
                && ServerStateRegistry.getInstance().hasPendingServerTokens()
            ) {
                try {
                    Logger.debug("sending server tokens to the servers");
                    OnlineClient.createDefault().execute(new ServerRequest(""));
                    serverTokenBackoff.reset();
                } catch (Exception e) {
                    Logger.error(e);
                    serverTokenBackoff.backOff();
                }
            }
            if (hasPendingWake() && pollingBackoff.isDue()) {
                try {
                    Logger.debug("polling servers for updated usage reports");
                    OnlineClient.createDefault().execute(new ServerRequest(""));
                    pollingBackoff.reset();
                } catch (Exception e) {
                    Logger.error(e);
                    pollingBackoff.backOff();
                }
            }
        }
        Logger.debug("license manager relay stopped");
    }

    private boolean isLicenseValid() {
        return AppLicense.hasAddOnLicense();
    }

    private boolean isLicenseManagerActive() {
        return AppProperties.getInstance().isUseServer3t();
    }

    /** Returns false once the stop signal has been released; the signal is kept for later checks. */
    private boolean waitForWake(int interval) {
        try {
            // Puts the permit back at once, so that the while condition and every later
            // hasPendingWake also see it.
            if (wakeSignal.tryAcquire(interval, TimeUnit.SECONDS)) {
                wakeSignal.release();
                return false;
            }
            return true;
        } catch (InterruptedException e) {
            // Treats an interrupt like a stop.
            return false;
        }
    }

    /**
     * Returns true while no stop has been signalled; it checks without waiting.
     */
    private boolean hasPendingWake() {
        return waitForWake(0);
    }

}
