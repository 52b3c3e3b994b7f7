package t3.utils.al.tabs;

import java.util.TimerTask;

import org.eclipse.swt.widgets.ProgressBar;

/**
 * Moves the restoration progress bar of a {@link DockManager} while the session is restored.
 */
class SpinnerTask extends TimerTask {
	final DockManager manager;

	SpinnerTask(DockManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		ProgressBar bar = manager.progressBar;
		// Runs on the timer thread. Nothing is posted once the bar is gone or disposed.
		if (bar == null || bar.isDisposed()) {
			return;
		}
		bar.getDisplay().asyncExec(() -> {
			// Checked again, because the bar may be disposed before the posted work runs.
			if (bar.isDisposed()) {
				return;
			}
			int next = bar.getSelection() + 5;
			// Steps of 5 wrap to the minimum once past the maximum. With 0..100, 95 goes to 100,
			// and 100 goes to 0.
			bar.setSelection(next > bar.getMaximum() ? bar.getMinimum() : next);
		});
	}
}
