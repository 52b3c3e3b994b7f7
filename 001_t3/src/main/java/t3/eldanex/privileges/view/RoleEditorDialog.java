/*
 * Shows a role's name, privileges and inherited roles and, outside view mode, lets the user change
 * them and save the role on the server. setRole must be called before the dialog area is built,
 * since createDialogArea reads the role's name and roles; setConnection supplies the connection
 * handed to every service call. Privileges are kept in a separate working list that the tree shows
 * directly, so add, edit and remove change that list and refresh the tree, while inherited roles
 * are removed from the role's own list. Server results come back through the display's asyncExec,
 * and each callback first checks that the shell is still open.
 */
package t3.eldanex.privileges.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.MongoConnection;
import t3.utils.access.MongoRoleManager;
import t3.utils.access.model.ActionNode;
import t3.utils.access.model.PrivilegeNode;
import t3.utils.access.model.Resource;
import t3.utils.access.model.Role;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * Adds, edits or shows a role: its name, its privileges (a resource with its actions) and the
 * roles it inherits from. OK sends the role to the server and closes once the server has taken it.
 */
public class RoleEditorDialog extends BaseDialog {

    final MongoRoleManager roleService;
    /**
     * The mode picks the title, whether the name can be edited, which buttons exist and are
     * enabled, and whether OK creates or updates the role.
     */
    final RoleEditorMode mode;
    /**
     * Passed to every roleService call, so it must be set before anything that reaches the server.
     */
    private MongoConnection connection;
    /**
     * Replaced by setRole on reload, and by the role the server returns after a successful OK.
     */
    private Role role;
    /**
     * A working copy of the role's privileges that serves as the tree's input. okPressed copies it
     * into a new role, so changes here do not touch the role's own privilege list until a save
     * succeeds.
     */
    private final List<PrivilegeNode> privileges = new ArrayList<>();

    private Text nameText;
    TreeViewer viewer;
    Table table;
    Button addButton;
    Button editButton;
    Button removeButton;

    public RoleEditorDialog(Shell parent, MongoRoleManager roleService, RoleEditorMode mode) {
        super(parent);
        this.roleService = roleService;
        this.mode = mode;
        // ADD_NEW_2_6 gives "Add Role", EDIT_2_6 gives "Edit Role", and any other mode gives "View
        // Role".
        setTitle(mode == RoleEditorMode.ADD_NEW_2_6 ? "Add Role" : mode == RoleEditorMode.EDIT_2_6 ? "Edit Role" : "View Role");
    }

    public void setConnection(MongoConnection connection) {
        this.connection = connection;
    }

    public void setRole(Role role) {
        this.role = role;
        // The list is cleared before refilling, so a reload replaces the privileges instead of
        // appending a second copy.
        privileges.clear();
        privileges.addAll(role.getPrivileges());
    }

    /** The role as the dialog left it. */
    public Role getResult() {
        // After a successful OK this holds the role handed back by the save callback; otherwise it
        // is the role last given to setRole.
        return role;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite content = new Composite(area, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        new Label(content, SWT.NONE).setText("Role name:");
        nameText = new Text(content, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The role must already be set here; the name can be typed only in add mode.
        nameText.setText(role.getName());
        nameText.setEditable(mode == RoleEditorMode.ADD_NEW_2_6);

        Label privilegesLabel = new Label(content, SWT.NONE);
        privilegesLabel.setText("Privileges:");
        privilegesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        Composite privilegesArea = new Composite(content, SWT.NONE);
        privilegesArea.setLayout(new GridLayout(2, false));
        privilegesArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Multiple selection lets remove drop several privileges at once.
        viewer = new TreeViewer(privilegesArea, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeData.heightHint = 250;
        treeData.widthHint = 450;
        viewer.getControl().setLayoutData(treeData);
        viewer.setContentProvider(new PrivilegeContentProvider());
        viewer.setLabelProvider(new PrivilegeLabelProvider());
        viewer.setComparator(new CategoryComparator(this));
        viewer.addSelectionChangedListener(new SelectionEnablementListener(this));
        viewer.getControl().addKeyListener(new KeyboardShortcutListener(this));
        viewer.getControl().addMouseListener(new DoubleClickListener(this));
        Menu privilegeMenu = new Menu(viewer.getControl());
        viewer.getControl().setMenu(privilegeMenu);
        privilegeMenu.addMenuListener(new PrivilegeContextMenu(this, privilegeMenu));

        Composite buttons = new Composite(privilegesArea, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        addButton = createSideButton(buttons, "Add...");
        addButton.addSelectionListener(new AddListener(this));
        editButton = createSideButton(buttons, "Edit...");
        editButton.addSelectionListener(new EditListener(this));
        removeButton = createSideButton(buttons, "Remove");
        removeButton.addSelectionListener(new RemoveListener(this));
        Button reloadButton = createSideButton(buttons, "Reload");
        reloadButton.addSelectionListener(new ReloadListener(this));
        // Every mode except VIEW_2_6 can change privileges. Edit and Remove start disabled because
        // the tree starts with nothing selected.
        boolean editable = mode != RoleEditorMode.VIEW_2_6;
        addButton.setEnabled(editable);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
        // Reload is disabled only in add mode.
        reloadButton.setEnabled(mode != RoleEditorMode.ADD_NEW_2_6);

        Label rolesLabel = new Label(content, SWT.NONE);
        rolesLabel.setText("Inherits from roles:");
        rolesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        table = new Table(content, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        tableData.heightHint = 100;
        table.setLayoutData(tableData);
        // In view mode the inherited-roles table gets no context menu.
        if (editable) {
            Menu userMenu = new Menu(table);
            table.setMenu(userMenu);
            userMenu.addMenuListener(new UserContextMenu(this, userMenu));
        }

        // The input is the privileges list itself, so any later change to the list shows after
        // viewer.refresh().
        viewer.setInput(privileges);
        fillRolesTable();
        return area;
    }

    private static Button createSideButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }

    private void fillRolesTable() {
        // The table is emptied first so a refill after reload or removal does not duplicate rows.
        // Each row keeps its Role as data, for example the text "reader @ admin" carries the role
        // whose name is reader and db is admin, and openUser and removeUser read that data back.
        table.removeAll();
        for (Role inherited : role.getRoles()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(inherited.getName() + " @ " + inherited.getDb());
            item.setImage(IconRegistry.getImage(IconKey.Role));
            item.setData(inherited);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // View mode gets only a Close button with CANCEL_ID, so okPressed cannot be reached there.
        if (mode == RoleEditorMode.VIEW_2_6) {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
        } else {
            super.createButtonsForButtonBar(parent);
        }
    }

    /** Adds a privilege the user puts together. */
    void add() {
        // The available actions are fetched each time the dialog opens. A null initial privilege
        // makes this an add, with the role's database as the default.
        PrivilegeDialog dialog = new PrivilegeDialog(getShell(), roleService.listPrivilegeActions(connection), null, role.getDb());
        if (dialog.open() == OK) {
            privileges.add(dialog.result);
            viewer.refresh();
        }
    }

    /** Edits the selected privilege. */
    void edit() {
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        // Exactly one top-level privilege must be selected; a selected action row or a multiple
        // selection does nothing.
        if (selection.size() != 1 || !(selection.getFirstElement() instanceof PrivilegeNode)) {
            return;
        }
        PrivilegeNode selected = (PrivilegeNode) selection.getFirstElement();
        PrivilegeDialog dialog = new PrivilegeDialog(getShell(), roleService.listPrivilegeActions(connection), selected, role.getDb());
        if (dialog.open() == OK) {
            // indexOf finds the old privilege by equals, and the edited one takes its place at the
            // same position in the tree order.
            privileges.set(privileges.indexOf(selected), dialog.result);
            viewer.refresh();
        }
    }

    /** Removes the selected privileges. */
    void remove() {
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        // Only selected elements that are found in the privileges list are removed.
        privileges.removeAll(selection.toList());
        viewer.refresh();
    }

    /** Reads the role again from the server, dropping unsaved changes. */
    void reload() {
        // Both callbacks run through asyncExec on the display thread, and each one first checks
        // that the dialog is still open.
        roleService.fetchRoleDetails(connection, role, true,
                err -> {
                    if (getShell() != null && !getShell().isDisposed()) {
                        MessageDialogs.showErrorWithCause(getShell(), getShell().getText(), "Could not read role " + role.getName(), err);
                    }
                },
                (found, all) -> {
                    // A null result leaves the dialog as it is.
                    if (getShell() == null || getShell().isDisposed() || found == null) {
                        return;
                    }
                    Role loaded = (Role) found;
                    // The current role's type is copied onto the loaded role before setRole
                    // replaces it, so the type survives the reload.
                    loaded.setType(role.getType());
                    // setRole also swaps the privilege list contents, so any local edits are
                    // dropped in favour of the server's data.
                    setRole(loaded);
                    viewer.refresh();
                    fillRolesTable();
                },
                getShell().getDisplay()::asyncExec);
    }

    /** Shows the selected inherited role read-only. */
    void openUser() {
        TableItem[] selection = table.getSelection();
        if (selection.length != 1) {
            return;
        }
        // The nested dialog shares the service and connection. setRole comes before create because
        // create builds the dialog area, which reads the role, and create also has to come before
        // reload so the callback finds a shell and a tree. open then blocks until the dialog is
        // closed.
        RoleEditorDialog dialog = new RoleEditorDialog(getShell(), roleService, RoleEditorMode.VIEW_2_6);
        dialog.setConnection(connection);
        dialog.setRole((Role) selection[0].getData());
        dialog.create();
        dialog.reload();
        dialog.open();
    }

    /** Removes the selected roles from the inherited roles. */
    void removeUser() {
        for (TableItem item : table.getSelection()) {
            // This edits the role's own roles list directly, and okPressed copies that list into
            // the saved role.
            role.getRoles().remove(item.getData());
        }
        fillRolesTable();
    }

    @Override
    protected void okPressed() {
        // The name is trimmed, and an empty name keeps the dialog open with an error.
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            MessageDialogs.showError(getShell(), getShell().getText(), "Please enter a role name.");
            return;
        }
        // The role is rebuilt from the typed name, the current db and type, the working privilege
        // list and the inherited roles. The role field stays unchanged until the server confirms
        // the save.
        Role edited = new Role(name, role.getDb());
        edited.setType(role.getType());
        edited.getPrivileges().addAll(privileges);
        edited.getRoles().addAll(role.getRoles());
        // OK stays disabled while the save is pending, so it cannot be sent twice, and onFailure
        // enables it again.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        java.util.function.Consumer<Role> onDone = saved -> {
            if (getShell() == null || getShell().isDisposed()) {
                return;
            }
            role = saved;
            // super.okPressed closes the dialog with OK only after the role field holds the saved
            // role.
            super.okPressed();
        };
        // On failure the dialog stays open with its edits, so the user can retry.
        java.util.function.BiConsumer<Role, Throwable> onFailure = (failed, err) -> {
            if (getShell() == null || getShell().isDisposed()) {
                return;
            }
            getButton(IDialogConstants.OK_ID).setEnabled(true);
            MessageDialogs.showErrorWithCause(getShell(), getShell().getText(), "Could not save role " + failed.getName(), err);
        };
        // Add mode creates the role and any other mode updates it; view mode has no OK button.
        if (mode == RoleEditorMode.ADD_NEW_2_6) {
            roleService.createRole(connection, edited, onDone, onFailure, getShell().getDisplay()::asyncExec);
        } else {
            roleService.updateRole(connection, edited, onDone, onFailure, getShell().getDisplay()::asyncExec);
        }
    }

    /** Privileges are the top level of the tree; their actions are the children. */
    private static final class PrivilegeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            // The input must be a List, which here is the privileges list.
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object parent) {
            // A privilege's actions are its children, and actions have no children of their own.
            return parent instanceof PrivilegeNode ? ((PrivilegeNode) parent).getActions().toArray() : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof PrivilegeNode && !((PrivilegeNode) element).getActions().isEmpty();
        }
    }

    /**
     * Puts a privilege together: the resource (cluster, any resource, or a database and collection,
     * empty for all) and the checked actions.
     */
    private static final class PrivilegeDialog extends BaseDialog {
        /**
         * The actions the server offers, before any of the initial privilege's own actions are
         * added.
         */
        private final List<ActionNode> actions;
        /**
         * Null when adding a privilege, and the privilege being edited otherwise.
         */
        private final PrivilegeNode initial;
        private final String defaultDb;
        private Button clusterButton;
        private Button anyButton;
        private Button namespaceButton;
        private Text dbText;
        private Text collectionText;
        private CheckboxTableViewer actionsViewer;
        PrivilegeNode result;

        PrivilegeDialog(Shell parent, List<ActionNode> actions, PrivilegeNode initial, String defaultDb) {
            super(parent);
            this.actions = actions;
            this.initial = initial;
            this.defaultDb = defaultDb;
            setTitle(initial == null ? "Add Privilege" : "Edit Privilege");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            Composite content = new Composite(area, SWT.NONE);
            content.setLayout(new GridLayout(2, false));
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // A new privilege starts on the role's database with an empty collection, which means
            // all collections.
            Resource resource = initial == null ? Resource.of(defaultDb, "") : initial.getResource();

            namespaceButton = new Button(content, SWT.RADIO);
            namespaceButton.setText("Database and collection (empty for all):");
            namespaceButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            new Label(content, SWT.NONE).setText("Database:");
            dbText = new Text(content, SWT.BORDER);
            dbText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(content, SWT.NONE).setText("Collection:");
            collectionText = new Text(content, SWT.BORDER);
            collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            clusterButton = new Button(content, SWT.RADIO);
            clusterButton.setText("Cluster");
            clusterButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            anyButton = new Button(content, SWT.RADIO);
            anyButton.setText("Any resource");
            anyButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            // At most one radio is checked: namespace is selected whenever the resource is neither
            // cluster nor any resource.
            clusterButton.setSelection(resource.isCluster());
            anyButton.setSelection(resource.isAnyResource());
            namespaceButton.setSelection(!resource.isCluster() && !resource.isAnyResource());
            dbText.setText(resource.getDb());
            collectionText.setText(resource.getCollection());

            Label actionsLabel = new Label(content, SWT.NONE);
            actionsLabel.setText("Actions:");
            actionsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
            actionsViewer = CheckboxTableViewer.newCheckList(content, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            data.heightHint = 250;
            data.widthHint = 400;
            actionsViewer.getControl().setLayoutData(data);
            actionsViewer.setContentProvider(ArrayContentProvider.getInstance());
            actionsViewer.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    ActionNode action = (ActionNode) element;
                    // An empty description shows the name alone, otherwise the text reads as name,
                    // " - ", then description. getDescription must not be null here.
                    return action.getDescription().isEmpty() ? action.getName() : action.getName() + " - " + action.getDescription();
                }
            });
            actionsViewer.setComparator(new org.eclipse.jface.viewers.ViewerComparator());
            // Actions are matched by name, not by object. Any action of the edited privilege that
            // is missing from the server list is appended, so it can still be shown and checked.
            List<ActionNode> all = new ArrayList<>(actions);
            if (initial != null) {
                for (ActionNode chosen : initial.getActions()) {
                    if (all.stream().noneMatch(a -> a.getName().equals(chosen.getName()))) {
                        all.add(chosen);
                    }
                }
            }
            actionsViewer.setInput(all);
            if (initial != null) {
                for (ActionNode action : all) {
                    // Each row is checked when its name matches one of the initial privilege's
                    // actions.
                    if (initial.getActions().stream().anyMatch(a -> a.getName().equals(action.getName()))) {
                        actionsViewer.setChecked(action, true);
                    }
                }
            }
            return area;
        }

        @Override
        protected void okPressed() {
            Object[] checked = actionsViewer.getCheckedElements();
            // A privilege with no actions is refused, and the dialog stays open.
            if (checked.length == 0) {
                MessageDialogs.showError(getShell(), getShell().getText(), "Please select at least one action.");
                return;
            }
            result = new PrivilegeNode();
            // The resource follows the selected radio; the database and collection texts are
            // trimmed, and empty text means all.
            if (clusterButton.getSelection()) {
                result.setResource(Resource.cluster());
            } else if (anyButton.getSelection()) {
                result.setResource(Resource.anyResource());
            } else {
                result.setResource(Resource.of(dbText.getText().trim(), collectionText.getText().trim()));
            }
            for (Object action : checked) {
                result.getActions().add((ActionNode) action);
            }
            // result is set before closing, so the caller can read it once open returns OK.
            super.okPressed();
        }
    }
}
