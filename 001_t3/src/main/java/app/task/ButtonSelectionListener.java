/*
 * Click handler for the link-style button from DataMaskingUi.createLabeledButton: it runs the
 * callback, then re-reads the title supplier into the button text and lays out the composite
 * again.
 */
package app.task;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class ButtonSelectionListener extends SelectionAdapter {
	final Runnable onSelected;
	final Button button;
	final Supplier title;
	final Composite composite;

	ButtonSelectionListener(Runnable onSelected, Button button, Supplier title, Composite composite) {
		this.onSelected = onSelected;
		this.button = button;
		this.title = title;
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		onSelected.run();

		button.setText((String) title.get());
		composite.layout();
	}
}
