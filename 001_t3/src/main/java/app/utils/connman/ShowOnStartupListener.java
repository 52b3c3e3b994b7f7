/*
 * Checkbox handler that saves the "show on startup" choice to the application properties as soon
 * as it is toggled. It then notifies the current window manager of a state change.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.eldanex.actions.AppWindow;
import t3.utils.appprops.AppProperties;

class ShowOnStartupListener extends SelectionAdapter {

	final Button button;
	final ConnectionManagerDialog dialog;

	ShowOnStartupListener(ConnectionManagerDialog dialog, Button cbStartup) {
		this.dialog = dialog;
		this.button = cbStartup;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppProperties.getInstance().setStartupWithConnectionManager(button.getSelection());
		AppProperties.getInstance().save();
		AppWindow.current().getWindowManager().fireStateChanged();
	}
}
