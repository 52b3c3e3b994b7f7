/*
 * On any selection in the control it is attached to, asks the BSON archive import tab to update
 * its database controls.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateDatabaseControlsListener extends SelectionAdapter {

	final BsonArchiveImportTab target;

	UpdateDatabaseControlsListener(BsonArchiveImportTab bsonArchiveImportTab) {
		this.target = bsonArchiveImportTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		target.updateDatabaseControls();
	}
}
