/*
 * Handles the document-array checkbox on JsonExportPage: checking it clears the comma option in
 * both widget and settings, then the choice is stored and the page refreshed through
 * onOptionsChanged and onEdited.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentArrayListener extends SelectionAdapter {
	final JsonExportPage page;
	DocumentArrayListener (JsonExportPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		if (page.arrayButton.getSelection()) {
			page.commaButton.setSelection(false);
			page.settings.setCommasBetweenDocuments(false);
		}
		page.settings.setExportAsArray(page.arrayButton.getSelection());
		page.onOptionsChanged(false);
		page.onEdited.run();
	}
}
