/*
 * Selection adapter that hands every widgetSelected event, unchanged, to a Consumer. The owner
 * StatusIndicator is stored but not read here.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter {
	final Consumer action;
	final StatusIndicator owner;

	ConsumerSelectionListener(StatusIndicator owner, Consumer action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The action is dereferenced without a check, so it must be non-null.
		this.action.accept(e);
	}

}
