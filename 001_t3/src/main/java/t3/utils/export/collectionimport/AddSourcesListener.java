/*
 * Forwards a click on the add toolbar button to the tab's addSourceFiles, which opens a file
 * chooser and adds entries.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSourcesListener extends SelectionAdapter {
	final JsonImportTab tab;

	AddSourcesListener(JsonImportTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.addSourceFiles();
	}
}
