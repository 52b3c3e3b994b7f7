/*
 * Builds a connection-manager dialog around a filterable tree of connection and group nodes, with
 * a toolbar, a context menu, drag-and-drop moves and a background connect step. The caller
 * supplies the node list, a RestrictionState and optionally a connection factory. setStore must
 * run before the dialog area is built, because layout and button logic query the store. User
 * gestures reach small listener objects that call back into newConnection, editSelected,
 * deleteSelected, cloneSelected and connect, which hand the real work to the subclass's
 * AbstractConnectionManager. updateButtons recomputes enablement after each change, and expanded
 * tree keys are saved on close and restored on the next open.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.features.AppFeatures;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.FilterChangeListener;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.json.JsEscaper;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.widgets.ColorMenus;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public abstract class ConnectionDialogBase extends BaseDialog {

	/**
	 * Set by the background connect thread to the opened connection; a non-null value makes the
	 * dialog close with OK.
	 */
	protected Object result = null;

	protected ConnectionTreeView treePanel;

	private ToolItem newButton;
	private ToolItem newGroupButton;
	private ToolItem editButton;
	private ToolItem deleteButton;
	private ToolItem cloneButton;
	private ToolItem toUriButton;
	private ToolItem importButton;
	private ToolItem exportButton;
	/**
	 * Null until setConnections or setConnectionsAndSelect runs. It holds a copy of the caller's
	 * list, and the lookups findConnection, isNameTaken and getGroups scan it linearly.
	 */
	List connections = null;

	private final boolean importEnabled;

	Composite licenseComposite;

	RestrictionState store;
	private RestrictionListener storeListener;

	/**
	 * Maps a node id to an already available connection; when absent, or when it returns null,
	 * connect falls back to the manager's CONNECT action.
	 */
	private Function connectionFactory;

	static String defaultFilter;

	public ConnectionDialogBase(final Shell parentShell, final boolean importEnabled) {
		super(parentShell);
		this.importEnabled = importEnabled;
		// The store can notify from any thread (a scheduled task looking up its connection) and
		// before createDialogArea has built the tree panel, so the refresh runs on the UI thread and
		// is skipped until the panel exists.
		storeListener = state -> SwtHelper.runOnUi(() -> {
			if (treePanel != null) {
				treePanel.refreshIfReady();
			}
		});
	}

	/**
	 * Returns early once the shell is gone, because listeners and the connect thread may call this
	 * after the dialog has closed. It needs the OK button, so it only works after the button bar
	 * exists.
	 */
	void updateButtons(boolean record) {
		if (SwtHelper.isWidgetNullOrDisposed(getShell())) {
			return;
		}
		SelectionState ss = new SelectionState(this, record);

		SwtHelper.setToolItemEnabled(newButton, true);
		// New Group is disabled only when the store reports all items selected and a nonzero
		// selected count.
		SwtHelper.setToolItemEnabled(newGroupButton, !store.isAllSelected() || store.getSelectedCount() == 0);
		SwtHelper.setToolItemEnabled(editButton, ss.singleSelected);
		SwtHelper.setToolItemEnabled(deleteButton, ss.hasSelection);
		SwtHelper.setToolItemEnabled(cloneButton, (ss.singleSelected && !ss.selectedIsGroup));
		SwtHelper.setToolItemEnabled(exportButton, ss.hasSelection);
		SwtHelper.setToolItemEnabled(toUriButton, (ss.singleSelected && !ss.selectedIsGroup));

		// OK means connect, so it is enabled only for exactly one selected node that is not a
		// group.
		getButton(IDialogConstants.OK_ID).setEnabled(ss.singleSelected && !ss.selectedIsGroup);

	}

	/**
	 * After loading the list, it calls onConnectionsChanged when the store can import and
	 * onSelectionChanged otherwise, so subclasses get a single notification per refresh.
	 */
	private void refreshTree(final List list) {
		treePanel.setConnections(list);
		if (store.canImport()) {
			onConnectionsChanged();
		} else {
			onSelectionChanged();
		}
	}

	@Override
	protected Control createContents(final Composite parent) {

		// super.createContents first builds the dialog area and the button bar, so treePanel and
		// the OK button both exist before the lines below use them.
		Composite composite = (Composite) super.createContents(parent);

		Tree tree = treePanel.getTree();
		if (null != connections) {
			refreshTree(connections);

			// Re-expands the groups whose keys close saved under getStorageName, so the tree
			// reopens as the user left it.
			treePanel.restoreExpanded(connections, AppProperties.getInstance()
					.getSecondarySettings()
					.getSet(getStorageName()));

			if (!connections.isEmpty()) {
				tree.select(tree.getItem(0));
			}
		}
		// Buttons are computed once here, after the initial selection, because createDialogArea
		// ran before the OK button existed.
		updateButtons(true);
		if (tree.getSelectionCount() > 0) {
			tree.setFocus();
		}

		return composite;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Hooks the shell listener before anything else; hookShell does nothing when there is no
		// shell yet.
		hookShell();
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		dialogArea.setLayoutData(LayoutDataBuilder.fillDefaults()
				.grab(true, true)
				.hint(700, 300)
				.create());
		dialogArea.setLayout(LayoutBuilder.fillDefaults()
				.margins(0, 0)
				.spacing(0, 0)
				.create());

		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayout(LayoutBuilder.fillDefaults()
				.margins(0, 0)
				.extendedMargins(10, 1, 8, 0)
				.numColumns(1)
				.create());
		composite.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.create());

		// Reuses a shell-level toolbar when the platform provides one, otherwise places a flat
		// toolbar at the top of the dialog area.
		ToolBar toolbar = getShell().getToolBar();
		if (toolbar == null) {
			toolbar = new ToolBar(composite, SWT.FLAT);
		}
		toolbar.setLayoutData(LayoutDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, false)
				.create());
		newButton = new ToolItem(toolbar, SWT.PUSH);
		newButton.setText("&New Connection");
		newButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerNewConnection));
		newButton.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_BUTTON");
		newButton.addSelectionListener(new NewConnectionAction(this));
		addSeparator(toolbar);
		newGroupButton = new ToolItem(toolbar, SWT.PUSH);
		newGroupButton.setText("New Group");
		newGroupButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerNewGroup));
		newGroupButton.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_GROUP_BUTTON");
		newGroupButton.addSelectionListener(new AddGroupListener(this));
		addSeparator(toolbar);
		new ToolItem(toolbar, SWT.SEPARATOR);
		addSeparator(toolbar);

		editButton = new ToolItem(toolbar, SWT.PUSH);
		editButton.setText("&Edit");
		editButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerEdit));
		SwtHelper.setToolItemEnabled(editButton, false);
		editButton.addSelectionListener(new EditButtonListener(this));
		addSeparator(toolbar);

		deleteButton = new ToolItem(toolbar, SWT.PUSH);
		deleteButton.setText("&Delete");
		deleteButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerDelete));
		SwtHelper.setToolItemEnabled(deleteButton, false);
		deleteButton.addSelectionListener(new DeleteButtonListener(this));
		addSeparator(toolbar);

		cloneButton = new ToolItem(toolbar, SWT.PUSH);
		cloneButton.setText("&Clone");
		cloneButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerClone));
		SwtHelper.setToolItemEnabled(cloneButton, false);
		cloneButton.addSelectionListener(new CloneButtonListener(this));
		addSeparator(toolbar);
		new ToolItem(toolbar, SWT.SEPARATOR);
		addSeparator(toolbar);

		// Import, export and To URI exist only in import-enabled dialogs, so exportButton and
		// toUriButton stay null otherwise and are passed as null to updateButtons.
		if (importEnabled) {
			importButton = new ToolItem(toolbar, SWT.PUSH);
			importButton.setText("&Import");
			importButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerImportConnection));
			SwtHelper.setToolItemEnabled(importButton, true);
			importButton.addSelectionListener(new ImportConnectionsListener(this));
			addSeparator(toolbar);

			exportButton = new ToolItem(toolbar, SWT.PUSH);
			exportButton.setText("E&xport");
			exportButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerExportConnection));
			SwtHelper.setToolItemEnabled(exportButton, true);
			exportButton.addSelectionListener(new ExportButtonListener(this));
			addSeparator(toolbar);

			toUriButton = new ToolItem(toolbar, SWT.PUSH);
			toUriButton.setText("To &URI");
			toUriButton.setImage(IconRegistry.getIcon(IconKey.ConnectionManagerExportToUri));
			toUriButton.addSelectionListener(new ToUriButtonListener(this));
		}

		treePanel = new ConnectionTreeView(dialogArea);

		treePanel.setLayoutData(LayoutDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, true)
				.create());

		treePanel.getFilterText().setToolTipText("Filter connections by name or by server.");

		// Connections set before the dialog opened are loaded here; when they were set later,
		// setConnectionsAndSelect loads them instead.
		if (connections != null) {
			treePanel.setConnections(connections);
		}

		Tree tree = treePanel.getTree();

		treePanel.getFilterText().addFilterChangeListener((FilterChangeListener) () -> updateButtons(tree.getSelectionCount() >= 0));
		treePanel.setFilterListener(new GroupLastChildFilter(this));

		final Color highlight = Display.getCurrent()
				.getSystemColor(SWT.COLOR_DARK_GRAY);

		treePanel.setColorProvider(new ConnectionColorProvider(this, highlight));
		tree.addSelectionListener(new TreeSelectionUpdater(this, tree));
		tree.addMouseListener(new ConnectionDoubleClickListener(this));
		tree.addKeyListener(new ConnectionKeyListener(this));

		TreeViewer treeViewer = treePanel.getTreeViewer();

		final Transfer[] ttypes = new Transfer[] { TextTransfer.getInstance() };

		// Drag and drop only moves nodes, and uses plain-text transfer as the data type.
		int moveOperation = DND.DROP_MOVE;
		treeViewer.addDragSupport(moveOperation, ttypes, createDragListener());
		treeViewer.addDropSupport(moveOperation, ttypes, createDropListener());

		final Menu treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);
		// The menu starts empty and is filled through MenuPopulateListener, which calls
		// populateMenu.
		treeMenu.addMenuListener(new MenuPopulateListener(this, treeMenu));

		// The note below the tree is added only when the store allows import.
		if (store.canImport()) {
			licenseComposite = new Composite(dialogArea, SWT.WRAP);
			licenseComposite.setLayout(LayoutBuilder.fillDefaults()
					.margins(5, 5)
					.create());
			licenseComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
					.grab(true, false)
					.create());
			Label licenseLabel = new Label(licenseComposite, SWT.WRAP);
			licenseLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
					.grab(true, false)
					.align(SWT.BEGINNING, SWT.CENTER)
					.create());
			licenseLabel.setText(
					"If you require more than three connections for your non-commercial project, please get in "
							+ "touch with us and tell us more about your needs. We’ll be more than happy to sort you out with "
							+ "a custom non-commercial license.\n");
		}
		return dialogArea;
	}

	private void addSeparator(final ToolBar toolbar) {
		if (Platform.isWindows()) {
			// extra spacer between toolbar items on Windows only
			SwtHelper.createSpacerItemWithControl(toolbar, 15, false);
		}
	}

	boolean autoSelect = true;

	/**
	 * Without a shell there is nothing to attach the clipboard watcher to, so the step is skipped.
	 */
	private void hookShell() {
		Shell shell = getShell();
		if (shell == null) {
			return;
		}
		shell.addShellListener(new ClipboardConnectionWatcher(this, shell));
	}

	/**
	 * True only for instances of ConnectionManagerDialog, not for other subclasses.
	 */
	final boolean isFilterMode() {
		return this instanceof ConnectionManagerDialog;
	}

	/**
	 * Disposes the previous items first, so that rebuilding on each call does not stack duplicate
	 * entries. Enablement follows the same selection rules as the toolbar.
	 */
	void populateMenu(final Menu contextMenu) {

		MenuItem[] children = contextMenu.getItems();
		for (MenuItem element : children) {
			element.dispose();
		}

		SelectionState ss = new SelectionState(this, true);

		MenuItem connect = new MenuItem(contextMenu, SWT.PUSH);
		new MenuItem(contextMenu, SWT.SEPARATOR);
		MenuItem edit = new MenuItem(contextMenu, SWT.PUSH);
		MenuItem delete = new MenuItem(contextMenu, SWT.PUSH);
		MenuItem clone = new MenuItem(contextMenu, SWT.PUSH);
		connect.setText("&Connect");
		edit.setText("&Edit...");
		delete.setText("&Delete...    ");
		clone.setText("&Clone...");
		connect.setImage(IconRegistry.getIcon(IconKey.Connect));
		edit.setImage(IconRegistry.getIcon(IconKey.DocumentEdit));
		delete.setImage(IconRegistry.getIcon(IconKey.Delete));
		clone.setImage(IconRegistry.getIcon(IconKey.Duplicate));

		contextMenu.setDefaultItem(connect);

		connect.addSelectionListener(new ConnectMenuListener(this));
		edit.addSelectionListener(new EditMenuListener(this));
		delete.addSelectionListener(new DeleteMenuListener(this));
		clone.addSelectionListener(new CloneMenuListener(this));

		if (importEnabled) {

			new MenuItem(contextMenu, SWT.SEPARATOR);
			AcceleratorMenuItem to_uri = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			AcceleratorMenuItem export = new AcceleratorMenuItem(contextMenu, SWT.PUSH);
			to_uri.setText("&To URI...");
			to_uri.applyBlankIcon();
			export.setText("&Export...");
			export.applyBlankIcon();

			to_uri.addSelectionListener(new ToUriMenuListener(this));
			export.addSelectionListener(new ExportMenuListener(this));

			SwtHelper.setMenuItemEnabled(to_uri, (ss.singleSelected && !ss.selectedIsGroup));
			SwtHelper.setMenuItemEnabled(export, ss.hasSelection); // export is enabled for single selection and group
			// selection
		}

		// Only allow to set a color if only a single host is selected

		final ConnectionNode selected = getSelectedItem();
		if (selected != null) {

			selected.getColorStore().getColor();

			new MenuItem(contextMenu, SWT.SEPARATOR);

			MenuItem colorItem = ColorMenus.createColorMenuItem(contextMenu, (Consumer<Color>) color -> {
				// A color change refreshes this tree, the main window tree and the tab area.
				getManager().setColor(selected, color);
				treePanel.refreshIfReady();
				AppWindow.current()
						.getTreeView()
						.refresh();
				AppWindow.current()
						.closeAllTabs();
			}, () -> selected.getColorStore().getColor());

			SwtHelper.setMenuItemEnabled(colorItem, ss.singleSelected);

		}

		SwtHelper.setMenuItemEnabled(clone, (ss.singleSelected && !ss.selectedIsGroup));
		SwtHelper.setMenuItemEnabled(delete, ss.hasSelection);
		SwtHelper.setMenuItemEnabled(edit, ss.singleSelected);
		SwtHelper.setMenuItemEnabled(connect, (ss.singleSelected && !ss.selectedIsGroup));

	}

	/**
	 * Selects the given nodes in the tree and then recalculates button states for the new
	 * selection.
	 */
	public void selectConnections(final Collection collection) {
		treePanel.selectConnections(collection);
		updateButtons(true);
	}

	protected ConnectionContext createConnector() {
		return new ConnectionContext(getShell());
	}

	/**
	 * The list is copied before the tree check, so a call made before the dialog opens is applied
	 * later by createDialogArea and createContents. After the dialog opens, the tree is refreshed
	 * and the optional node is selected.
	 */
	public void setConnectionsAndSelect(final List list, final ConnectionNode node) {
		connections = new ArrayList(list);
		if (treePanel == null) {
			return;
		}
		refreshTree(list);
		if (node != null) {
			treePanel.selectConnections(Arrays.asList(node));
		}
		updateButtons(true);
	}

	public void setConnections(final List list) {
		setConnectionsAndSelect(list, null);
	}

	public Object getResult() {
		return result;
	}

	public RestrictionState getStore() {
		return store;
	}

	/**
	 * Moves the listener from the old store to the new one, so only the current store triggers
	 * tree refreshes. Passing null just detaches.
	 */
	public void setStore(final RestrictionState store) {

		if (this.store != null) {
			this.store.removeListener(storeListener);
		}

		this.store = store;

		if (this.store != null) {
			store.addListener(storeListener);
		}
	}

	public void setConnectionFactory(final Function connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * Only the New Connection button is affected; this call is skipped once the shell is disposed.
	 */
	void setConnectEnabled(final boolean enabled) {
		if (SwtHelper.isWidgetNullOrDisposed(getShell())) {
			return;
		}
		SwtHelper.setToolItemEnabled(newButton, enabled);
	}

	protected DragSourceListener createDragListener() {
		return new ConnectionDragSource(this);
	}

	protected DropTargetListener createDropListener() {
		TreeViewer tviewer = treePanel.getTreeViewer();
		return new ConnectionDropTarget(this, tviewer);
	}

	/**
	 * Linear scan that returns the first node whose id equals the given one, or null.
	 */
	protected ConnectionNode findConnection(final UUID id) {
		for (ConnectionNode con : (List<ConnectionNode>) connections) {
			if (Objects.equals(id, con.getId())) {
				return con;
			}
		}
		return null;
	}

	/**
	 * Compares trimmed, lowercased names against groups with the same parent only, so connection
	 * names never clash. For example, pid null with " <Root Level> " becomes "<root level>" and is
	 * reported as taken.
	 */
	final boolean isNameTaken(final UUID pid, final String _name) {

		if (_name == null) {
			return false;
		}

		final String name = _name.trim()
				.toLowerCase();

		if (pid == null && "<root level>"
				.equals(name)) {
			return true;
		}

		for (ConnectionNode con : (List<ConnectionNode>) connections) {
			if (con.isGroup() && Objects.equals(pid, con.getParentId())) {
				if (name.equals(con.getName()
						.trim()
						.toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	protected List getGroups() {
		return (List) ((List<ConnectionNode>) connections).stream()
				.filter(ConnectionNode::isGroup)
				.collect(Collectors.toList());
	}

	/**
	 * Walks up from source through parent ids and returns true as soon as an ancestor has target's
	 * id. For example, with C under B under A and target A, it checks B and then A, and returns
	 * true. A node whose parent lookup returns itself raises IllegalStateException.
	 */
	protected boolean isAncestor(final ConnectionNode source, final ConnectionNode target) throws IllegalStateException {
		if (target == null) {
			return false;
		}
		ConnectionNode parent = source;
		while (parent != null) {
			ConnectionNode cnn = findConnection(parent.getParentId());
			if (cnn == parent) {
				Logger.error("Connection is its own parent: " + parent.getId() + " " + parent.getParentId());
				throw new IllegalStateException(
						"Connection is its own parent: " + parent.getId() + " " + parent.getParentId());
			}
			if (cnn != null) {
				if (Objects.equals(cnn.getId(), target.getId())) {
					return true;
				}
			}
			parent = cnn;
		}
		return false;
	}

	/**
	 * The parent of the new connection comes from the selection. A selected group becomes the
	 * parent, a selected connection passes on its own parent so the new one is a sibling, and no
	 * selection means the root (null).
	 */
	protected void newConnection() {

		// A true result from isNewAllowed blocks creation.
		if (isNewAllowed("new-connection")) {
			return;
		}

		UUID parentId = null;
		ConnectionNode selection = getSelectedItem();

		if (selection != null) {
			if (selection.isGroup()) {
				parentId = selection.getId();
			} else {
				parentId = selection.getParentId();
			}
		}

		getManager().createConnection(parentId);

	}

	/**
	 * The confirmation text names the single item, adding a description and type label for a
	 * connection, or gives the count for several items. Deletion happens only on confirmation.
	 */
	protected void deleteSelected() {

		List list = getSelectedConnections();

		String prompt;

		if (list.size() == 1) {
			if (((ConnectionNode) list.get(0)).isGroup()) {
				prompt = String.format(
						"You are about to permanently delete:%n[\"%s\"] %n%nAre you sure?",
						((ConnectionNode) list.get(0)).getName());
			} else {
				prompt = String.format(
						"You are about to permanently delete:%n[\"%s\" %s %s] %n%nAre you sure?",
						((ConnectionNode) list.get(0)).getName(),
						((ConnectionNode) list.get(0)).describe(false),
						((ConnectionNode) list.get(0)).getTypeLabel());
			}
		} else {
			prompt = "You are about to permanently delete " + list.size() + " selected items.\n\nAre you sure?";
		}

		boolean confirmed = MessageDialog.openConfirm(getShell(), "Delete Connection(s)?", prompt);

		if (confirmed) {
			getManager().deleteConnections(list);
		}

		// audit each selected item together with the outcome
		for (Iterator it = list.iterator(); it.hasNext();) {
			ConnectionNode conn = (ConnectionNode) it.next();
			if (AppFeatures.isAuditEnabled()) {
				AuditLogger.log(
						ZonedDateTime.now(),
						"Connection Manager",
						conn.getName(),
						conn.isGroup() ? "Delete Group" : "Delete Connection",
						confirmed);
			}
		}

	}

	/**
	 * Works only when exactly one item is selected. The isNewAllowed check runs after that
	 * selection check, so a multi-selection returns before the feature check.
	 */
	protected void cloneSelected() {

		List list = getSelectedConnections();
		if (list.size() != 1) {
			// clone only works for a single selection
			return;
		}

		ConnectionNode toClone = (ConnectionNode) list.get(0);

		if (isNewAllowed("clone-connection")) {
			return;
		}

		getManager().cloneConnection(toClone.getId());

	}

	/**
	 * With no selection it only refreshes the buttons. A group is renamed in place, and a
	 * connection goes to the manager's editor.
	 */
	protected void editSelected() {

		ConnectionNode connection = getSelectedItem();

		if (connection == null) {
			updateButtons(false);
			return;
		}

		if (connection.isGroup()) {
			renameGroup(connection);
			return;
		}

		if (isActionAllowed("edit-connection", connection)) {
			return;
		}

		// The main window's tree and connections are refreshed only when editConnection returns
		// true.
		if (getManager().editConnection(connection.getId())) {
			AppWindow.current()
					.getTreeView()
					.refresh();
			AppWindow.current()
					.refreshConnections();
		}
	}

	private void renameGroup(final ConnectionNode connection) {
		InputDialog dlg = new RenameConnectionDialog(
				this,
				getShell(),
				"Rename Connection Group",
				"Please enter the new name of this connection group:",
				"",
				s -> {

					// A non-null message marks the input invalid, so an empty string keeps OK
					// disabled for blank names without showing any text.
					if (s.trim()
							.isEmpty()) {
						return "";
					}

					return null; // Input is valid
				},
				connection);

		if (dlg.open() != Window.OK) {
			return;
		}
		String newname = dlg.getValue();

		if (TextUtils.isBlank(newname)) {
			return;
		}

		// escape new group name
		newname = JsEscaper.ESCAPER.escape(newname.trim());

		if (isNameTaken(connection.getParentId(), newname)) {
			MessageDialog
					.openInformation(getShell(), "Rename Connection Group", "A group by the name of '" + newname
							+ "' already exists at this level.");
			return;
		}

		getManager().renameGroup(connection, newname);
		treePanel.refreshIfReady();

	}

	/**
	 * Runs only for a single non-group selection; otherwise getConnectableSelection returns null
	 * and nothing happens.
	 */
	protected void connectSelected() {
		ConnectionNode connection = getConnectableSelection();
		if (connection != null) {
			ConnectionLogger.INSTANCE.logOpenedConnectionFromConnectionManagerList();
			connect(connection);
		}
	}

	/**
	 * Disables the buttons, then obtains a Future for the connection. The factory's ready
	 * connection is wrapped in a completed Future, or else the manager runs CONNECT with a
	 * connector whose cancel shuts the manager down. A background thread waits on it so the UI
	 * thread never blocks.
	 */
	protected void connect(final ConnectionNode node) {

		updateButtons(false);
		setConnectEnabled(false);

		Future future = null;

		try {

			if (isActionAllowed("connect-connection", node)) {
				return;
			}

			Object connection = openConnection(node);

			if (connection != null) {
				future = ConcurrentUtils.constantFuture(connection);
			} else {

				ConnectionContext connector = createConnector();

				connector.setCancelCallback((CancelCallback) () -> getManager().shutdown());

				connector.setOnComplete((CompletionCallback) () -> {
					if (!SwtHelper.isWidgetNullOrDisposed(getShell())) {
						updateButtons(true);
						setConnectEnabled(true);
					}
				});

				connector.setConnection(node);

				future = getManager().runAction(node, ConnectionAction.CONNECT, connector);

			}

		} catch (Exception e) {
			Logger.error(e, "Unexpected Exception while attempting to connect.");
		}

		// wait for the connection on a background thread

		if (future != null) {
			Future pendingFuture = future;
			new NamedThread(() -> {
				try {
					result = pendingFuture.get();

					// Widget changes must run on the UI thread. A non-null result closes the
					// dialog with OK, and a null one re-enables the buttons.
					Display.getDefault().asyncExec(() -> {
						if (result != null) {
							setReturnCode(Window.OK);
							close();
						} else {
							updateButtons(true);
							setConnectEnabled(true);
						}
					});

				} catch (InterruptedException | ExecutionException e) {
					Logger.error(e);
				}

			}, "ConnectionManagerWindow::beginConnect.getConnection").start();
		} else {
			// When an exception left no Future, the buttons are re-enabled here.
			updateButtons(true);
			setConnectEnabled(true);
		}

	}

	private Object openConnection(final ConnectionNode node) {
		Object connection = null;
		if (connectionFactory != null) {
			connection = connectionFactory.apply(node.getId());
		}
		return connection;
	}

	/**
	 * OK is treated as connect, so the dialog closes only through the connect thread's success
	 * path, not directly.
	 */
	@Override
	protected void okPressed() {
		connectSelected();
	}

	protected abstract String getStorageName();

	/**
	 * Saves the expanded keys under getStorageName before closing; createContents reads them on
	 * the next open.
	 */
	@Override
	public boolean close() {
		Set expanded = treePanel.getExpandedKeys();
		AppProperties.getInstance()
				.getSecondarySettings()
				.putSet(getStorageName(), expanded);
		return super.close();
	}

	/**
	 * While the manager has pending tasks, Cancel stops them and keeps the dialog open. Only a
	 * second Cancel with nothing pending closes it.
	 */
	@Override
	protected void cancelPressed() {
		Logger.debug("Cancel pressed. manager is connection: {0}", getManager().hasPendingTasks());
		if (getManager().hasPendingTasks()) {
			getManager().shutdown();
			updateButtons(true);
			setConnectEnabled(true);
		} else {
			super.cancelPressed();
		}
	}

	/** subclass API. */

	protected void onOpen() {}

	protected void onConnectionSelected(final ConnectionNode connection) {}

	protected void onClose() {}

	/** subclass API. */

	protected abstract AbstractConnectionManager getManager();

	/**
	 * Returns true, which callers read as blocked, only when the store can import and the feature
	 * key is disabled; otherwise it always returns false.
	 */
	final boolean isNewAllowed(final String feature) {
		if (store.canImport()) {
			return !isFeatureEnabled(feature);
		} else {
			return false;
		}
	}

	/**
	 * Returns true, which callers read as blocked, only when the store allows the node's group and
	 * the action key is disabled.
	 */
	protected boolean isActionAllowed(final String action, final ConnectionNode node) {
		if (store.isGroupAllowed(node)) {
			return !isFeatureEnabled(action);
		} else {
			return false;
		}
	}

	protected abstract boolean isFeatureEnabled(String key);

	protected void onSelectionChanged() {}
	protected void onStoreChanged() {}

	protected void onConnectionsChanged() {}

	/**
	 * Actions of the import, export and To URI buttons, which exist only in dialogs created with
	 * import support; such dialogs override these.
	 */
	protected void importConnections(final ConnectionNode selected) {}

	protected void exportConnections() {}

	protected void exportUri() {}

	/**
	 * Casts every selected element to ConnectionNode, so any other element type in the viewer
	 * would throw ClassCastException.
	 */
	protected final List getSelectedConnections() {
		//@formatter:off
		return (List) ((IStructuredSelection) treePanel.getTreeViewer().getStructuredSelection())
				.toList()
				.stream()
				.map(ConnectionNode.class::cast)
				.collect(Collectors.toList());
		//@formatter:on
	}

	/**
	 * Returns null before the tree panel exists or when nothing is selected; with several nodes
	 * selected it returns the first.
	 */
	final ConnectionNode getSelectedItem() {
		if (treePanel == null) {
			return null;
		}
		return (ConnectionNode) ((IStructuredSelection) treePanel.getTreeViewer().getStructuredSelection())
				.getFirstElement();
	}

	/**
	 * Returns the selected node only when exactly one non-group node is selected, and null
	 * otherwise.
	 */
	protected final ConnectionNode getConnectableSelection() {

		SelectionState ss = new SelectionState(this, true);

		if (!ss.singleSelected || ss.selectedIsGroup) {
			return null;
		}

		return getSelectedItem();

	}

}
