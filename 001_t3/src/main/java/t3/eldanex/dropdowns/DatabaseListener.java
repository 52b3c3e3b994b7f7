/*
 * Handles a pick in the database combo: it resolves the full database name, makes it current and
 * reloads both combos. On any exception it shows an error and restores the earlier database and
 * collection. Then it fires a state change and runs the optional callback.
 */
package t3.eldanex.dropdowns;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Used in DatabaseInfoDropDowns to listen for changes of selected database
 */
class DatabaseListener implements SelectionListener {

	final Runnable callback;
	final DatabaseInfoDropDowns owner;

	DatabaseListener(DatabaseInfoDropDowns obj, Runnable callback) {
		this.owner = obj;
		this.callback = callback;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {

		String previousDatabaseName = owner.getDatabase();
		String collectionName = owner.getCollection();
		try {
			String databaseName = owner.databaseCombo().getItem(owner.databaseCombo().getSelectionIndex());
			// The combo text is matched against the hand-added names; otherwise, as for server or
			// abbreviated names, the full name comes from the sorted list at the same index.
			if (!owner.databaseNames().contains(databaseName)) {
				databaseName = (String) owner.listDatabases().get(owner.databaseCombo().getSelectionIndex());
			}
			owner.assignDatabase(databaseName);
			owner.populateDatabases();
			owner.populateCollections();
		} catch (Exception exc) {
			Logger.warn(exc);
			MessageDialogs.showErrorFromException(owner.getShell(), "Failed to change Database", exc);
			owner.restoreSelection(null, previousDatabaseName, collectionName);
		}
		owner.fireStateChanged();
		if (callback == null) {
			return;
		}
		callback.run();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}
}

// end of file
