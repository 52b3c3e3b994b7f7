/*
 * When the entry table gains focus, this listener has the current application window activate the
 * shell that holds the JSON import tab.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.actions.AppWindow;

class ActivateShellListener extends FocusAdapter {
	final JsonImportTab tab;

	ActivateShellListener(JsonImportTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusGained(FocusEvent e) {
		AppWindow.current().activate(tab.getShell());
	}
}
