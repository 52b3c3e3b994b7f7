/*
 * On mouse down, switches the owning CSV import tab to its clipboard source and then marks the tab
 * as changed.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OwnerMouseDownAdapter extends MouseAdapter {
    final CsvImportTab owner;

    OwnerMouseDownAdapter(final CsvImportTab owner) {
	this.owner = owner;
    }

    @Override
    public void mouseDown(final MouseEvent e) {
	this.owner.selectClipboardSource();
	this.owner.markChanged();
    }
}
