/*
 * Copies the detect-arrays button's selection into the CSV options' disableArrayDetection flag,
 * then rebuilds the owner's preview at its current row count and marks the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexToggleAdapter extends SelectionAdapter {
    final CsvImportTab owner;

    IndexToggleAdapter(final CsvImportTab owner) {
	this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
	this.owner.csvOptions.disableArrayDetection = this.owner.detectArraysButton.getSelection();
	this.owner.updateDocumentPreview(this.owner.previewRowCount);
	this.owner.markChanged();
    }
}
