/*
 * An SWT Listener whose handleEvent body is empty, whatever event type it is registered for.
 */
package app.analysis.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener that ignores all events
 */
class NoOpEventListener implements Listener {
	NoOpEventListener(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public void handleEvent(Event event) {}
}
