/*
 * Timer task that starts a new non-daemon thread for each refresh check, so the shared timer
 * thread never blocks on it.
 */
package t3.common.lic.account;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

	final LicenseManager manager;

	RefreshTask(LicenseManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Thread thread = new Thread(() -> manager.checkRefresh(), "License refresh (triggered by timer)");
		thread.setDaemon(false);
		thread.start();
	}
}
