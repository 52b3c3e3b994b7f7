/*
 * An editor panel for a JSON import task. The user picks a target connection and adds JSON
 * sources, from files or the clipboard, each mapped to a target database and collection. The tab
 * turns them into JsonImportUnits to save as a task or run at once. Entries live in one list
 * shared by reference with JsonImportPanel, so each change to it is followed by entryTable.refresh
 * and markDirty. Three constructors start from a connection, from already parsed units or from a
 * saved descriptor. markDirty and the save callback keep the unsaved flag and the '*' title suffix
 * in step.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import app.task.JsonImportTask;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.Refreshable;
import t3.f.scheduling.TaskController;
import t3.f.scheduling.TaskControllerBuilder;
import t3.f.scheduling.TaskScope;
import t3.f.scheduling.TaskToolbar;
import t3.f.scheduling.UnsavedChangesDialog;
import t3.utils.FocusableControl;
import t3.utils.PathMatcher;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.JsonImportUnit;
import app.utils.gui.Closable;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swt.dock.DockItem;
import t3.utils.al.tabs.ManagedPanel;

public final class JsonImportTab extends ManagedPanel implements Refreshable, ArchiveImportPage, FocusableControl, Closable {

	/**
	 * Replaced whenever the dock item changes, through the listener added in the base constructor,
	 * so title updates reach the current item.
	 */
	private DockItem tabItem;
	/**
	 * Set by the first markDirty outside a restore and cleared on save. It drives the '*' suffix
	 * and the close prompt.
	 */
	private boolean unsavedChanges;
	private TaskController importTask;
	private List<JsonImportEntry> entries;
	private JsonImportPanel entryTable;
	/**
	 * Package-visible so ValidateButtonListener can set it. It is copied into every unit built by
	 * buildImportRequests.
	 */
	boolean validateJson;

	private ConnectionTreeWidget connectionSelector;
	/**
	 * Mirrors the selector's current connection and stays null until one is chosen.
	 */
	private MongoConnection targetConnection;
	/**
	 * When non-empty, overrides the names addSourceFiles derives from paths. Clipboard entries use
	 * them, with null turned into an empty string.
	 */
	private String defaultDatabase;
	private String defaultCollection;

	/**
	 * While true, markDirty refreshes controls but neither sets unsavedChanges nor adds the '*'.
	 */
	private boolean restoringState;

	private static final String TAB_TYPE = "JSONImportTab";

	/**
	 * Shared first step. It creates neither entries nor the layout, so each caller must create
	 * both, entries first.
	 */
	private JsonImportTab(Composite parent, DockItem tabItem, MongoConnection defaultConnection) {
		super(parent, SWT.NONE, defaultConnection);

		restoringState = false;
		validateJson = false;
		this.tabItem = tabItem;
		this.tabItem.addItemChangeListener((oldItem, newItem) -> setTabItem(newItem));
	}

	public static JsonImportTab createFromConnection(Composite parent, DockItem tabItem, MongoConnection defaultConnection, String databaseName,
			String collectionName) {
		final JsonImportTab jsonImportTab = new JsonImportTab(parent, tabItem, null, defaultConnection, databaseName, collectionName);
		// Runs only after the whole constructor chain has built the widgets.
		jsonImportTab.finishCreation();
		return jsonImportTab;
	}

	private JsonImportTab(Composite parent, DockItem tabItem, String taskName, MongoConnection connection, String defaultDatabase,
			String defaultCollection) {
		this(parent, tabItem, connection);

		// Must exist before initLayout, because createEntryTable hands this list to
		// JsonImportPanel.
		entries = new ArrayList<>();
		initLayout(taskName);
		// A null connection leaves the selector empty, so validation reports a missing connection
		// until one is picked.
		if (connection != null) {
			connectionSelector.selectConnection(connection.getServerId());
		}
		this.defaultDatabase = defaultDatabase;
		this.defaultCollection = defaultCollection;

		// Added after the initial selection, so that selection does not count as a user edit.
		connectionSelector.addConnectionListener(conn -> markDirty());

		// Starts clean, whatever the construction steps did.
		unsavedChanges = false;
	}

	public static JsonImportTab createFromSources(Composite parent, DockItem tabItem, String taskName, List<JsonImportUnit> importUnits) {
		final JsonImportTab jsonImportTab = new JsonImportTab(parent, tabItem, taskName, importUnits);
		jsonImportTab.finishCreation();
		return jsonImportTab;
	}

	/**
	 * Creates this import from already parsed import units; the connection of the first unit is selected.
	 */
	private JsonImportTab(Composite parent, DockItem tabItem, String taskName, List<JsonImportUnit> parsedUnits) {
		this(parent, tabItem, null);
		entries = new ArrayList<>();
		// Only source, database, collection and insertion mode are kept per entry. The connection
		// is taken once, from the first unit.
		for (final JsonImportUnit unit : parsedUnits) {
			entries.add(new JsonImportEntry(unit.getSource(), unit.getTarget().getTargetDatabase(), unit.getTarget().getTargetCollection(),
					unit.getTarget().getInsertionMode()));
		}

		initLayout(taskName);
		// An empty list leaves no connection selected.
		if(!parsedUnits.isEmpty()) {
			connectionSelector.selectConnection(parsedUnits.get(0).getTarget().getConnectionUuid());
		}

		connectionSelector.addConnectionListener(conn -> markDirty());

		unsavedChanges = false;
	}

	JsonImportTab(JsonImportTabDescriptor type, StateParams params) {
		// Passes no connection and no default names. restoringState becomes true only after this
		// chain returns.
		this((Composite) params.get("parent"), (DockItem) params.get("tabItem"), (String) type.get("taskName"), null, null, null);
		restoringState = true;
		// entries is still empty here, so the task has no units and targetConnection is not read.
		TabManager.getInstance().putTab(this, createTask(importTask.getTaskName()));

		// Order matters: base state first, then entries, then the connection, and finally the
		// saved unsaved flag, which overwrites anything set along the way.
		initializeState();
		restoreEntries(type);
		// The callback sets the flag itself, so selecting the connection does not mark the tab
		// dirty even if it runs after the flag is cleared below.
		restoreConnection(type, connection -> {
			restoringState = true;
			connectionSelector.setConnection(connection);
			restoringState = false;
		});
		restoreUnsavedChanges(type);
		restoringState = false;
	}

	private void setTabItem(DockItem newDockItem) {
		tabItem = newDockItem;
	}

	@Override
	public void refresh() {
		markDirty();
	}

	/**
	 * Returns early once the dock item is disposed. Only the first change appends '*': a title
	 * "Import" becomes "Import*", and later calls leave it alone. State listeners are notified on
	 * every call that gets past the disposed check.
	 */
	final void markDirty() {
		if (tabItem.isDisposed()) {
			return;
		}
		if (!unsavedChanges && !restoringState) {
			unsavedChanges = true;
			tabItem.setText(tabItem.getText() + "*");
		}
		refreshControls();
	}

	/**
	 * Each per-entry message is prefixed with the entry's source, so one bad entry can add several
	 * lines. An empty result means the task is valid.
	 */
	private List<String> buildValidationErrors(TaskScope taskScope) {
		final List<String> validationErrors = new ArrayList<>();
		if (targetConnection == null) {
			validationErrors.add("No target connection selected");
		}
		// With no entries, the per-entry checks are skipped and the missing-sources message stands
		// alone.
		if (entries.isEmpty()) {
			validationErrors.add("No import sources selected");
		} else {
			for (final JsonImportEntry entry : entries) {
				for (final String nameError : PathMatcher.validateDatabaseNameWithPrefix(entry.getDatabase(), "target")) {
					validationErrors.add(entry.getSource().toString() + ": " + nameError);
				}
				for (final String nameError : PathMatcher.validateCollectionNameWithPrefix(entry.getCollection(), "target")) {
					validationErrors.add(entry.getSource().toString() + ": " + nameError);
				}
				final String namespaceError = PathMatcher.validateNamespaceLength(entry.getDatabase(), entry.getCollection());
				// An empty string means the namespace length is acceptable.
				if (!namespaceError.isEmpty()) {
					validationErrors.add(entry.getSource().toString() + ": " + namespaceError);
				}
			}
		}
		return validationErrors;
	}
	
	/**
	 * Builds the task controller first, then the toolbar and widgets. With one column, creation
	 * order is the top-to-bottom order on screen.
	 */
	private void initLayout(String taskName) {
		// make the layout
		setLayout(LayoutBuilder.create().columns(1).margins(5, -1).build());
		setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		this.importTask = new TaskControllerBuilder()
				.withTaskName(taskName)
				.withErrors(scope -> buildValidationErrors((TaskScope) scope))
				.withParentShell(this.getShell())
				.withTaskLookup(name -> createTask((String) name))
				.withOnSaved(savedTask -> { JsonImportTask task = (JsonImportTask) savedTask;
					if (!tabItem.isDisposed()) {
						tabItem.setText(task.getName());
					}
					unsavedChanges = false;

					TabManager.getInstance().putTab(this, task);
					refreshControls();
				})
				.withOnExecute(() -> {
					// Units are built before the confirmation so it can report how many imports
					// will run. Declining returns without starting anything.
					final List<JsonImportUnit> units = buildImportRequests();
					final int importCount = units.size();

					if (!JobConfirmations.confirmImportExecution(this.getShell(), importCount)) {
						return;
					}
					AppWindow.current().runExportList(units);
				}).build();

		new TaskToolbar(this, SWT.NONE, importTask).setItemsEnabled(true);

		createConnectionSelector(this);
		createSourceToolbar(this);
		createEntryTable(this);
		createValidationOption(this);
	}

	private void createConnectionSelector(Composite composite) {
		connectionSelector = ConnectionTreeWidget.create(composite);
		// Keeps targetConnection in step with the selection, because buildImportRequests and validation
		// read it.
		connectionSelector.addConnectionListener(connection -> {
			// Stored before refreshControls, so listeners notified there see the new connection.
			targetConnection = connection;
			setConnection(targetConnection);
			refreshControls();
		});
	}

	private void createValidationOption(Composite parent) {
		final Composite validationComposite = new Composite(parent, SWT.NONE);
		validationComposite.setLayoutData(LayoutDataBuilder.create().build());
		validationComposite.setLayout(LayoutBuilder.create().columns(2).build());

		final Button checkButton = new Button(validationComposite, SWT.CHECK);
		checkButton.setText("&Validate JSON before import");
		checkButton.addSelectionListener(new ValidateButtonListener(this, checkButton));
		// Starts from the current flag, which is false after construction.
		checkButton.setSelection(validateJson);
		registerControl(checkButton, "checkJson");

		SwtHelper.createToolBar(validationComposite, "Check if a file contains valid JSON data before importing. This will slow down the import as the file is scanned twice.\n" +
				"\n" +
				"Clipboard data will NOT be validated before import.");
	}

	protected void createSourceToolbar(Composite parent) {
		final Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		final Label selectFileLabel = new Label(parent, SWT.NONE);
		selectFileLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		selectFileLabel.setText("Select JSON files to import:");

		final ToolBar toolbar = new ToolBar(parent, SWT.FLAT);
		toolbar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		final ToolItem add = new ToolItem(toolbar, SWT.PUSH);
		add.setImage(IconRegistry.getIcon(IconKey.Add));
		add.setToolTipText("Add Source Files...");
		add.addSelectionListener(new AddSourcesListener(this));

		final ToolItem remove = new ToolItem(toolbar, SWT.PUSH);
		remove.setImage(IconRegistry.getIcon(IconKey.Remove));
		remove.setToolTipText("Remove Selected JSON Sources");
		remove.addSelectionListener(new RemoveSourcesListener(this));

		new ToolItem(toolbar, SWT.SEPARATOR | SWT.VERTICAL);

		final ToolItem importClipboard = new ToolItem(toolbar, SWT.PUSH);
		importClipboard.setImage(IconRegistry.getIcon(IconKey.Paste));
		importClipboard.setToolTipText("Get JSON from Clipboard");
		importClipboard.addSelectionListener(new PasteClipboardListener(this));

	}

	protected void createEntryTable(Composite parent) {
		// The table gets the shared entries list plus two callbacks: edits in it mark the tab
		// dirty, and its remove action reuses removeSelectedSources.
		entryTable = new JsonImportPanel(parent, entries, this::markDirty, this::removeSelectedSources);
		entryTable.addFocusListener(new ActivateShellListener(this));
		entryTable.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
	}

	/**
	 * Maps each chosen file to an entry. The database comes from the parent folder and the
	 * collection from the file name without ".json", and non-empty defaults replace both. Example:
	 * /data/shop/orders.json has three name parts, giving database "shop" and collection "orders".
	 * /shop/orders.json has only two, so its database stays empty, and "x.js" keeps its extension.
	 * Every new entry uses InsertionMode.OVERWRITE_EXISTING.
	 */
	final void addSourceFiles() {
		AppWindow.current().activate(getShell());
		final List<File> fileNames = SwtHelper.chooseFilesDialog(getShell(), "Select Source File",
				new String[] {"*.json", "*.js", "*"},
				new String[] {"JSON Text File (*.json)", "JS File (*.js)", "All Files (*.*)"},
				Optional.empty());
		// With no files chosen, nothing changes and the tab stays clean.
		if (fileNames.isEmpty()) {
			return;
		}
		final List<JsonImportEntry> newImports = new ArrayList<>(fileNames.size());
		for(final File fileName : fileNames) {
			// Normalized, so "." and ".." parts cannot end up as the database name.
			final Path path = fileName.toPath().normalize();

			String database = "";
			if (path.getNameCount() > 2) {
				database = path.getName(path.getNameCount() - 2).toString();
			}
			if (!Strings.isNullOrEmpty(defaultDatabase)) {
				database = defaultDatabase;
			}


			String collection = path.getName(path.getNameCount() - 1).toString();
			if (collection.endsWith(".json")) {
				collection = collection.substring(0, collection.length() - ".json".length());
			}
			if (!Strings.isNullOrEmpty(defaultCollection)) {
				collection = defaultCollection;
			}
			newImports.add(new JsonImportEntry(ExportFileLocation.fromPath(path), database, collection, InsertionMode.OVERWRITE_EXISTING));
		}
		entries.addAll(newImports);
		entryTable.refresh();
		markDirty();
	}
	
	
	/**
	 * Adds one entry that reads from the clipboard, named by the defaults.
	 */
	final void addClipboardSource() {
		AppWindow.current().activate(getShell());
		entries.add(new JsonImportEntry(ClipboardSource.fromDisplay(getShell().getDisplay()),
				TextUtils.nullToEmpty(defaultDatabase), TextUtils.nullToEmpty(defaultCollection), InsertionMode.OVERWRITE_EXISTING));
		entryTable.refresh();
		markDirty();
	}

	final void removeSelectedSources() {
		AppWindow.current().activate(getShell());
		final List<Integer> selection = entryTable.getSelectedIndices();
		if (!selection.isEmpty()) {
			// Removing from the highest index down keeps the lower indices valid: for selected
			// rows 1 and 3, row 3 goes first. The int cast picks remove(int) rather than
			// remove(Object).
			selection.sort(Collections.reverseOrder());
			selection.forEach(index -> entries.remove((int) index));
			entryTable.refresh();
			markDirty();
		}
	}

	/**
	 * targetConnection is read for each entry, so a connection must be selected whenever entries exist.
	 * buildValidationErrors reports when none is selected.
	 */
	private List<JsonImportUnit> buildImportRequests() {
		final List<JsonImportUnit> units = new ArrayList<>();
		for (final JsonImportEntry entry : entries) {
			units.add(new JsonImportUnit(validateJson,
					new ImportTarget(targetConnection.getServerId(), entry.getDatabase(), entry.getCollection(), entry.getInsertionMode()),
					entry.getSource()));
		}
		return units;
	}

	/**
	 * Snapshots the entries as they are now, so later edits need a new task.
	 */
	private JsonImportTask createTask(String taskName) {
		return new JsonImportTask(taskName, buildImportRequests());
	}

	/**
	 * With unsaved changes, shows this tab and the unsaved-changes dialog. OK allows closing;
	 * otherwise closing is allowed only if unsavedChanges was cleared meanwhile, as the onSaved
	 * callback does.
	 */
	public boolean confirmClose() {
		if (unsavedChanges) {
			SwtHelper.selectTabOf(this);
			final UnsavedChangesDialog dialog = new UnsavedChangesDialog(getShell(), importTask);
			if (dialog.open() == Window.OK) {
				return true;
			}
			return !unsavedChanges;
		}
		return true;
	}

	@Override
	public boolean canClose(boolean prompt) {
		return confirmClose();
	}

	/**
	 * Writes the base state, the entries under "tableEntries", the flag under "unsavedChanges",
	 * the task name under "taskName" when set, and then the connection info. The restoring
	 * constructor reads the same keys.
	 */
	public final JsonImportTabDescriptor saveState() {
		final JsonImportTabDescriptor descriptor = new JsonImportTabDescriptor();
		saveBaseState(descriptor);
		saveTableEntries(descriptor);
		saveUnsavedChanges(descriptor);

		if (importTask.getTaskName() != null) {
			descriptor.put("taskName", importTask.getTaskName());
		}
		saveExtraState(descriptor);
		return descriptor;
	}

	private void saveTableEntries(JsonImportTabDescriptor descriptor) {
		final ArrayList<Map<String, Object>> tableEntries = new ArrayList<>();
		// Null entries are saved as an empty list.
		if(entries != null) {
			entries.forEach(entry -> tableEntries.add(entry.toMap()));
		}
		descriptor.put("tableEntries", tableEntries);
	}

	private void saveUnsavedChanges(JsonImportTabDescriptor descriptor) {
		descriptor.put("unsavedChanges", unsavedChanges);
	}

	private void restoreEntries(JsonImportTabDescriptor descriptor) {
		// Expects the list of maps written by saveTableEntries.
		final List<Map<String, Object>> tableEntries = (List<Map<String, Object>>) descriptor.get("tableEntries");
		for (final Map<String, Object> entry : tableEntries) {
			entries.add(JsonImportEntry.fromMap(entry));
		}
		entryTable.refresh();
	}

	private void restoreUnsavedChanges(JsonImportTabDescriptor descriptor) {
		// Expects the Boolean written by saveUnsavedChanges.
		unsavedChanges = (Boolean) descriptor.get("unsavedChanges");
	}

	@Override
	public State getState() {
		return saveState();
	}

	private void finishCreation() {
		initialize();
	}

	private void initializeState() {
		restoreBaseState();
	}

	/**
	 * This and the helpers around it only forward to the ManagedPanel base methods.
	 */
	private void refreshControls() {
		fireStateChanged();
	}

	private void registerControl(org.eclipse.swt.widgets.Control control, String key) {
		bindStateKey(control, key);
	}

	private void saveBaseState(State state) {
		writeState(state);
	}

	private void saveExtraState(State state) {
		addConnectionInfo(state);
	}
}
