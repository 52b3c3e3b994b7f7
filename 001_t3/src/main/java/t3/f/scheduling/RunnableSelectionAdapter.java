/*
 * Adapts a Runnable to an SWT selection listener, so that every widgetSelected event runs it and
 * the event itself is ignored.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {

	final Runnable runnable;

	RunnableSelectionAdapter(final Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		runnable.run();
	}

}
