package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the Kerberos service name field in step with the default service name checkbox.
 */
class DefaultServiceNameListener extends SelectionAdapter {

	final ConnectionDialog view;

	DefaultServiceNameListener(final ConnectionDialog view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The service name field is enabled exactly when the default service name is not selected.
		view.kerberosServiceNameText.setEnabled(!view.defaultServiceNameCheckbox.getSelection());
	}
}
