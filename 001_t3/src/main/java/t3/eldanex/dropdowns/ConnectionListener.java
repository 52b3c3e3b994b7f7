/*
 * Handles a pick in the connection combo: it applies the new connection, then reloads the database
 * and collection combos under it. If the connection lists no databases, or a MongoException is
 * thrown, it restores the earlier connection, database and collection. After a change or an
 * exception it fires a state change and runs the optional callback; the unchanged-connection and
 * no-database returns skip both.
 */
package t3.eldanex.dropdowns;

import com.mongodb.MongoException;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.gui.dialogs.MessageDialogs;

class ConnectionListener implements SelectionListener {

	final Runnable callback;
	final DatabaseInfoDropDowns owner;

	ConnectionListener(DatabaseInfoDropDowns obj, Runnable callback) {
		owner = obj;
		this.callback = callback;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {

		// The current selection is read before onConnectionSelected changes it, so
		// restoreSelection can roll back to it.
		MongoConnection previousConnection = owner.getConnection();
		String databaseName = owner.getDatabase();
		String collectionName = owner.getCollection();

		try {
			owner.onConnectionSelected();
			// If the index could not be mapped or the same connection was picked, nothing needs
			// reloading.
			if (previousConnection.equals(owner.getConnection())) {
				return;
			}
			List databaseList = owner.listDatabases();
			if (databaseList.isEmpty()) {
				MessageDialogs.showWarning(owner.getShell(), "No Databases Found",
						"Selected connection : " + owner.getConnection().getConnectionInfo().getName()
								+ " has no available databases to use. Rolling back to previous connection");
				owner.restoreSelection(previousConnection, databaseName, collectionName);
				owner.layout();
				return;
			}
			// The first name in the sorted list becomes the current database before the combos are
			// refilled.
			owner.assignDatabase((String) databaseList.get(0));
			owner.populateDatabases();
			owner.populateCollections();
			owner.layout();
		} catch (MongoException exc) {
			Logger.warn(exc);
			MessageDialogs.showErrorFromException(owner.getShell(), "Failed to change Connection", exc);
			owner.restoreSelection(previousConnection, databaseName, collectionName);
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
