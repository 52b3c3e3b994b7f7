/*
 * Waits on a background thread until every database node handed to it reports loaded, checking
 * every 500 ms. It then posts its callback to the display thread. kill stops both the wait and the
 * posting.
 */
package t3.compare2;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.tree.DatabaseNode;

class RestoreMonitor implements Runnable {

	private volatile boolean killed = false;
	private List leftSets;
	private List rightSets;
	private final Display display;
	private Runnable onFinished = null;

	public RestoreMonitor(Display display) {
		this.display = display;
	}

	public void kill() {
		killed = true;
	}

	public void setLeftSets(List sets) {
		leftSets = sets;
	}

	public void setRightSets(List sets) {
		rightSets = sets;
	}

	/**
	 * Checks the left nodes first and checks the right ones only when all left nodes are loaded.
	 * Both setLeftSets and setRightSets must be called before this runs. An interrupt ends the
	 * wait early.
	 */
	public synchronized void waitUntilRestored() {
		try {
			while (!killed) {
				boolean allLoaded = true;
				for (DatabaseNode item : (List<DatabaseNode>)leftSets) {
					boolean loaded = item.isLoaded();
					if (!loaded) {
						allLoaded = false;
					}
				}

				if (allLoaded) {
					for (DatabaseNode item : (List<DatabaseNode>)rightSets) {
						boolean loaded = item.isLoaded();
						if (!loaded) {
							allLoaded = false;
						}
					}
				}

				if (allLoaded) {
					break;
				}

				Thread.currentThread().sleep(500);
			}
		} catch (InterruptedException e) {
			Logger.debug(e, "restore monitor");
		}
	}

	/**
	 * @param onFinished the onFinished to set
	 */
	public void setOnFinished(Runnable onFinished) {
		this.onFinished = onFinished;
	}

	@Override
	public void run() {
		waitUntilRestored();

		// The callback is skipped once the monitor is killed or the display is disposed.
		if (!killed && !display.isDisposed()) {
			display.asyncExec(() -> {
				if (onFinished != null) {
					onFinished.run();
				}
			});
		}

		if (killed) {
			Logger.debug("RestoreMonitor was killed");
		} else { Logger.debug("RestoreMonitor has finished");
		}
	}
}
