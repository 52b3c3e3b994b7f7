/*
 * Copies the infer-structure button's selection into the CSV options' flatten flag, then rebuilds
 * the owner's document preview at its current row count and marks the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class JoinToggleAdapter extends SelectionAdapter {
    final CsvImportTab owner;

    JoinToggleAdapter(final CsvImportTab owner) {
	this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
	this.owner.csvOptions.flatten = this.owner.inferStructureButton.getSelection();
	this.owner.updateDocumentPreview(this.owner.previewRowCount);
	this.owner.markChanged();
    }
}
