package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SyncEnabledListener extends SelectionAdapter {

	final ConnectionDialog view;

	SyncEnabledListener(final ConnectionDialog view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The dependent control is enabled exactly when the toggle button is not selected.
		view.dependentControl.setEnabled(!view.toggleButton.getSelection());
	}
}
