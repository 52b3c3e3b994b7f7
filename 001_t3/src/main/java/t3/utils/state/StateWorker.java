package t3.utils.state;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Saves the session in the background: after a change it captures the states on the UI thread
 * and writes them to the state file.
 */
public final class StateWorker {

	public static final StateWorker instance = new StateWorker();

	/** Time between two looks for changes, in milliseconds. */
	private static final long INTERVAL = 2000L;

	private Thread thread;

	private StateWorker() {
	}

	/** Starts saving; the calling thread is the UI thread. */
	public synchronized void start() {
		if (thread != null) {
			return;
		}
		// Kept because Display.findDisplay needs the thread that created the display, which is the
		// caller of start.
		final Thread uiThread = Thread.currentThread();
		thread = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the loop; stop relies on this.
					return;
				}
				saveChanges(uiThread);
			}
		}, "State saver");
		// Daemon, so the saver never keeps the JVM running at exit.
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private static void saveChanges(Thread uiThread) {
		StateManager manager = StateManager.getInstance();
		if (!manager.hasChanges()) {
			return;
		}
		Display display = Display.findDisplay(uiThread);
		if (display == null || display.isDisposed()) {
			return;
		}
		try {
			boolean[] captured = { false };
			// capture reads widgets, so it runs on the UI thread; the file write stays on this
			// background thread.
			display.syncExec(() -> captured[0] = manager.capture());
			if (captured[0]) {
				manager.write();
			}
		} catch (Exception e) {
			Logger.error(e, "Failed to save the application state");
		}
	}
}
