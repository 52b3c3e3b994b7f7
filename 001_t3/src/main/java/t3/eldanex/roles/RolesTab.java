/*
 * Shows the roles of one database in a filterable table, with Add, Edit/View, Remove and Refresh
 * actions, a context menu and an info bar on top. Loading goes through perform and loadRoles,
 * which ask the role manager for roles; the result arrives through LoadRolesCallback, and setRoles
 * then sets the table input. The roles list is shared by the viewer and by removal, which edits it
 * in place and refreshes. Button states follow the selection through updateButtonStates and
 * canRemoveSelection. buildSettings saves the info bar, database name, filter and connection id,
 * and the second constructor restores a tab from that state.
 */
package t3.eldanex.roles;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.ObjectKind;
import t3.eldanex.actions.DatabaseInfoBar;
import t3.eldanex.privileges.view.RoleEditorDialog;
import t3.eldanex.privileges.view.RoleEditorMode;
import t3.utils.Action;
import t3.utils.access.MongoRoleManager;
import t3.utils.access.model.Role;
import t3.utils.access.model.RoleType;
import app.utils.connman.MongoConnection;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.al.tabs.BaseTab;

public final class RolesTab extends BaseTab implements Action {

    /**
     * Edit button label for a single user-defined role; the menu uses it as a fallback too.
     */
    private static final String EDIT_BUTTON_TEXT = "Edit...";
    /**
     * Edit button label for a single role that is not user-defined, which opens read-only.
     */
    private static final String VIEW_BUTTON_TEXT = "View...";

    protected final AppWindow appWindow;
    protected MongoRoleManager roleService;
    protected final String databaseName;
    protected DatabaseInfoBar rolesWidget;
    protected Composite messageArea;
    protected Label messageLabel;

    /**
     * The list last passed to the viewer as input. removeSelectedRoles deletes from this same list
     * and then refreshes, so it must stay the viewer's input.
     */
    protected List roles = new ArrayList();
    /**
     * Its item order must match the indexes in getFilterType.
     */
    Combo filterCombo;
    TableViewer rolesViewer;
    private Button addButton;
    private Button editButton;
    private Button removeButton;
    /**
     * Package-visible so that RolesMenuListener can read the selection.
     */
    Table rolesTable;
    private Button refreshButton;

    private static final String TAB_NAME = "RolesTab";


    /**
     * Runs initialize after construction. Callers of the public constructor must run it themselves
     * if they need it.
     */
    public static RolesTab create(final Composite parent, final AppWindow appWindow, final MongoConnection connection, final MongoRoleManager roleService, final String databaseName) {
        final RolesTab result = new RolesTab(parent, appWindow, connection, roleService, databaseName);
        result.initialize();
        return result;
    }


    public RolesTab(final Composite parent, final AppWindow appWindow, final MongoConnection connection,
                    final MongoRoleManager roleService, final String databaseName)
    {
        super(parent, SWT.NONE, connection);
        this.appWindow = appWindow;
        this.roleService = roleService;
        this.databaseName = databaseName;
        // The whole widget tree is built during construction, so the controls exist before any
        // load or restore step runs.
        buildLayout(this);
    }

    /**
     * Restores a saved tab. The connection argument is null here, and withConnection supplies it
     * later through the callback. That callback attaches the connection to the info bar and then
     * loads the roles once loading is done.
     */
    public RolesTab(RolesState state, StateParams params) {
        this(
                (Composite) params.get("parent"),
                (AppWindow) params.get("appWindow"),
                null,
                AppWindow.current().getController().getRoleManager(),
                (String) state.get("database")
        );
        // The connection is passed later, so the first load is deferred to the callback below
        // rather than run here.
        restoreBaseState();
        withConnection(state, connection -> {
            rolesWidget.setConnection(connection);
            getParent().redraw();
            runWhenReady(this::perform);
        });
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Called when the table gains focus, through RolesFocusAdapter.
     */
    protected void activateAppWindow() {
        appWindow.activate(getShell());
    }

    /**
     * Stacks four rows in one column with no margins: the info bar, a separator, the filter, table
     * and buttons, and the message area.
     */
    protected void buildLayout( final Composite parent )
    {
        parent.setLayout(LayoutBuilder.grid().columns(1).margins(0,0).build());

        final Composite mainRoleArea = parent;

        createRolesWidget(mainRoleArea);

        // Add a separator between the info widget and the rest
        Label label = new Label(mainRoleArea, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = LayoutDataBuilder.fillData().align(SWT.FILL, SWT.CENTER).grab(true, false).build();
        label.setLayoutData(gridData);

        final Composite controlsComp = new Composite(mainRoleArea, SWT.NULL);
        gridData =
            LayoutDataBuilder.fillData()
                             .align(GridData.FILL, GridData.FILL)
                             .grab(true, true)
                             .build();
        controlsComp.setLayoutData(gridData);
        buildControls(controlsComp);

        createMessageArea(parent);

        parent.pack(true);
    }

    private void buildControls(final Composite controlsComp)
    {
        //Add selection area
        controlsComp.setLayout(PopupUtils.createGridLayout(2));

        Composite rolesComp = new Composite(controlsComp, SWT.NONE);
        rolesComp.setLayoutData(LayoutDataBuilder.fillData().align(GridData.FILL, GridData.FILL).grab(true, false).build());
        rolesComp.setLayout(PopupUtils.createGridLayout(2));

        //Add Filter combo
        final Label rolesLabel = new Label(rolesComp, SWT.NONE);
        rolesLabel.setText("Filter roles by: ");
        filterCombo = (Combo) WidgetFactory.COMBO.create(rolesComp);
        // Index 0 maps to all roles, 1 to user-defined only and 2 to built-in only, as read back
        // by getFilterType.
        filterCombo.setItems(new String[] {"Built-In and User-Defined Roles", "Only User-Defined Roles", "Only Built-In Roles"});
        // The default filter shows both kinds of role.
        filterCombo.select(0);
        filterCombo.addSelectionListener(new FilterSelectionAdapter(this));
        filterCombo.setLayoutData(LayoutDataBuilder.fillData().align(GridData.FILL, GridData.FILL).grab(true, false).build());
        bindStateKey(filterCombo, "rolesCombo");

        new Label(controlsComp, SWT.NONE);

        Composite tableComposite = new Composite(controlsComp, SWT.NULL);
        tableComposite.setLayout(LayoutBuilder.simpleGrid().build());
        GridData gridData = LayoutDataBuilder.gridData().grab(true, true).align(SWT.FILL, SWT.FILL).span(1, 1).build();
        tableComposite.setLayoutData(gridData);
        buildTable(tableComposite);

        // get the button panel
        final Composite buttonComp = new Composite(controlsComp, SWT.NULL);
        gridData =
            LayoutDataBuilder.fillData()
                             .align(GridData.FILL, GridData.FILL)
                             .grab(false, true)
                             .build();
        buttonComp.setLayoutData(gridData);
        buttonComp.setLayout(PopupUtils.createGridLayout(1));

        // Add the Add, Edit, Remove and Refresh buttons
        addButton = new Button(buttonComp, SWT.PUSH);

        gridData = LayoutDataBuilder.gridData().align(SWT.FILL, SWT.CENTER).build();
        addButton.setLayoutData(gridData);
        addButton.setText("Add...");
        addButton.addSelectionListener(new AddButtonListener(this));

        editButton = new Button(buttonComp, SWT.PUSH);

        gridData = LayoutDataBuilder.gridData().align(SWT.FILL, SWT.CENTER).build();
        editButton.setLayoutData(gridData);
        editButton.setText("Edit...");
        // Edit and Remove start disabled because nothing is selected yet; updateButtonStates turns
        // them on later.
        editButton.setEnabled(false);
        editButton.addSelectionListener(new EditButtonListener(this));

        removeButton = new Button(buttonComp, SWT.PUSH);
        gridData =
            LayoutDataBuilder.gridData().align(SWT.FILL, SWT.TOP).build();
        removeButton.setLayoutData(gridData);
        removeButton.setText("Remove");
        removeButton.setEnabled(false);
        removeButton.addSelectionListener(new RemoveButtonListener(this));

        refreshButton = new Button(buttonComp, SWT.PUSH);
        gridData =
            LayoutDataBuilder.gridData().align(SWT.FILL, SWT.TOP).build();
        refreshButton.setLayoutData(gridData);
        refreshButton.setText("Refresh");
        refreshButton.addSelectionListener(new RefreshButtonListener(this));
    }

    private void buildTable(final Composite composite) {

        // TableColumnLayout has to be the layout of a composite whose only child is the table, so
        // the table gets its own wrapper composite.
        Composite tableComposite = new Composite(composite, SWT.NULL);
        tableComposite.setLayoutData(LayoutDataBuilder.fillData().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        rolesTable = (Table)WidgetFactory.TABLE.create(tableComposite);
        TableColumn rolesColumn = new TableColumn(rolesTable, SWT.NONE);
        rolesColumn.setText("Roles");

        // set the layout for the table
        TableColumnLayout tableLayout = new TableColumnLayout();
        // A single column with weight 1 takes the full table width.
        tableLayout.setColumnData(rolesColumn, new ColumnWeightData(1));
        tableComposite.setLayout(tableLayout);

        // create the role viewer
        rolesViewer = new TableViewer(rolesTable);
        TableViewerColumn nameColumn = new TableViewerColumn(rolesViewer, rolesColumn);
        rolesViewer.setLabelProvider(new RoleLabelProvider(this));
        // ArrayContentProvider accepts the list passed to setRoles directly as input.
        rolesViewer.setContentProvider(new ArrayContentProvider());
        rolesViewer.addOpenListener(new RoleOpenListener(this));
        rolesViewer.addSelectionChangedListener(new RoleSelectionListener(this));
        rolesTable.addKeyListener(new RolesKeyListener(this));
        rolesTable.addFocusListener(new RolesFocusAdapter(this));

        //Add popup menu for table
        final Menu menu = new Menu(rolesTable);
        rolesTable.setMenu(menu);
        // The menu starts empty; RolesMenuListener fills it each time it is shown.
        menu.addMenuListener(new RolesMenuListener(this, menu));
    }

    protected void createRolesWidget(final Composite parent) {
        rolesWidget = DatabaseInfoBar.create(parent, getConnection(), getDatabaseName(), getCollectionName(), ObjectKind.COLLECTION, Optional.empty());
    }

    protected Composite createMessageArea(final Composite parent) {
        messageArea = new Composite(parent, SWT.BORDER);
        final GridData messageData =
            LayoutDataBuilder.fillData()
                             .align(SWT.FILL, SWT.FILL)
                             .span(1, 1)
                             .grab(true, false)
                             .build();
        messageArea.setLayoutData(messageData);

        final GridLayout layout =
            LayoutBuilder.grid()
                         .columns(1)
                         .equalWidth(false)
                         .spacing(5, 0)
                         .margins(0, 0)
                         .extendedMargins(3, 3, 2, 2)
                         .build();
        messageArea.setLayout(layout);

        messageLabel = new Label(messageArea, SWT.NONE);
        GridData data =
            LayoutDataBuilder.fillData().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true,
                                                                                   false).build();
        messageLabel.setLayoutData(data);

        return messageArea;
    }

    /**
     * Does nothing while there is no connection, for example on a restored tab before
     * withConnection supplies one. Otherwise it reloads with the current filter and no role to
     * reselect.
     */
    @Override
    public void perform() {
        if (getConnection() == null) {
            return;
        }
        loadRoles(null);
    }

    /**
     * Reads the filter, asks the role manager for roles and passes both the filter and the role to
     * reselect to LoadRolesCallback. Errors are reported in a dialog.
     */
    public void loadRoles(final Role selected) {

        final RoleFilter roleType = getFilterType();
        // Built-in roles are requested unless the filter is user-defined only. For example, combo
        // index 1 gives USER, so builtin is false; indexes 0 and 2 give true.
        final boolean builtin = !roleType.equals(RoleFilter.USER);

        roleService.fetchRoles(getConnection(), databaseName, builtin, true,
            new LoadRolesCallback(this, roleType, selected),
            error -> {
                // The error may arrive after the tab was closed, and showing a dialog on a
                // disposed shell would fail. It arrives on the loading thread, so the dialog is
                // shown on the UI thread.
                if (isDisposed())
                    return;
                // The disposal check is repeated inside asyncExec because the tab can close
                // between posting the dialog and running it.
                getDisplay().asyncExec(() -> {
                    if (isDisposed())
                        return;
                    MessageDialogs.showErrorWithCause(getShell(),
                                             "Roles",
                                             "Could not read roles",
                                             error);
                });
            });
    }

    /**
     * Guarded because results may arrive after the tab has been closed, and a disposed viewer
     * would reject new input.
     */
    final void setRoles(final List roles) {
        if (isDisposed()) {
            return;
        }

        this.roles = roles;
        rolesViewer.setInput(roles);
    }

    protected void addRole()
    {

        final RoleEditorDialog roleDialog;

        roleDialog = new RoleEditorDialog(getShell(),
                                          roleService,
                                          RoleEditorMode.ADD_NEW_2_6);

        roleDialog.setConnection(getConnection());
        // A new role starts with an empty name in this tab's database and is always user-defined.
        final Role role = new Role("", databaseName);
        role.setType(RoleType.USER);

        roleDialog.setRole( role );

        final int  ret = roleDialog.open();

        // On cancel nothing is reloaded.
        if (ret != Window.OK) {
            return;
        }

        // Reloads so the new role appears, handing it over as the role to reselect.
        loadRoles(roleDialog.getResult());
    }

    final void editSelectedRole() {

        final IStructuredSelection sel =
            (IStructuredSelection)rolesViewer.getSelection();

        // Only a single selection can be edited; a multi-selection or an empty one is ignored.
        if (sel.size() != 1) {
            return;
        }

        final Role role = (Role) sel.getFirstElement();
        RoleEditorMode mode;

        // Every role that is not user-defined, built-in included, opens read-only in view mode.
        if (!role.getType().equals(RoleType.USER)) {
            mode = RoleEditorMode.VIEW_2_6;
        } else {
            mode = RoleEditorMode.EDIT_2_6;
        }

        final RoleEditorDialog roleDialog =
            new RoleEditorDialog(getShell(), roleService, mode);
        roleDialog.setConnection(getConnection());
        roleDialog.setRole(role);

        final int result = roleDialog.open();

        // A view-only dialog cannot change anything, so no reload follows it, just as after a
        // cancel.
        if (result != Window.OK || mode == RoleEditorMode.VIEW_2_6) {
            return;
        }

        loadRoles(roleDialog.getResult());
    }

    // Removes the selected user-defined roles after confirmation
    protected void removeSelectedRoles() {
        final TableItem[] selectedItems = rolesTable.getSelection();

        if (selectedItems == null || selectedItems.length == 0) {
            return;
        }

        //Built Ins cannot be removed
        if (!canRemoveSelection()) {
            return;
        }

        // A selection of one built-in role gets an explanatory message instead of a silent return.
        if (selectedItems.length == 1 &&
            selectedItems[0].getData() instanceof Role &&
            ((Role)selectedItems[0].getData()).getType().
            equals(RoleType.BUILTIN)) {
            MessageDialogs.showInfo(getShell(),
                                    "Remove Role",
                                    "Built-in roles cannot be removed.");
            return;
        }

        List rolesToDelete = new ArrayList();

        // Collects the selected roles that are not built-in; items without Role data are skipped.
        for (TableItem selectedItem : selectedItems) {
            if (selectedItem.getData() instanceof Role) {
                Role role = (Role) selectedItem.getData();

                if (!role.getType().equals(RoleType.BUILTIN)) {
                    rolesToDelete.add(role);
                }
            }
        }

        // If nothing removable remains, the same message is shown and nothing is sent.
        if (rolesToDelete.isEmpty()) {
            MessageDialogs.showInfo(getShell(),
                                    "Remove Role",
                                    "Built-in roles cannot be removed.");
            return;
        }

        // ask to confirm removal
        final boolean ok =
            MessageDialogs.confirm(getShell(),
                                   "Remove Roles",
                                   rolesToDelete.size() == 1 ?
                                   "Remove selected user-defined role?" :
                                   "Remove " + rolesToDelete.size() + " selected user-defined roles?");
        if (!ok) {
            return;
        }

        // The controls stay disabled until the success or error callback turns them back on, so
        // that no second action starts while the removal runs.
        setControlsEnabled(false);
        // The display is taken here, on the UI thread, because SWT widgets such as the shell may
        // only be used from that thread.
        final Display display = getShell().getDisplay();
        roleService.dropRoles(getConnection(),
            rolesToDelete,
            (removedRoles) -> {
                // Only the roles the manager reports as removed are taken out of the shared list
                // before the viewer refreshes.
                final Iterator rolesIterator = removedRoles.iterator();
                while (rolesIterator.hasNext()) {
                    Role role = (Role) rolesIterator.next();
                    roles.remove(role);
                }
                setControlsEnabled(true);
                rolesViewer.refresh(true, true);
            },
            (rolesRequested, roleNeedingDrop, error) -> {
                // On failure every requested role is taken out of the local list, and the dialog
                // names the role that failed, or no name if none was given.
                final Iterator rolesIterator = rolesRequested.iterator();
                while (rolesIterator.hasNext()) {
                    Role role = (Role) rolesIterator.next();
                    roles.remove(role);
                }
                rolesViewer.refresh(true, true);

                String roleName = "";
                if (roleNeedingDrop != null) {
                    roleName = roleNeedingDrop.getName();
                }
                MessageDialogs.showErrorWithCause(getShell(),
                        "Remove Roles",
                        "Failed to remove role " + roleName,
                        error);
                setControlsEnabled( true );
            },
            (op) -> {  // the display.async method
                // The role manager gets this executor, which posts work to the UI thread through
                // asyncExec.
                display.asyncExec(op);
            });
    }

    protected void setControlsEnabled(final boolean enable) {
        rolesTable.setEnabled(enable);

        // Enabling goes through updateButtonStates so that Edit and Remove reflect the selection
        // instead of all being switched on.
        if (enable) {
            updateButtonStates();
        } else {
            addButton.setEnabled(enable);
            editButton.setEnabled(enable);
            removeButton.setEnabled(enable);
            refreshButton.setEnabled(enable);
        }
    }

    /**
     * Maps the combo index to a filter; no selection (index -1) or any other index falls back to
     * ALL.
     */
    private RoleFilter getFilterType() {
        switch (filterCombo.getSelectionIndex()) {
            case 0:
                return RoleFilter.ALL;
            case 1:
                return RoleFilter.USER;
            case 2:
                return RoleFilter.BUILTIN;
        }

        return RoleFilter.ALL;
    }

    protected void updateButtonStates() {
        TableItem[] tableItems = rolesTable.getSelection();

        refreshButton.setEnabled(true);
        addButton.setEnabled(true);

        // With no selection, Edit and Remove are off and Edit keeps its last label.
        if (tableItems == null || tableItems.length == 0) {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        } else if (tableItems.length > 1) {
            editButton.setText(EDIT_BUTTON_TEXT);
            editButton.setEnabled(false);
        } else if (tableItems[0].getData() instanceof Role) {
            editButton.setText(getEditButtonText());
            editButton.setEnabled(true);
        }

        // For example, one built-in role selected shows "View..." with Remove disabled, while two
        // user-defined roles leave Edit disabled and Remove enabled.
        removeButton.setEnabled(canRemoveSelection());
    }

    /**
     * True only for a non-empty selection in which no Role is of a type other than USER; rows
     * without Role data do not block removal.
     */
    protected boolean canRemoveSelection() {
        TableItem[] tableItems = rolesTable.getSelection();

        if (tableItems == null || tableItems.length == 0) {
            return false;
        } else {
            for (TableItem tableItem : tableItems) {
                if (tableItem.getData() instanceof Role &&
                    !((Role)tableItem.getData()).getType().
                    equals(RoleType.USER)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns an empty string unless exactly one row holding a Role is selected. The context menu
     * uses the empty value to disable its Edit item.
     */
    protected String getEditButtonText() {
        TableItem[] tableItems = rolesTable.getSelection();

        if (tableItems == null || tableItems.length != 1) {
            return "";
        } else if (tableItems[0].getData() instanceof Role) {
            if (! ((Role) tableItems[0].getData()).getType().equals(RoleType.USER)) {
                return VIEW_BUTTON_TEXT;
            } else {
                return EDIT_BUTTON_TEXT;
            }
        }

        return "";
    }

    /**
     * getConnection() must return a connection here, since its server id is read directly. The id
     * is saved under "connectionId" next to the settings and the base tab state.
     */
    public RolesState buildSettings() {
        RolesState state = new RolesState();
        writeSettings(state);
        writeState(state);
        state.put("connectionId", getConnection().getServerId().toString());
        return state;
    }

    private void writeSettings(RolesState state) {
        state.putBar(rolesWidget);
        // A null database name is stored as "", so the restoring constructor reads back an empty
        // name rather than null.
        state.put("database", Strings.nullToEmpty(databaseName));
    }

    /**
     * Every call builds a new state object from the current widgets.
     */
    @Override
    public State getState() {
        return buildSettings();
    }
}
