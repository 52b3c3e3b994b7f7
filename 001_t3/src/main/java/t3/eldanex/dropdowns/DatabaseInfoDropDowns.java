/*
 * Builds a bar of connection, database and collection combos on top of InfoBarBase and keeps each
 * combo's items in step with the values the base class holds. Selection cascades downward:
 * populateConnections picks a connection and calls populateDatabases, whose selectDatabase calls
 * populateCollections, so refreshing an upper combo refills those below it. Database and
 * collection names added by hand sit in dropDownValues and are merged with the server's names by
 * listDatabases and listCollections. The bar can be saved as a DatabaseInfoDropDownsFactory state
 * and rebuilt from it; a rebuilt bar starts with just the saved names in its combos.
 */
package t3.eldanex.dropdowns;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.InfoBarBase;
import t3.eldanex.actions.ObjectKind;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public final class DatabaseInfoDropDowns extends InfoBarBase implements ArchiveImportPage {

	/**
	 * Names longer than this are shortened by TextUtils.abbreviate before going into any combo,
	 * while the lists behind the combos keep the full names.
	 */
	private static final int MAX_LABEL_LENGTH = 22;

	/**
	 * Open connection handles, read from the main window's tree view when the object is built;
	 * their order must match the connection combo's items, because picks are mapped back by index.
	 */
	private List openConnections = AppWindow.current().getTreeView().getConnectedHandles();
	/**
	 * Names added through addDatabase and addCollection, stored as lists under the keys "database"
	 * and "collection".
	 */
	private Map dropDownValues = new HashMap<>();
	/**
	 * Connection name read from a restored state; writeConnectionState saves it again while no
	 * live connection is assigned.
	 */
	private String restoredConnectionName;

	private static final String TYPE_KEY = "DatabaseInfoDropDowns";

	/*
	 * Returns the existing drop-downs for these parameters, or creates new ones.
	 */
	public static DatabaseInfoDropDowns open(Composite outer, MongoConnection connection, String database,
			String collection, ObjectKind type) {
		// The connection entry is set to null rather than to the given connection; the other
		// entries come from the arguments.
		StateParams params = new StateParams("parent", outer, "style", SWT.NONE, "connection", null, "database",
				database, "collection", collection, "type", type.name());
		DatabaseInfoDropDowns dropDowns = ArchiveImportPage.restore(DatabaseInfoDropDowns.class,
				params);
		// When no bar was restored, a fresh one is built from the arguments and initialized; a
		// restored bar is returned as it is.
		if (dropDowns == null) {
			dropDowns = new DatabaseInfoDropDowns(outer, SWT.NONE, connection, database, collection, type);
			dropDowns.initialize();
		}
		return dropDowns;
	}

	/**
	 * Rebuilds a bar from saved state: parent and style come from params, database, collection and
	 * index names from the state, and the connection starts as null.
	 */
	DatabaseInfoDropDowns(DatabaseInfoDropDownsFactory state, StateParams params) {

		// An empty saved index name becomes Optional.empty(), matching writeState, which stores a
		// missing index as an empty string.
		super((Composite) params.get("parent"), // composite
				(int) params.get("style"), // style
				null, // connection
				(String) state.get("databaseName"), // databaseName
				(String) state.get("collectionOrView"), // collectionOrView
				Strings.emptyToNull((String) state.get("indexName")) == null ? Optional.empty()
						: Optional.of((String) state.get("indexName"))); // indexName

		this.initialize(ObjectKind.valueOf((String) params.get("type")));

		// applyState seeds each combo with its single saved name, so the old selection shows
		// before any connection is assigned.
		applyState(state);

		this.setLayout(LayoutBuilder.fillDefaults().numColumns(ROW_SPACING).margins(2, 0).create());
		this.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).indent(0, 0).create());

		// On dispose the connection list and the added names are cleared; the populate methods
		// check isDisposed and return early.
		addDisposeListener(e -> {

			openConnections.clear();
			dropDownValues.clear();
		});

	}

	/**
	 * Builds a live bar; populateConnections may already switch the connection and refill
	 * databases and collections, and the two calls after it then refill them again for the chosen
	 * values.
	 */
	private DatabaseInfoDropDowns(Composite outer, final int style, final MongoConnection connection, final String database,
			final String collection, ObjectKind type) {

		super(outer, style, connection, database, collection, Optional.empty());

		this.initialize(type);

		populateConnections();
		populateDatabases();
		populateCollections();

		this.setLayout(LayoutBuilder.fillDefaults().numColumns(ROW_SPACING).margins(2, 0).create());
		this.setLayoutData(t3.utils.widgets.LayoutDataBuilder.fillDefaults().grab(true, false).indent(0, 0).create());

		addDisposeListener(e -> {

			openConnections.clear();
			dropDownValues.clear();
		});
	}

	/**
	 * When the current connection is absent from the new list, the combo is refilled from the list
	 * with no entry selected, and the current connection stays.
	 */
	public void setOpenConnections(List openConnections) {

		// After dispose, or with no connection assigned (as after a restore), the new list is
		// ignored and openConnections keeps its old value.
		if (isDisposed() || getConnection() == null) {
			return;
		}
		this.openConnections = openConnections;
		if (!openConnections.contains(getConnection())) {
			connectionCombo().removeAll();
			openConnections.forEach(n -> connectionCombo().add(TextUtils.abbreviate(((MongoConnection) n).getConnectionInfo().getName(), MAX_LABEL_LENGTH)));
			return;
		}
		// While the current connection is still open, populateConnections reselects it by name and
		// reloads databases and collections beneath it.
		populateConnections();
	}

	/**
	 * Returns 0 when the tab belongs to another connection, and -1 when the connection has no
	 * databases or the current database is gone (the log says the tab is closed). Otherwise it
	 * returns the result of populateCollections: 1, 0 or -1.
	 */
	public int refreshTab(MongoConnection connection, String tabName) {

		if (!connection.equals(getConnection())) {
			return 0;
		}
		String currentDatabase = getDatabase();
		List databaseList = listDatabases();
		if (databaseList.isEmpty()) {
			Logger.debug("No database exists for connection '" + connection.getConnectionInfo().getName() + "'. Closing tab " + tabName);
			return -1;
		}
		boolean modified = !databaseList.contains(currentDatabase);
		if (modified) {
			Logger.debug("Current database '" + currentDatabase + "' has removed." + "Closing tab " + tabName);
			return -1;
		}

		populateDatabases();
		return populateCollections();
	}

	public void onConnectionSelected() {

		if (isDisposed()) {
			return;
		}
		int index = connectionCombo().getSelectionIndex();
		// The combo index maps into openConnections; -1 (no selection) or an index past the end
		// only logs a warning and leaves the connection as it was.
		if (index >= 0 && index < openConnections.size()) {
			assignConnection((MongoConnection) openConnections.get(index));
			refreshUserName();
		} else {
			Logger.warn(
					"connection index is out of bound! OpenConnections size " + openConnections.size() + ", selected index " + index);
		}
	}

	private void populateConnections() {

		if (isDisposed()) {
			return;
		}
		List connectionNames = new ArrayList<>();
		this.openConnections.forEach(n -> {
			connectionNames.add(((MongoConnection) n).getConnectionInfo().getName());
		});
		// getConnection() must be non-null here. Example: with connections [A, B], current B gives
		// index 1 and B stays current; if the current connection is C, which is not in the list,
		// index 0 is chosen and A becomes current, reloading its databases.
		int index = fillCombo(connectionCombo(), getConnection().getConnectionInfo().getName(), connectionNames);
		if (index >= 0 && index < openConnections.size()) {
			switchConnection((MongoConnection) openConnections.get(index));
		}
	}

	final void populateDatabases() {
		if (isDisposed()) {
			return;
		}

		List databaseNames = listDatabases();
		// The current database is kept when it is listed, otherwise the first sorted name is
		// chosen; an empty list clears the combo and leaves the current database unchanged.
		int index = fillCombo(databaseCombo(), getDatabase(), databaseNames);
		if (index >= 0 && index < databaseNames.size()) {
			selectDatabase((String) databaseNames.get(index));
		}
	}

	final int populateCollections() {
		// Returns 0 when the bar is disposed, has no collection combo, has no current database or
		// has no hand-added collections; -1 when there is nothing to select; 1 otherwise.
		if (isDisposed() || collectionCombo() == null) {
			return 0;
		}

		String databaseName = getDatabase();
		if (databaseName == null) {
			return 0;
		}
		int index;
		// A database added by hand is not queried on the server, so its collections are only the
		// hand-added names, and the first one added becomes current. Example: names added as ["b",
		// "a"] make "b" current, and in the sorted list [a, b] it is selected at index 1.
		if (databaseNames().contains(databaseName)) {
			List dataNameList = (List) dropDownValues.getOrDefault("collection", Collections.emptyList());
			if (dataNameList.isEmpty()) {
				return 0;
			}
			assignCollection((String) dataNameList.get(0));
			List collectionNamesList = listCollections();
			index = fillCombo(collectionCombo(), getCollection(), collectionNamesList);
			// fillCombo falls back to index 0 and returns -1 only for an empty list, so -1 here
			// means there is no collection to show.
			if (index < 0 || index >= collectionNamesList.size()) {
				return -1;
			}
			collectionCombo().select(index);
			fireStateChanged();
		} else {
			List collectionNamesList = listCollections();
			index = fillCombo(collectionCombo(), getCollection(), collectionNamesList);
			if (index < 0 || index >= collectionNamesList.size()) {
				return -1;
			}
			// selectCollection assigns the name and fires a state change through
			// selectCollectionIndex.
			selectCollection((String) collectionNamesList.get(index));
		}
		return 1;
	}

	/**
	 * Replaces the combo items with abbreviated names and returns the selected index. That is
	 * defaultName's position, 0 when defaultName is null or not listed, or -1 (combo left empty)
	 * for a null or empty list.
	 */
	private int fillCombo(Combo combo, String defaultName, List names) {
		combo.removeAll();
		if (names == null || names.isEmpty()) {
			return -1;
		}
		for (String name : (List<String>) names) {
			combo.add(TextUtils.abbreviate(name, MAX_LABEL_LENGTH));
		}
		int index = names.indexOf(defaultName);
		if (index < 0) {
			index = 0;
		}
		combo.select(index);
		return index;
	}

	private void switchConnection(MongoConnection connectionInfo) {

		super.assignConnection(connectionInfo);
		populateDatabases();
	}

	public void selectDatabase(String databaseName) {
		super.assignDatabase(databaseName);
		selectDatabaseIndex();
		populateCollections();
	}

	public void selectCollection(String collectionName) {
		super.assignCollection(collectionName);
		selectCollectionIndex();
	}

	/**
	 * @return the Connection ComboBox
	 */
	private Combo connectionCombo() {
		return (Combo) this.getServerRow();
	}

	/**
	 * @return the Database ComboBox
	 */
	final Combo databaseCombo() {
		return (Combo) this.getDatabaseRow();
	}

	/**
	 * @return the Collection ComboBox
	 */
	final Combo collectionCombo() {
		// createCollectionRow makes no combo for ObjectKind.COLLECTION_MODIFIABLE, which is why
		// callers check this result for null.
		return (Combo) this.getCollectionRow();
	}

	/**
	 * @return the "show collections" data.
	 */
	public List listCollections() {
		// Starts from a copy of the hand-added names and adds the server's collections only when
		// the current database was not added by hand. The result is sorted in natural String
		// order, for example "Zeta" before "alpha", so its indices match a combo filled from it.
		List collectionList = this.collectionNames();
		if (this.getConnection() != null && !this.databaseNames().contains(getDatabase())) {
			collectionList.addAll(this.getConnection().getCollectionNames(this.getDatabase(), true, true));
		}
		collectionList.sort((Comparator<String>) (t1, t2) -> {
			return t1.compareTo(t2);
		});
		return collectionList;
	}

	/**
	 * @return the "show database" data.
	 */
	final List listDatabases() {
		// want database names in sorted order
		List databaseList = this.databaseNames();
		// Server names are appended to a copy of the hand-added names, so dropDownValues is never
		// changed here; a name present in both appears twice, and hand-added names appear even
		// with no connection.
		if (this.getConnection() != null) {
			databaseList.addAll(this.getConnection().getDatabaseNames());
		}
		databaseList.sort((Comparator<String>) (t1, t2) -> {
			return t1.compareTo(t2);
		});
		return databaseList;
	}

	/**
	 * Each call adds one more listener; a null Runnable is allowed, and the listeners then skip
	 * it.
	 */
	public void addConnectionListener(Runnable change) {
		connectionCombo().addSelectionListener(new ConnectionListener(this, change));
	}

	public void addDatabaseListener(Runnable change) {
		databaseCombo().addSelectionListener(new DatabaseListener(this, change));
	}

	public void addCollectionListener(Runnable change) {
		this.collectionCombo().addSelectionListener(new CollectionListener(this, change));
	}

	/**
	 * Each non-null argument is reassigned and its combo refilled top-down. Each refill cascades
	 * downward and picks a default, so the collection is set last to override that default.
	 */
	final void restoreSelection(MongoConnection connection, String database, String collection) {
		if (connection != null) {
			this.assignConnection(connection);
			this.populateConnections();
		}
		if (database != null) {
			this.assignDatabase(database);
			this.populateDatabases();
		}
		if (collection != null) {
			this.selectCollection(collection);
		}
	}

	/**
	 * Add a listener to the collection part of the bar.
	 *
	 * @param listener
	 *            listener
	 */
	public void addCollectionSelectionListener(SelectionListener listener) {

		if (listener == null) {
			return;
		}
		this.collectionCombo().addSelectionListener(listener);
	}

	/**
	 * Add a new database name to available list of databases
	 *
	 * @param databaseName
	 *            databaseName
	 */
	public void addDatabase(String databaseName) {
		// databaseNames returns a copy, so the grown list is stored again under "database". Adding
		// the first name stops the database icon from being excluded. The new name then becomes
		// current and populateDatabases shows it.
		List databases = databaseNames();
		if (databases.isEmpty()) {
			setLabelExcluded(getDatabaseIcon(), false);
		}
		databases.add(databaseName);
		dropDownValues.put("database", databases);
		assignDatabase(databaseName);
		populateDatabases();
	}

	/**
	 * Add a new collection name to available list of collections
	 *
	 * @param collectionName
	 *            collectionName
	 */
	public void addCollection(String collectionName) {
		// Works like addDatabase for collections, storing the list under "collection".
		List collections = collectionNames();
		if (collections.isEmpty()) {
			setLabelExcluded(getCollectionIcon(), false);
		}
		collections.add(collectionName);
		dropDownValues.put("collection", collections);
		assignCollection(collectionName);
		populateCollections();
	}

	@Override
	public void showSeparators() {
		super.showSeparators();
	}

	/**
	 * Returns a new list every time, empty when nothing was added, so callers may add to it or
	 * sort it freely.
	 */
	final List databaseNames() {
		if (dropDownValues == null) {
			return new ArrayList();
		}
		return new ArrayList((Collection) dropDownValues.getOrDefault("database", new ArrayList()));
	}

	private List collectionNames() {
		if (dropDownValues == null) {
			return new ArrayList();
		}
		return new ArrayList((Collection) dropDownValues.getOrDefault("collection", new ArrayList()));
	}

	private void selectDatabaseIndex() {
		List items = listDatabases();
		// Finds the current database in the sorted list and selects that row; with no match the
		// combo selection is left as it was, and a state change is fired either way.
		for (int i = 0; i < items.size(); i += 1) {
			if (((String) items.get(i)).equals(getDatabase())) {
				databaseCombo().select(i);
				break;
			}
		}
		fireStateChanged();
	}

	private void selectCollectionIndex() {
		List items = listCollections();
		for (int i = 0; i < items.size(); i += 1) {
			if (((String) items.get(i)).equals(getCollection())) {
				collectionCombo().select(i);
				break;
			}
		}
		fireStateChanged();
	}

	@Override
	protected Composite createServerRow() {
		// The row factories return Combos, which the casts in connectionCombo, databaseCombo and
		// collectionCombo rely on.
		Combo combo = (Combo) WidgetFactory.COMBO.create(this);
		combo.setLayoutData(t3.utils.widgets.LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		SwtHelper.setupCombo(combo);
		return combo;
	}

	@Override
	protected Composite createDatabaseRow() {
		Combo combo = (Combo) WidgetFactory.COMBO.create(this);
		combo.setLayoutData(t3.utils.widgets.LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		SwtHelper.setupCombo(combo);
		return combo;
	}

	@Override
	protected Composite createCollectionRow(ObjectKind type) {
		if (ObjectKind.COLLECTION_MODIFIABLE.equals(type)) {
			return null;
		}
		Combo combo = (Combo) WidgetFactory.COMBO.create(this);
		combo.setLayoutData(t3.utils.widgets.LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		SwtHelper.setupCombo(combo);
		return combo;
	}

	@Override
	protected Composite createIndexRow() {
		// This bar shows no index row.
		return null;
	}

	public static String getSubordinateStateKey() {
		return "databaseInfoDropDowns";
	}

	/**
	 * Snapshot of the current selection, also returned by getArchiveState.
	 */
	public DatabaseInfoDropDownsFactory getState() {
		DatabaseInfoDropDownsFactory state = new DatabaseInfoDropDownsFactory();
		writeState(state);
		return state;
	}

	/**
	 * Writes the current selection into the passed state.
	 *
	 * @param state
	 *            state
	 */
	private void writeState(DatabaseInfoDropDownsFactory state) {
		state.put("databaseName", getDatabase());
		state.put("collectionOrView", getCollection());
		// A null index is stored as an empty string, which the restoring constructor turns back
		// into Optional.empty().
		state.put("indexName", Strings.nullToEmpty(getIndex()));

		writeConnectionState(state);
	}

	private void writeConnectionState(DatabaseInfoDropDownsFactory state) {

		String username = getConnectionName();

		state.put("userName", username);

		// Connection name is needed to repopulate the connection combo.
		state.put("connectionName",
				getConnection() != null ? getConnection().getConnectionInfo().getName() : restoredConnectionName);
	}

	@Override
	public void updateConnection(MongoConnection connectionInfo) {

		// setOpenConnections runs after assignConnection, so for a non-null argument its
		// connection check passes and the new handle list is applied.
		assignConnection(connectionInfo);
		populateConnections();
		refreshUserName();
		setOpenConnections(AppWindow.current().getTreeView().getConnectedHandles());
		layout();
	}

	/**
	 * Inserts each saved name at row 0 and selects it, so the combos show the old selection
	 * without querying the server; the connection name is also kept for writeConnectionState.
	 */
	private void applyState(DatabaseInfoDropDownsFactory state) {

		Combo connectionCombo = this.connectionCombo();
		Combo databaseCombo = this.databaseCombo();
		Combo collectionCombo = this.collectionCombo();
		restoredConnectionName = (String) state.get("connectionName");
		connectionCombo.add(TextUtils.abbreviate((String) state.get("connectionName"), MAX_LABEL_LENGTH), 0);
		connectionCombo.select(0);
		databaseCombo.add(TextUtils.abbreviate((String) state.get("databaseName"), MAX_LABEL_LENGTH), 0);
		databaseCombo.select(0);
		if (collectionCombo != null) {
			collectionCombo.add(TextUtils.abbreviate((String) state.get("collectionOrView"), MAX_LABEL_LENGTH), 0);
			collectionCombo.select(0);
		}
		assignUserName((String) state.get("userName"));
	}

	public State getArchiveState() {
		return getState();
	}
}

// end of file
