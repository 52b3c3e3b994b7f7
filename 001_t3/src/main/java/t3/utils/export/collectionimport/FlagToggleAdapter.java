/*
 * Copies the escape button's selection into the shared CSV options' unescapeControlCharacters
 * flag, then rebuilds the owner's preview at its current row count and marks the tab changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagToggleAdapter extends SelectionAdapter {
    final CsvImportTab owner;

    FlagToggleAdapter(final CsvImportTab owner) {
	this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
	this.owner.csvOptions.unescapeControlCharacters = this.owner.escapeButton.getSelection();
	this.owner.updateDocumentPreview(this.owner.previewRowCount);
	this.owner.markChanged();
    }
}
