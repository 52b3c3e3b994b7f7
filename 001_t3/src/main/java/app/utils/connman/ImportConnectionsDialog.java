/*
 * Modal dialog that gathers connection infos from built-in sources, the clipboard or a URI file,
 * shows them in a checkable table and adds the checked ones to the store. Built-in connections are
 * loaded once in the constructor, while clipboard and file text go through importConnections into
 * foundConnections under that list's lock. refresh rebuilds shownConnections as found plus
 * built-in, and the table row order matches that list, so importSelected maps checked row indexes
 * back to it. loadingFromFile refuses a second file load, and the import itself, while a file load
 * is pending.
 */
package app.utils.connman;

import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import t3.utils.features.AppFeatures;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class ImportConnectionsDialog extends BaseDialog {

	/**
	 * Supplies the existing groups, parses pasted or loaded text into connections and receives the
	 * imported ones.
	 */
	protected ConnectionManagerModel store;
	/**
	 * Set when a file load starts and cleared when importConnections finishes or the load fails or
	 * returns no file.
	 */
	protected AtomicBoolean loadingFromFile = new AtomicBoolean(false);
	/**
	 * Connections parsed from the clipboard or a file; it grows across imports and is guarded by
	 * its own monitor.
	 */
	protected final List<MongoConnectionInfo> foundConnections = new ArrayList<MongoConnectionInfo>();
	protected final List<MongoConnectionInfo> builtInConnections = new ArrayList<MongoConnectionInfo>();
	/**
	 * Replaced by each refresh; its order is the table's row order, which importSelected relies
	 * on.
	 */
	protected List<MongoConnectionInfo> shownConnections = new ArrayList<MongoConnectionInfo>();

	Label statusLabel;

	protected ConnectionTableView connectionTable;
	protected Label groupLabel;
	/**
	 * Group the imported connections are moved into; null means root level.
	 */
	protected ConnectionNode targetGroup;
	Combo groupCombo;

	/**
	 * Built-in connections are read once here, so later refreshes reuse them instead of searching
	 * again.
	 */
	protected ImportConnectionsDialog(Shell parentShell, ConnectionManagerModel store, ConnectionNode targetGroup) {
		super(parentShell);
		setBlockOnOpen(true);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		setTitle("Import Connections");
		this.store = store;
		this.targetGroup = targetGroup;
		builtInConnections.addAll(ConnectionSources.getAllConnections());
	}

	/**
	 * Fills the combo with a root entry followed by each group's path name and selects the target
	 * group's entry. A group whose path cannot be built shows as a placeholder, so combo indexes
	 * still line up with the groups list.
	 */
	private void populateGroups() {
		this.groupCombo.removeAll();
		this.groupCombo.add("<root level>");
		this.groupCombo.select(0);

		List<ConnectionNode> groups = ((List<ConnectionNode>) this.store.getConnections()).stream().filter(ConnectionNode::isGroup).collect(Collectors.toList());

		for (int i = 0; i < groups.size(); i++) {
			ConnectionNode group = groups.get(i);
			try {
				this.groupCombo.add(group.getGroupPathName(groups));
				// The combo index is i + 1 because entry 0 is the root level.
				if (group.equals(this.targetGroup)) {
					this.groupCombo.select(i + 1);
				}
			} catch (IllegalStateException ise) {
				this.groupCombo.add("<INVALID>");
			}
		}

		// The listener gets the same groups list, so its selection index minus one finds the
		// group.
		this.groupCombo.addSelectionListener(new GroupSelectionListener(this, groups));

		this.groupCombo.addDisposeListener(e -> groupCombo.removeAll());
	}

	void setTargetGroup(ConnectionNode group) {
		this.targetGroup = group;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite dialogArea = (Composite) super.createDialogArea(parent);
		// Two columns: the group label and combo share the first row, and the toolbar, status
		// label and table each span both columns.
		dialogArea.setLayout(LayoutBuilder.create().columns(2).margins(10, 10).build());
		dialogArea.setLayoutData(ExportDialogDefaults.createDialogLayoutData().build());

		// Create group selection area
		this.groupLabel = new Label(dialogArea, SWT.NONE);
		groupLabel.setLayoutData(
				LayoutDataBuilder.create().grab(false, false).span(1, 1).align(SWT.FILL, SWT.CENTER).build());

		this.groupCombo = new Combo(dialogArea, SWT.READ_ONLY | SWT.DROP_DOWN);
		groupCombo.setLayoutData(LayoutDataBuilder.createFill().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.span(1, 1).build());

		ToolBar tbar = new ToolBar(dialogArea, SWT.RIGHT | SWT.FLAT);
		tbar.setLayoutData(LayoutDataBuilder.createFill().align(SWT.FILL, SWT.END).span(2, 1).grab(false, false)
				.build());
		// On macOS the toolbar text colour comes from the theme's text colour, falling back to
		// black.
		if (Platform.isMac()) {
			tbar.setForeground(Theme.resolveColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		}

		this.statusLabel = new Label(dialogArea, SWT.NONE);
		this.statusLabel.setLayoutData(
				LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).build());
		this.statusLabel.setText("Please select connection settings to import:");

		// Add actions to the toolbar: Import from Clipboard, Open Connection URI file
		ToolItem importButton = new ToolItem(tbar, SWT.PUSH);
		importButton.setText("Import from &Clipboard");
		importButton.setImage(IconRegistry.getIcon(IconKey.Paste));
		importButton.addSelectionListener(new PasteButtonListener(this));

		ToolItem loadFileButton = new ToolItem(tbar, SWT.PUSH);
		loadFileButton.setText("&Open Connection URI File");
		loadFileButton.setImage(IconRegistry.getIcon(IconKey.Open));
		loadFileButton.addSelectionListener(new OpenFileButtonListener(this));

		this.connectionTable = new ConnectionTableView(dialogArea, true);
		connectionTable.setLayoutData(LayoutDataBuilder.createFill().align(SWT.FILL, SWT.FILL).span(2, 1)
				.grab(true, true).build());
		// The Source column is added after the table exists, because it needs the table and its
		// parent's column layout.
		addSourceColumn();
		addContextMenu();

		this.connectionTable.getTable().addKeyListener(new TableKeyListener(this));
		return dialogArea;
	}

	/**
	 * Right-click menu whose two items check or uncheck the rows selected in the table.
	 */
	protected void addContextMenu() {
		Menu menu = new Menu(connectionTable.getTable());
		MenuItem includeItem = new MenuItem(menu, SWT.PUSH);
		includeItem.setText("Include in import");
		includeItem.addSelectionListener(new IncludeSelectedListener(this));

		MenuItem excludeItem = new MenuItem(menu, SWT.PUSH);
		excludeItem.setText("Exclude from import");
		excludeItem.addSelectionListener(new ExcludeSelectedListener(this));

		connectionTable.getTable().setMenu(menu);

	}

	/**
	 * Assumes the table's parent uses a TableColumnLayout; the weight of 15 sets this column's
	 * width relative to the other columns' weights.
	 */
	protected void addSourceColumn() {
		TableColumn sourceColumn = new TableColumn(connectionTable.getTable(), SWT.NONE);
		sourceColumn.setText("Source");
		((TableColumnLayout) connectionTable.getTable().getParent().getLayout())
		.setColumnData(sourceColumn, new ColumnWeightData(15));

		TableViewer viewer = connectionTable.getViewer();

		final TableViewerColumn sourceColumnViewer = new TableViewerColumn(viewer, sourceColumn);

		sourceColumnViewer.setLabelProvider(new ConnectionLabelProvider(this));
	}

	/**
	 * Changes the prompt only when built-in connections exist, then lays out the parent again so
	 * the longer text fits.
	 */
	private void showFoundMessage() {
		if (!this.builtInConnections.isEmpty()) {
			this.statusLabel.setText(
					"The following connection settings were found on your computer. Please select connection settings to import:");
			this.statusLabel.getParent().layout(true, true);
		}
	}

	/**
	 * Runs on the UI thread; importConnections reaches it through syncExec. Found connections are
	 * listed before built-in ones.
	 */
	public void refresh() {
		boolean checked;
		ConnectionProvider existingProvider;

		this.shownConnections = new ArrayList<>();

		// Step 1 - show found connections
		showFoundMessage();

		this.groupLabel.setText("Import into group: ");
		this.groupLabel.getParent().layout();

		// Populate the group combo box with currently available groups.
		populateGroups();

		// importConnections adds to this list under the same lock, so the copy never sees a
		// half-finished batch.
		synchronized (this.foundConnections) {
			shownConnections.addAll(foundConnections);
		}
		shownConnections.addAll(builtInConnections);

		this.connectionTable.getViewer().setInput(shownConnections);

		// The items are read right after setInput, so item i is taken to be
		// shownConnections.get(i).
		List<TableItem> items = Arrays.asList(connectionTable.getTable().getItems());

		// Rows whose source was remembered as unchecked start unchecked; all other rows, including
		// those without a provider or with an empty source name, start checked.
		for (int i = 0; i < items.size(); i++) {
			existingProvider = shownConnections.get(i).getSslContextType();

			if (existingProvider == null) {
				checked = true;
			} else if (!existingProvider.getSourceName().isEmpty() && AppProperties.getInstance().isUnchecked(existingProvider.getSourceName())) {
				checked = false;
			} else {
				checked = true;
			}

			items.get(i).setChecked(checked);
		}
		this.connectionTable.getTable().getParent().layout(true, true);
	}

	/**
	 * Parses the text through the store and keeps each non-null result in foundConnections. If
	 * anything was found, it refreshes the table and selects the new rows on the UI thread;
	 * otherwise it only shows a message.
	 */
	protected void importConnections(final String filepath, final String data) {
		try {
			final Collection<MongoConnectionInfo> connections;
			int success = 0, failed = 0;

			synchronized (this.foundConnections) {
				connections = store.findConnectionsByName(data);
				for (MongoConnectionInfo conn : connections) {
					// A null result is counted as a failure and is not added.
					if (conn == null) {
						failed++;
					} else {
						success++;
						this.foundConnections.add(conn);
					}
				}
			}
			if (success > 0) {
				// syncExec runs after the lock is released, so the lock is never held while
				// waiting for the UI thread; refresh copies foundConnections under the same lock.
				Display.getDefault().syncExec(() -> {
					refresh();
					connectionTable.getTable().setFocus();

					// Selecting by the parsed objects works because these same instances were
					// added to foundConnections and so became part of the viewer's input.
					connectionTable.getViewer().setSelection(new StructuredSelection(connections.toArray()));
				});
			} else {
				// With no successes only a message is shown; asyncExec lets this thread
				// finish without waiting for the dialog.
				Display.getDefault().asyncExec(() -> {
					final Shell shell = getParentShell();
					if (shell != null && !shell.isDisposed()) {
						MessageDialog.openInformation(shell, "Import Connections", "No connections found");
					}
				});
			}
		} finally {
			// Runs even if parsing throws, so a failed load does not leave file loading refused
			// for good.
			loadingFromFile.set(false);
		}
	}

	/**
	 * Reads plain text from the clipboard and passes it on. A null result means the clipboard
	 * holds no text.
	 */
	protected void importFromClipboard() {
		final Clipboard hClipboard = new Clipboard(Display.getCurrent());
		String data;

		data = (String) hClipboard.getContents(TextTransfer.getInstance());

		// A clipboard holds native resources, so it is disposed as soon as the text is read.
		hClipboard.dispose();

		if (data == null) {
			MessageDialogs.showInformation(getShell(), "Import from Clipboard", "Clipboard is empty. Cannot import any connection from it.");
		} else {
			importConnections(null, data);
		}
	}

	protected void importFromFile() {
		// compareAndSet tests and sets the flag in one step, so two quick clicks cannot start two
		// loads.
		if (!loadingFromFile.compareAndSet(false, true)) {
			MessageDialog.openInformation(getShell(), "Import Connections", "Loading from file is still in progress");
			return;
		}

		// The error callback logs and clears the flag itself, and the data callback ends in
		// importConnections, which clears it in its finally block.
		String file = SwtHelper.openFileAsync(getShell(),
				"Import connections from file...",
				ExportDialogDefaults.FILTER_EXTENSIONS,
				ExportDialogDefaults.FILTER_NAMES,
				ioe -> {
					Logger.error((Throwable) ioe, "ImportDialog.fromFilePressed()");
					loadingFromFile.set(false);
				}, (path, data) -> importConnections((String) path, (String) data));

		// With a null result the flag is cleared here, so later loads are not refused.
		if (file == null) {
			loadingFromFile.set(false);
		}
	}

	/**
	 * Acts only on the rows selected in the table; other rows keep their check state.
	 */
	protected void setAllChecked(boolean check) {
		for (TableItem o : connectionTable.getTable().getSelection()) {
			o.setChecked(check);
		}
	}

	/**
	 * Flips each selected row on its own, so a mix of checked and unchecked rows is inverted
	 * rather than made uniform.
	 */
	protected void toggleSelected() {

		for (TableItem o : connectionTable.getTable().getSelection()) {
			o.setChecked(!o.getChecked());
		}
	}

	protected void importSelected() {
		// Refused while a file load is pending, because rows from that file may not be shown yet.
		if (loadingFromFile.get()) {
			MessageDialog.openInformation(getShell(), "Import Connections", "Loading from file is still in progress");
			return;
		}
		List<TableItem> allItems = Arrays.asList(connectionTable.getTable().getItems());
		List<Integer> checkedIndexes = new ArrayList<>();
		// indexOf finds each row's own position, because every TableItem is a distinct object.
		allItems.forEach(item -> {
			if (item.getChecked()) {
				checkedIndexes.add(allItems.indexOf(item));
			}
		});

		List<MongoConnectionInfo> selectedInfos = checkedIndexes.stream().
				map(idx -> shownConnections.get(idx)).
				collect(Collectors.toList());

		// Name and group are set before the empty checks, so an aborted import still leaves
		// these objects changed.
		selectedInfos.forEach(info -> {
			// Example: a connection named prod becomes "prod - imported on " followed by the
			// current date in the default locale's date format.
			info.setName(MessageFormat.format("{0} - imported on {1,date}", info.getName(), new Date()));
			if (this.targetGroup != null) {
				// The imported connections go into the target group.
				info.setParentId(this.targetGroup.getId());
			}
		});

		// Nothing to import
		if (shownConnections.isEmpty()) {
			MessageDialog.openInformation(getShell(), "Import Connections", "No connections to import");
			return;
		}

		// Nothing selected to import
		if (selectedInfos.isEmpty()) {
			MessageDialog.openInformation(getShell(), "Import Connections", "No connections selected");
			return;
		}

		// Reached only when at least one row is checked.
		store.addConnections(selectedInfos);

		// Add audit logs
		for (MongoConnectionInfo info : selectedInfos) {
			// Each connection is logged only when auditing is enabled.
			if (AppFeatures.isAuditEnabled()) {
				AuditLogger.log(ZonedDateTime.now(), "Connection Manager", info.getName(), "Import", true);
			}
		}

		// Remember the sources of all shown connections.
		List<String> sources = shownConnections.stream().map(MongoConnectionInfo::getSslContextType).filter(Objects::nonNull).map(ConnectionProvider::getSourceName).collect(Collectors.toList());
		// Every shown source is recorded, checked or not, so the next refresh starts rows from
		// these sources unchecked; connections without a provider are skipped.
		sources.forEach(AppProperties.getInstance()::addUncheckedImportSource);
		AppProperties.getInstance().save();

		// Calls the base okPressed directly, because this class's own okPressed would come
		// straight back here.
		super.okPressed();

	}

	/**
	 * Routes the Import button to importSelected, which closes the dialog only after an import has
	 * gone through.
	 */
	@Override
	protected void okPressed() {
		importSelected();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// On a new installation the cancel button reads Skip instead of Cancel.
		boolean isNewInstallation = AppProperties.getInstance().isInstallationIdGenerated();

		createButton(parent, IDialogConstants.OK_ID, "Import", true);
		if (isNewInstallation) {
			createButton(parent, IDialogConstants.CANCEL_ID, "Skip", false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		}
		// Deferred with asyncExec so it runs after the buttons exist and the current event has
		// finished.
		Display.getDefault().asyncExec(() -> getButton(IDialogConstants.OK_ID).setFocus());

	}

}
