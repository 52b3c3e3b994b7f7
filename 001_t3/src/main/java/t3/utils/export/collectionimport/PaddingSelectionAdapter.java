/*
 * Maps the trim combo's text onto the CSV options' two trim flags, then rebuilds the preview at
 * the current row count and marks the tab changed. "None", "Leading" and "Trailing" set the flags
 * as named.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PaddingSelectionAdapter extends SelectionAdapter {
    final CsvImportTab owner;

    PaddingSelectionAdapter(final CsvImportTab owner) {
	this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
	final String selected = this.owner.trimCombo.getText();
	switch (selected) {
	case "None":
	    this.owner.csvOptions.trimLeading = false;
	    this.owner.csvOptions.trimTrailing = false;
	    break;
	case "Leading":
	    this.owner.csvOptions.trimLeading = true;
	    this.owner.csvOptions.trimTrailing = false;
	    break;
	case "Trailing":
	    this.owner.csvOptions.trimLeading = false;
	    this.owner.csvOptions.trimTrailing = true;
	    break;
	// Any other text, including an empty combo, trims both ends.
	default:
	    this.owner.csvOptions.trimLeading = true;
	    this.owner.csvOptions.trimTrailing = true;
	}

	this.owner.updateDocumentPreview(this.owner.previewRowCount);
	this.owner.markChanged();
    }
}
