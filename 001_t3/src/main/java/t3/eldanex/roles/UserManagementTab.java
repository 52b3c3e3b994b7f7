/*
 * Builds a tab that lists a database's users in a tree and runs add, edit, drop, grant and revoke
 * through the role manager. perform fetches users asynchronously; UsersLoadedCallback stores the
 * result in userDirectory, rebuilds the role filter choices and reloads the tree with the users
 * that match roleFilter. computePermissions turns the current tree selection into four flags, and
 * both the button column and the context menu read them. Server calls take success and error
 * callbacks plus a runner that posts them through the display's asyncExec. Every callback returns
 * early once the tab is disposed.
 */
package t3.eldanex.roles;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.actions.ObjectKind;
import t3.utils.Action;
import t3.utils.access.MongoRoleManager;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.access.model.UserDirectory;
import app.utils.connman.MongoConnection;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.BaseTab;

/**
 * A tab to manage database user access and account information
 *
 */
public final class UserManagementTab extends BaseTab implements Action {

	/**
	 * These are the keys of the map computePermissions returns. UserContextMenuListener reads the
	 * same keys as string literals, so renaming one here breaks the menu.
	 */
	private static final String ALLOW_EDIT = "allow_edit";
	private static final String ALLOW_DROP = "allow_drop";
	private static final String ALLOW_GRANT = "allow_grant";
	private static final String ALLOW_REVOKE = "allow_revoke";

	private AppWindow appWindow;

	private MongoRoleManager userService;
	private String databaseName;
	
	/**
	 * UsersLoadedCallback replaces this object on each fetch, while addUser and the drop callbacks
	 * change it in place.
	 */
	UserDirectory userDirectory = new UserDirectory();
	/**
	 * refreshFilterOptions resets this to a blank role when no combo entry matches it, and addUser
	 * resets it when the new user lacks it.
	 */
	Role roleFilter = new Role(); // blank role allows all roles
	/**
	 * Raw list kept in step with roleFilterCombo: entry i is the Role for combo item i, and index
	 * 0 is the blank role shown as "<any>". RoleFilterListener casts entries to Role by combo
	 * index.
	 */
	List filterOptions = new ArrayList<>();

	private DatabaseInfoBar objectBrowser;

	private Composite messagePanel;
	private Label messageLabel;
	private TreeViewer userTreeViewer;

	// tree widgets
	Tree userTree;
	
	// button widgets
	Button editButton;
	/**
	 * These fields are package-private because UsersLoadedCallback reads and enables them
	 * directly.
	 */
	Button addButton;
	Button dropButton;
	private Button refreshButton;
	private Button revokeButton;
	private Button grantButton;


	/**
	 * Items are "<any>" followed by "db @ role" labels, built by refreshFilterOptions.
	 */
	Combo roleFilterCombo;

	private static final String TAB_TYPE = "UserTab";


	/**
	 * The constructor builds all widgets first, so initialize runs on a fully built tab.
	 */
	public static UserManagementTab create(Composite parent, AppWindow appWindow, 
			MongoConnection cxt, String databaseName) {
		UserManagementTab tab = new UserManagementTab(parent, appWindow, cxt, databaseName);
		tab.initialize();
		return tab;
	}

	/**
	 * createContents runs inside the constructor, so every widget field is set before create or
	 * the restoring constructor goes on.
	 */
	private UserManagementTab(Composite parent, AppWindow appWindow, MongoConnection cxt, String databaseName) {
		super(parent, SWT.NONE, null);
		this.appWindow = appWindow;
		this.userService = this.appWindow.getController().getRoleManager();
		setConnection(cxt);
		this.databaseName = databaseName;
		createContents(this);
	}
		
	/**
	 * Restores a persisted tab. The connection arrives asynchronously, so the user list is only
	 * fetched once withConnection supplies it.
	 */
	UserManagementTab(UserTabState state, StateParams params) {
		// The connection is passed as null here, so the info bar and the tab start without one
		// until withConnection supplies it.
		this((Composite)params.get("parent"), 
				(AppWindow)params.get("appWindow"), 
				null, // conn context
				(String)state.get("database"));
		readState(state);
		this.userService = appWindow.getController().getRoleManager();
		// This callback gives the info bar the connection, then defers the first fetch through
		// runWhenReady.
		withConnection(state, ctx -> {
			objectBrowser.setConnection(ctx);
			getParent().redraw();
			runWhenReady(() -> perform()); // refresh content
		});
	}


	/**
	 * Returns the database this tab works on
	 */
	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * The button listeners call this before acting, so the tab's shell is activated in the app
	 * window.
	 */
	final void raiseWindow() {
		appWindow.activate(getShell());
	}

	// ------------ operations -----------

	private void createContents(Composite parent) {
		// One column with zero margins: the info bar, separator, content panel and message panel
		// stack top to bottom in creation order.
		parent.setLayout(LayoutBuilder.create()
				.numColumns(1).margins(0, 0)
				.build());
		// --- tabular navigator ----
		createObjectBrowser(parent);

		// -- separator --
		new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		Composite contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// GridLayout fills cells in creation order. With two columns, the filter panel and a
		// spacer form the first row, and the tree and button column form the second, so reordering
		// these calls moves the widgets.
		contentPanel.setLayout(GridLayouts.createGridLayout(2));
		createFilterSection(contentPanel);
		new Label(contentPanel, SWT.NONE); // spacer
		createTreeSection(contentPanel); // user tree
		createButtons(contentPanel);

		createMessagePanel(parent);
		// Nothing is selected yet, so only Add and Refresh come up enabled.
		updateButtonStates();
		parent.pack(true);
	}

	private void createObjectBrowser(Composite parent) {
		// When the tab is restored, getConnection is still null here; the restoring constructor
		// sets the info bar's connection later.
		objectBrowser = DatabaseInfoBar.create(parent, getConnection(), getDatabaseName(), getCollectionName(), ObjectKind.COLLECTION, Optional.empty());;
	}

	private void createFilterSection(Composite parent) {
		// filtering controls
		Composite filterPanel = new Composite(parent, SWT.NONE);
		filterPanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		filterPanel.setLayout(GridLayouts.createGridLayout(2));
		new Label(filterPanel, SWT.NONE).setText("Filter by role:");
		roleFilterCombo = (Combo) WidgetFactory.COMBO.create(filterPanel);
		roleFilterCombo.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false).build());
		// The combo is empty until refreshFilterOptions fills it after the first load.
		roleFilterCombo.addSelectionListener(new RoleFilterListener(this));
	}

	private void createTreeSection(Composite parent) {
		Composite bodyPanel = new Composite(parent, SWT.NONE);
		bodyPanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, true).build());
		bodyPanel.setLayout(GridLayouts.createGridLayout(1));

		// users tree table master-detail
		Composite treePanel = new Composite(bodyPanel, SWT.NONE);
		treePanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, true).build());

		// -- user tree ---
		userTree = (Tree) WidgetFactory.TREE.create(treePanel);

		// tree column
		TreeColumn userColumn = new TreeColumn(userTree, SWT.NONE);
		userColumn.setText("User");

		// With weight 1, the single column takes the full width of the tree panel.
		// TreeColumnLayout must be set on the tree's parent, which is why it goes on treePanel.
		TreeColumnLayout tcl = new TreeColumnLayout();
		tcl.setColumnData(userColumn, new ColumnWeightData(1));

		treePanel.setLayout(tcl);

		// tree viewer
		userTreeViewer = new TreeViewer(userTree);

		// get/set helper
		@SuppressWarnings("unused")
		TreeViewerColumn tvc1 = new TreeViewerColumn(userTreeViewer, userColumn);
		userTreeViewer.setLabelProvider(new UserLabelProvider());
		userTreeViewer.setContentProvider(new UserContentProvider());
		// The default ViewerComparator sorts rows by their label text.
		userTreeViewer.setComparator(new ViewerComparator());
		// Any selection change recomputes which buttons are enabled.
		userTreeViewer.addSelectionChangedListener(evt -> updateButtonStates()); // update state on selection change
		// The menu is left empty here; UserContextMenuListener fills it each time it is shown.
		Menu contextMenu = new Menu(userTree);
		userTree.setMenu(contextMenu);
		contextMenu.addMenuListener(new UserContextMenuListener(this, contextMenu));
		userTree.addFocusListener(new UserTreeFocusListener(this));
		userTree.addKeyListener(new UserTreeKeyListener(this));
		userTree.addMouseListener(new UserTreeMouseListener(this));
	}

	/**
	 * Buttons stack in one column in creation order: Add, Edit, Drop, Grant, Revoke, Refresh. Each
	 * listener holds this tab.
	 */
	private Composite createButtons(Composite parent) {
		Composite buttonPanel = new Composite(parent, SWT.NONE);
		buttonPanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(false, true).build());
		buttonPanel.setLayout(GridLayouts.createGridLayout(1));

		// add button
		addButton = new Button(buttonPanel, SWT.PUSH);
		addButton.setAlignment(SWT.CENTER);
		addButton.setText("Add...");
		addButton.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		addButton.addSelectionListener(new AddButtonListener(this));

		// edit button
		editButton = new Button(buttonPanel, SWT.PUSH);
		editButton.setAlignment(SWT.CENTER);
		editButton.setText("Edit...");
		editButton.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		editButton.addSelectionListener(new EditButtonListener(this));

		// drop button
		dropButton = new Button(buttonPanel, SWT.PUSH);
		dropButton.setAlignment(SWT.CENTER);
		dropButton.setText("Drop");
		dropButton.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		dropButton.addSelectionListener(new DropButtonListener(this));

		// grant button
		grantButton = new Button(buttonPanel, SWT.PUSH);
		grantButton.setAlignment(SWT.CENTER);
		grantButton.setText("Grant Roles...");
		grantButton.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		grantButton.addSelectionListener(new GrantButtonListener(this));

		// revoke button
		revokeButton = new Button(buttonPanel, SWT.PUSH);
		revokeButton.setAlignment(SWT.CENTER);
		revokeButton.setText("Revoke Role");
		revokeButton.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		revokeButton.addSelectionListener(new RevokeButtonListener(this));

		// refresh button
		refreshButton = new Button(buttonPanel, SWT.PUSH);
		refreshButton.setAlignment(SWT.CENTER);
		refreshButton.setText("Refresh");
		refreshButton.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL).grab(true, false).build());
		refreshButton.addSelectionListener(new RefreshButtonListener(this));

		return buttonPanel;
	}

	private Composite createMessagePanel(Composite parent) {
		// Spans the single column of the outer layout and stretches horizontally below the content
		// panel.
		messagePanel = new Composite(parent, SWT.BORDER);
		messagePanel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, false)
				.build());
		messagePanel.setLayout(LayoutBuilder.create()
				.numColumns(1).equalWidth(false).spacing(5, 0)
				.margins(0, 0).extendedMargins(3, 3, 2, 2).build());
		messageLabel = new Label(messagePanel, SWT.NONE);
		messageLabel.setLayoutData(LayoutDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.span(1, 1)
				.grab(true, false).build());
		return messagePanel;
	}


	// ------ actions ----

	@Override
	public void perform() {
		// disable the widgets while loading
		userTree.setEnabled(false);
		// Only the tree and the Add, Edit and Drop buttons are disabled; UsersLoadedCallback
		// re-enables the same four.
		addButton.setEnabled(false);
		editButton.setEnabled(false);
		dropButton.setEnabled(false);
		// The display is captured on the UI thread, and the runner passed last posts each result
		// through asyncExec, so the callbacks run where widgets may be touched.
		Display display = getShell().getDisplay();
		userService.fetchUsers(getConnection(), databaseName, 
				new UsersLoadedCallback(this), 
				err -> {
					// problems fetching users
					if (isDisposed()) {
						// The dialog needs the shell, which SWT refuses on a disposed widget, so a
						// late error after the tab closes is dropped.
						return;
					}
					MessageDialogs.showErrorWithCause(getShell(), "Users", 
							"Could not read users from database:", err);
					Logger.warn(err, "Cannot read users.");
				},
				rb -> display.asyncExec(rb));
	}

	/**
	 * Sets the tree input to the users matching the role filter
	 */
	final void reloadTree() {
		// setInput replaces the whole tree content, so the selection may change; the button states
		// are recomputed after it.
		userTreeViewer.setInput(userDirectory.filterByRole(roleFilter));
		updateButtonStates();
	}

	/**
	 * The dialog opens in add mode (true); the user is added to the directory only on OK, and a
	 * cancel leaves everything unchanged.
	 */
	final void addUser() {
		UserDialog dlg = new UserDialog(getShell(), true, userService);
		dlg.setConnection(getConnection(), databaseName);
		if (dlg.open() != Window.OK) {
			return;
		}
		ConnectionUser newUser = dlg.getUser();
		userDirectory.addUser(newUser);
		// Reset the filter if the new user does not match it.
		if (!newUser.hasRole(roleFilter)) {
			// Resetting to the blank role keeps the new user visible after the reload.
			roleFilter = new Role();
		}
		// The filter options are rebuilt before the reload so the new user's roles are in the
		// combo and roleFilter is final when the tree is filtered.
		refreshFilterOptions();
		reloadTree();
		// select newly added user
		StructuredSelection ss = new StructuredSelection(newUser);
		// Passing reveal as true scrolls the tree so the new row is in view.
		userTreeViewer.setSelection(ss, true);
	}

	/**
	 * Works on the first selected item only. The permission check below rejects more than one row
	 * or a role row, since edit is allowed for exactly one user row.
	 */
	final void editUser() {
		TreeItem[] items = userTree.getSelection();
		if (items == null || items.length == 0) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String,Boolean> perms = computePermissions();
		// computePermissions always fills this key, so the unboxing gets a value.
		if (!perms.get(ALLOW_EDIT)) {
			return;
		}
		Object data = items[0].getData();
		if (data instanceof ConnectionUser) {
			ConnectionUser user = (ConnectionUser) data;
			
			UserDialog dlg = new UserDialog(getShell(), false, userService);
			dlg.setConnection(getConnection(), databaseName);
			// The dialog edits a copy; the tree's object is only changed once the dialog returns
			// Window.OK.
			dlg.setUser(user.copy());
			// On a cancel, the tree's user object and the filter stay untouched.
			if (dlg.open() != Window.OK) {
				return;
			}
			ConnectionUser revUser = dlg.getUser();
			// The edited values are copied into the existing object, so the tree item keeps the
			// same data and refresh(user, true) only updates its label.
			user.updateFrom(revUser);
			userTreeViewer.refresh(user, true);
			// Edits can change a user's roles, so the combo is rebuilt.
			refreshFilterOptions();
		}
	}
	
	// drops the selected users
	final void dropUsers() {
		// Role rows in the selection are ignored, and the method stops if no user row remains.
		TreeItem[] items = userTree.getSelection();
		if (items == null || items.length == 0) {
			return;
		}
		List<ConnectionUser> removables = new ArrayList<>();
		for (TreeItem item : items) {
			if (item.getData() instanceof ConnectionUser) {
				removables.add((ConnectionUser)item.getData());
			}
		}
		if (removables.isEmpty()) {
			return;
		}
		// make confirmation message
		String message;
		// For example, one user "alice" gives Drop user "alice" ?, and three users give Drop 3
		// users?.
		if (removables.size() == 1) {
			message = "Drop user \"" + removables.get(0).getName() + "\" ?";
		}
		else {
			message = "Drop " + removables.size() + " users?";
		}
		if (!MessageDialogs.confirm(getShell(), "Drop User", message)) {
			return;
		}
		Display display = getShell().getDisplay();
		// Both callbacks remove every user in the list they receive from the directory, then
		// rebuild the filter and reload the tree. The error path also reports the user it is
		// handed, using an empty name when that user is null.
		userService.dropUsers(getConnection(), databaseName, 
				removables, 
				// done
				given -> {
					if (isDisposed()) {
						return;
					}
					for (ConnectionUser user : given) {
						userDirectory.removeUser(user);
					}
					refreshFilterOptions();
					reloadTree();
				},
				// error
				(given, user, err) -> {
					if (isDisposed()) {
						return;
					}
					for (ConnectionUser oUser : given) {
						userDirectory.removeUser(oUser);
					}
					String userName = "";
					if (user != null) {
						userName = user.getName();
					}
					MessageDialogs.showErrorWithCause(getShell(), "Drop Users", 
							"Failed to drop user \"" + userName + "\"", 
							err);
					// refresh the filter options after a failed drop too
					refreshFilterOptions();
					// A dropped user may have held the only instance of a role, so the combo is
					// rebuilt before the reload. That can reset roleFilter to blank.
					reloadTree();
				},
				// runner
				rb -> display.asyncExec(rb));
	}
	
	/**
	 * The role dialog opens before the selection is read. A cancel returns before any user is
	 * collected.
	 */
	final void grantRoles() {
		GrantRolesDialog dlg = new GrantRolesDialog(getShell(), userService, getConnection(), databaseName);
		dlg.setActionLabel("Grant");
		if (dlg.open() != Window.OK) {
			return; // cancelled
		}

		List<Role> roles = dlg.getSelectedRoles();
		List<ConnectionUser> users = new ArrayList<>();
		// Only user rows are collected; selected role rows are skipped.
		TreeItem[] items = userTree.getSelection();
		if (items == null || items.length == 0) {
			return;
		}
		for (TreeItem item : items) {
			if (item.getData() instanceof ConnectionUser) {
				ConnectionUser user = (ConnectionUser) item.getData();
				users.add(user);
			}
		}
		Display display = getShell().getDisplay();
		userService.grantRolesToUsers(getConnection(), users, roles, 
				// grant
				given -> {
					if (isDisposed()) {
						return;
					}
					refreshFilterOptions();
					// refresh(true) updates every row's label as well as its children.
					userTreeViewer.refresh(true);
				},
				// err
				(given, user, err) -> {
					if (isDisposed()) {
						return;
					}
					userTreeViewer.refresh(true);
					String userName = "";
					if (user != null) {
						userName = user.getName();
					}
					MessageDialogs.showErrorWithCause(getShell(), "Grant Roles", 
							"Failed to grant roles to user " + userName, 
							err);
				},
				// runner
				rb -> display.asyncExec(rb));
	}
	
	/**
	 * Collects the selected role rows grouped by their user. Each role row's parent item holds the
	 * ConnectionUser.
	 */
	final void revokeRoles() {
		Map<ConnectionUser,List<Role>> revocables = new HashMap<>();
		TreeItem[] items = userTree.getSelection();
		if (items == null || items.length == 0) {
			return;
		}
		// Confirmation is asked before grouping, so a cancel leaves the map unbuilt.
		if (!MessageDialogs.confirm(getShell(), "Revoke Roles", "Revoke selected user roles?")) {
			return;
		}
		for (TreeItem item : items) {
			if (item.getData() instanceof Role) {
				Role role = (Role) item.getData();
				// For example, roles r1 and r2 under alice and r3 under bob give {alice: [r1, r2],
				// bob: [r3]}. User rows in the selection are skipped.
				List<Role> roles = revocables.computeIfAbsent(
						(ConnectionUser) item.getParentItem().getData(), user -> new ArrayList<>());
				roles.add(role);
			}
		}
		Display display = getShell().getDisplay();
		// Both paths rebuild the filter and refresh the tree, since the revoked roles may no
		// longer appear in the directory; the error path also shows a dialog.
		userService.revokeRolesFromUsers(getConnection(), revocables, 
				// done
				given -> {
					if (isDisposed()) {
						return;
					}
					refreshFilterOptions();
					userTreeViewer.refresh(true);
				},
				// err
				(given, user, err) -> {
					if (isDisposed()) {
						return;
					}
					refreshFilterOptions();
					userTreeViewer.refresh(true);
					String userName = "";
					if (user != null) {
						userName = user.getName();
					}
					MessageDialogs.showErrorWithCause(getShell(), "Revoke Roles", 
							"Failed to revoke roles from user " + userName, 
							err);
				},
				// runner
				rb -> display.asyncExec(rb));
	}
	
	/**
	 * Rebuilds filterOptions and the combo in lockstep, so combo index i always maps to
	 * filterOptions entry i. Index 0 is the blank role "<any>".
	 */
	final void refreshFilterOptions() {
		filterOptions.clear();
		filterOptions.add(new Role());
		roleFilterCombo.removeAll();
		roleFilterCombo.add("<any>");
		// removeAll clears the combo selection, so a blank filter reselects "<any>" at once.
		if (roleFilter.getName().isEmpty()) {
			roleFilterCombo.select(0);
		}
		// Roles within a database come in sorted order from the SortedSet. For example, {shop:
		// [read, readWrite]} adds "shop @ read" at index 1 and "shop @ readWrite" at index 2.
		Map<String,SortedSet<String>> roles = userDirectory.getRolesByDatabase();
		int idx = 1;
		for (String dbName : roles.keySet()) {
			SortedSet<String> roleNames = roles.get(dbName);
			for (String roleName : roleNames) {
				Role role = new Role(roleName, dbName);
				filterOptions.add(role);
				roleFilterCombo.add(dbName + " @ " + roleName);
				// The combo entry whose role matches the current filter is reselected, so the
				// filter survives the rebuild.
				if (role.matches(roleFilter)) {
					roleFilterCombo.select(idx);
				}
				idx++;
			}
		}
		// The index is still -1 only if nothing was selected. Then a filter whose role has
		// vanished, for example after a drop, becomes blank instead of hiding every user.
		if (roleFilterCombo.getSelectionIndex() < 0) {
			// no matches, set as blank role
			roleFilterCombo.select(0);
			roleFilter = new Role();
		}
	}

	@SuppressWarnings("unchecked")
	final Map<String,Boolean> computePermissions() {
		Map<String,Boolean> permissionsMap = new HashMap<>();
		TreeItem[] items = userTree.getSelection();
		if (items == null || items.length == 0) {
			permissionsMap.put(ALLOW_EDIT, false);
			permissionsMap.put(ALLOW_DROP, false);
			permissionsMap.put(ALLOW_GRANT, false);
			permissionsMap.put(ALLOW_REVOKE, false);
			return permissionsMap;
		}
		boolean allowEdit = false;
		boolean allowDrop = false;
		boolean allowGrant = false;
		boolean allowRevoke = false;
		// With more than one row selected, edit stays false even if every row is a user.
		if (items.length > 1) {
			allowEdit = false;
		}
		else {
			// allow edit if single user row is selected
			if (!(items[0].getData() instanceof ConnectionUser)) {
				allowEdit = false;
			}
			else {
				allowEdit = true;
			}
		}
		// allow drop and grant if there are only user rows selected
		boolean hasUser = false, hasRole = false;
		for (TreeItem item : items) {
			// Once both kinds have been seen, the outcome is fixed at all false, so the loop can
			// stop.
			if (hasUser && hasRole) {
				// break early
				break;
			}
			if (item.getData() instanceof ConnectionUser) {
				hasUser = true;
				allowDrop = true;
				allowGrant = true;
			}
			else if (item.getData() instanceof Role) {
				hasRole = true;
				allowRevoke = true;
			}
		}
		// A mixed selection turns off drop, grant and revoke. Edit is already false here because a
		// mix needs at least two rows.
		if (hasRole && hasUser) {
			allowDrop = false;
			allowGrant = false;
			allowRevoke = false;
		}
		permissionsMap.put(ALLOW_EDIT, allowEdit);
		permissionsMap.put(ALLOW_DROP, allowDrop);
		permissionsMap.put(ALLOW_GRANT, allowGrant);
		permissionsMap.put(ALLOW_REVOKE, allowRevoke);
		return permissionsMap;
	}

	// enable/disable buttons based on selections
	private void updateButtonStates() {
		// Called at build time, after each reload and on every selection change.
		Map<String,Boolean> permissions = computePermissions();
		// Add and Refresh do not depend on the selection, so they are always enabled.
		addButton.setEnabled(true);
		editButton.setEnabled(permissions.get(ALLOW_EDIT));
		dropButton.setEnabled(permissions.get(ALLOW_DROP));
		grantButton.setEnabled(permissions.get(ALLOW_GRANT));
		revokeButton.setEnabled(permissions.get(ALLOW_REVOKE));

		refreshButton.setEnabled(true);
	}
	
	// ---------- persist ---------------

	public UserTabState createState() {
		// The state holds the info bar, the database name and, only when connected, the server id
		// as a string under connectionId.
		UserTabState state = new UserTabState();
		storeState(state);
		if (getConnection() != null) {
			state.put("connectionId", getConnection().getServerId().toString());
		}
		return state;
	}

	private void storeState(UserTabState state) {
		state.saveInfoBar(objectBrowser);
		// nullToEmpty stores a missing database name as an empty string instead of null.
		state.put("database", Strings.nullToEmpty(databaseName));
	}

	private void readState(UserTabState state) {
		// The restoring constructor reads the database name back under the same "database" key
		// storeState writes.
		this.databaseName = (String)state.get("database");
	}

	@Override
	public State getState() {
		// Each call builds a fresh state from the current widgets.
		return createState();
	}

}
