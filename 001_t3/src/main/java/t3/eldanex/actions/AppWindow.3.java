package t3.eldanex.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import t3.eldanex.aggregation.AggregationComposite;
import eldanex.mongodb.app.AppController;
import app.task.BSONFolderImportTask;
import app.task.SourceObject;
import t3.f.scheduling.TaskType;
import t3.utils.AppLicense;
import t3.utils.DataContext;
import t3.utils.Platform;
import t3.utils.ScriptEditor;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.connman.Connection2;
import app.utils.connman.ViewDefinition;
import app.utils.docsview.DocumentsView;
import t3.utils.export.ExportDialog;
import t3.utils.export.collectionimport.ImportExportType;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.data.wizard.ExportWizardDialog;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.shells.ShellStateListener;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.dock.ComposablePanel;
import t3.utils.swtutil.dock.DockItem;
import t3.utils.swtutil.dock.DockManager;
import t3.utils.swtutil.dock.DocumentManager;
import t3.utils.swtutil.dock.EditorContext;
import t3.utils.swtutil.dock.NamespacePanel;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.tree.SourceItem;
import t3.utils.tree.ViewNode;

/**
 * Application main window.
 */
public final class AppWindow implements ShellStateListener {

    /**
     * Main shell.
     */
    final Shell shell;
    /**
     * Menu items of the main shell.
     */
    private MainMenuBuilder menus;
    /**
     * Application controller or null.
     */
    AppController controller;
    /**
     * Menu items per known shell.
     */
    protected HashMap shellHolders = new HashMap<>();
    /**
     * Toolbar items.
     */
    ToolItem connectItem;
    private ToolItem collectionItem;
    private ToolItem aggregateItem;
    private ToolItem mapReduceItem;
    private ToolItem intelliShellItem;
    private ToolItem sqlItem;
    private ToolItem importItem;
    private ToolItem exportItem;
    ToolItem sqlMigrationItem;
    private ToolItem usersItem;
    private ToolItem rolesItem;
    private ToolItem schemaItem;
    private ToolItem compareItem;

    /**
     * Currently active document manager.
     */
    DocumentManager tabFolder;
    /**
     * Left side tree view
     */
    private OpenConnectionsTreeView navigatorTree = null;

    /**
     * Asks the user whether the unsaved changes of a script editor tab should be saved.
     */
    public Boolean confirmSaveChanges(final ScriptEditor editor) {
        if (editor instanceof Control) {
            final Control control = (Control) editor;
            final CTabItem item = SwtHelper.findTabItem(control);
            if (item == null) {
                // A control that is not inside a tab item has no tab to reveal or name, so closing
                // goes ahead without asking.
                return true;
            }
            SwtHelper.revealTab(control);
            final String text = item.getText();
            // A blank tab title gives "Current script"; a title such as "q1" gives "Script 'q1'"
            // as the start of the message.
            final String subject = TextUtils.isBlank(text) ? "Current script" : "Script '" + text + "'";
            final StringBuilder message = new StringBuilder();
            message.append(subject);
            message.append(" contains unsaved changes.\n\n");
            message.append("Would you like to save the changes now?\n\n");
            message.append("(Use ");
            // The shortcut named in the hint follows the platform: Windows, then Mac, then every
            // other system.
            if (Platform.isWindows()) {
                message.append("Control+Shift+F4");
            } else if (Platform.isMac()) {
                message.append("\u2318+Shift+W");
            } else {
                message.append("Control+Shift+W");
            }
            message.append(" to close a tab without being prompted to save.)");
            // On Mac the editor control takes focus again before the dialog opens; other platforms
            // skip this step.
            if (Platform.isMac()) {
                control.setFocus();
            }
            // The dialog title is the script name, and the returned Boolean carries the user's
            // Yes, No or Cancel choice back to the caller.
            return MessageDialogs.askYesNoCancel(editor.getShell(), editor.getScript().getName(), message.toString());
        }
        // Editors that are not SWT controls are never prompted, and the method answers true for
        // them.
        return true;
    }

    /**
     * Each setter below returns at once when the menu is null, so a shell with no registered menu
     * builder is left unchanged.
     */
    public void applyOptions(final MainMenuBuilder menu, final InfoBarOptions options) {
        setOpenCollectionTabEnabled(menu, options.openCollection);
        setAggregationEditorEnabled(menu, options.aggregationEditor);
        setIntelliShellEnabled(menu, options.intelliShell);
        setMapReduceEnabled(menu, options.mapReduce);
        setVisualQueryBuilderEnabled(menu, options.visualQueryBuilder);
        setQueryCodeEnabled(menu, options.queryCode);
        // The editor actions item stays enabled whenever any of editor actions, IntelliShell, SQL
        // query or aggregation editor is on, not only when editor actions is set.
        setEditorActionsEnabled(menu, options.editorActions || options.intelliShell || options.sqlQuery
                || options.aggregationEditor);
        setRefreshEnabled(menu, options.refresh);
        setDocumentActionsEnabled(menu, options.documentActions);
        setExportActionsEnabled(menu, options.exportActions);
    }

    private void setOpenCollectionTabEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.openCollectionItem, enabled);
    }

    private void setAggregationEditorEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.aggregationEditorItem, enabled);
    }

    private void setIntelliShellEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.intelliShellItem, enabled);
    }

    private void setSqlEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.sqlItem, enabled);
    }

    private void setTasksEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.tasksItem, enabled);
    }

    private void setMapReduceEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.mapReduceItem, enabled);
    }

    public void setVisualQueryBuilderEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.visualQueryBuilderItem, enabled);
    }

    public void setQueryCodeEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.queryCodeItem, enabled);
    }

    private void setEditorActionsEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.editorActionsItem, enabled);
    }

    private void setDocumentActionsEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.addDocumentItem, enabled);
        SwtHelper.setItemEnabled(menu.editDocumentItem, enabled);
        SwtHelper.setItemEnabled(menu.removeDocumentItem, enabled);
    }

    private void setExportActionsEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.exportCollectionItem, enabled);
        SwtHelper.setItemEnabled(menu.exportQueryItem, enabled);
        SwtHelper.setItemEnabled(menu.exportSelectionItem, enabled);
    }

    private void setRefreshEnabled(final MainMenuBuilder menu, final boolean enabled) {
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.refreshItem, enabled);
    }

    /**
     * Get menu items for the shell or null.
     *
     * @param shell The shell to get menu items for.
     */
    public MainMenuBuilder getMenuFor(final Shell shell) {
        // A null or disposed shell yields null instead of a lookup, so callers must allow for a
        // missing menu.
        if (SwtHelper.isWidgetNullOrDisposed(shell)) {
            return null;
        }
        // The raw map is keyed by shell; a shell that was never registered also yields null.
        return (MainMenuBuilder) shellHolders.get(shell);
    }

    private void updateAll() {
        if (controller != null) {
            controller.update();
        }
        updateToolbar();
    }

    public void exportActiveTab() {
        final ComposablePanel tab = tabFolder.getActivePanel();
        // A locked navigator tree takes precedence over the active tab, so its selection is
        // exported even while a documents view is open.
        if (navigatorTree.isTreeLocked()) {
            navigatorTree.exportSelectedItems();
            return;
        }
        if (tab instanceof DocumentsView) {
            ((DocumentsView) tab).export();
            return;
        }
        final ExportSettings settings = new ExportSettings();
        // Only a dialog result of 0 goes on to data masking, using the connection and items chosen
        // in the wizard; any other result does nothing.
        if (new ExportWizardDialog(getShell(), settings).open() == 0) {
            openDataMasking(settings.getConnection(), settings.getSelectedItems());
        }
    }

    /**
     * Run a given task type on the active selection.
     *
     * @param type Task type enumeration constant
     * @return false if the active collection tab blocks the task or the task was not started.
     */
    public boolean runTaskType(final TaskType type) {
        final BaseCollectionTab tab = getActiveCollectionTab(tabFolder);
        final DataContext data;
        // The data context comes from the tree when it is locked. Otherwise it comes from the
        // active tab, but only when that tab's class is exactly CollectionTab; subclasses fall
        // through to the tree selection.
        if (navigatorTree.isTreeLocked()) {
            data = navigatorTree.getSelectedConnectionTarget();
        } else if (tab != null && tab.getClass().equals(CollectionTab.class)) {
            // A collection tab can block a task by its description; the method then returns false
            // before any import or migration starts.
            if (tab.isDescriptionBlocked(type.getDescription())) {
                return false;
            }
            data = new DataContext(tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName());
        } else {
            data = navigatorTree.getSelectedConnectionTarget();
        }

        final Pair<Connection2, List<Pair<String, String>>> stringListPair =
                navigatorTree.getSelectedConnectionGroups();

        // With no data context the connection and server id are null and the database and
        // collection names are empty strings, so each task opener must handle those values.
        final Connection2 connection = data == null ? null : (Connection2) data.connection;
        final UUID connId = connection == null ? null : connection.getServerId();
        final String dbName = data == null ? "" : (String) data.database;
        final String colName = data == null ? "" : (String) data.collection;
        // Tasks whose opener returns nothing keep this default of true; only the openers that
        // return a boolean can report false.
        boolean ret = true;
        switch (type) {
            case JSON_IMPORT:
                openJsonImport(connection, dbName, colName);
                break;
            case CSV_IMPORT:
                openCsvImport(connection, dbName, colName);
                break;
            case COLLECTION_IMPORT:
                openCollectionImport(connection, dbName, colName);
                break;
            case SQL_IMPORT:
                ret = openSqlImport(connection, dbName, colName);
                break;
            case MIGRATION_FROM_SQL:
                ret = openSqlMigrationFrom(connId, dbName);
                break;
            // Migration to SQL uses the tree's connection groups, not the data context; with no
            // groups it passes a null target and an empty list.
            case MIGRATION_TO_SQL: {
                Connection2 target = null;
                List<Pair<String, String>> selectedNodes = Collections.emptyList();
                if (stringListPair != null) {
                    target = stringListPair.getFirst();
                    selectedNodes = stringListPair.getSecond();
                }
                ret = openSqlMigrationTo(target, selectedNodes);
                break;
            }
            case BSON_ARCHIVE_IMPORT:
                openArchiveImport(new SourceObject("", connection, dbName, colName));
                break;
            case BSON_FOLDER_IMPORT:
                openFolderImport(new BSONFolderImportTask("", connId));
                break;
            case DCS:
                ret = openDataMovement(connection, dbName, colName);
                break;
            case RESCHEMA:
                // Reschema prefers the first database and collection pair from the tree groups,
                // but it keeps the data context's connection. An empty or missing group list falls
                // back to the data context names.
                if (stringListPair != null) {
                    final List<Pair<String, String>> groups = stringListPair.getSecond();
                    if (!groups.isEmpty()) {
                        ret = openReschema(connection, groups.get(0).getFirst(), groups.get(0).getSecond());
                        break;
                    }
                }
                ret = openReschema(connection, dbName, colName);
                break;
            case DATA_MASKING: {
                Connection2 target = null;
                // This list must be mutable, because the data context branch below adds the single
                // namespace pair to it.
                List<Pair<String, String>> selectedNodes = new ArrayList<>();
                // With a locked tree, the target comes from the connection groups when present.
                // Otherwise it comes from the first selected node's connection, and the namespace
                // list stays empty. An empty node selection leaves the target null.
                if (navigatorTree.isTreeLocked()) {
                    if (stringListPair != null) {
                        target = stringListPair.getFirst();
                        selectedNodes = stringListPair.getSecond();
                    } else {
                        final List<SourceItem> nodes = navigatorTree.getSelectedNodes();
                        if (!nodes.isEmpty()) {
                            target = nodes.get(0).getConnection();
                        }
                    }
                } else if (data != null) {
                    target = (Connection2) data.connection;
                    selectedNodes.add(Pair.create((String) data.database, (String) data.collection));
                }
                ret = openDataMasking(target, selectedNodes);
                break;
            }
            default:
                break;
        }
        return ret;
    }

    /**
     * Lets the user pick an import/export type and runs its task.
     */
    void chooseAndRunTask() {
        // All import/export types are offered. Only a dialog result of 0 runs the chosen type's
        // task, so a cancel starts nothing.
        final ExportDialog dialog = new ExportDialog(getShell(), EnumSet.allOf(ImportExportType.class));
        if (dialog.open() == 0) {
            runTaskType(((ImportExportType) dialog.getSelectedType()).getTaskType());
        }
    }

    /**
     * The four close items follow the flag directly. Next and previous tab also need more than one
     * item in the active editor context.
     */
    private void setTabActionsEnabled(final Shell shell, final boolean any) {
        final MainMenuBuilder menu = getMenuFor(shell);
        if (menu == null) {
            return;
        }
        SwtHelper.setItemEnabled(menu.closeOtherTabsItem, any);
        SwtHelper.setItemEnabled(menu.closeTabsToRightItem, any);
        SwtHelper.setItemEnabled(menu.closeAllTabsItem, any);
        SwtHelper.setItemEnabled(menu.closeTabItem, any);
        // switching tabs needs more than one tab
        final boolean split = any && canSplitTabs();
        SwtHelper.setItemEnabled(menu.nextTabItem, split);
        SwtHelper.setItemEnabled(menu.previousTabItem, split);
    }

    private boolean canSplitTabs() {
        // The result is false when the shell has no dock manager or the active context is null or
        // disposed. In that case tab switching stays disabled.
        final DockManager manager = DockManager.findFor(shell);
        if (manager == null) {
            return false;
        }
        final EditorContext ec = manager.getActiveContext();
        if (SwtHelper.isWidgetNullOrDisposed(ec)) {
            return false;
        }
        return ec.getItemCount() > 1;
    }

    /**
     * This only enables items; nothing here disables them again. The main-shell toolbar therefore
     * ends up fully enabled after every state change that calls it.
     */
    public void enableAllItems() {
        SwtHelper.setItemEnabled(connectItem, true);
        SwtHelper.setItemEnabled(collectionItem, true);
        setOpenCollectionTabEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(intelliShellItem, true);
        setIntelliShellEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(sqlItem, true);
        setSqlEnabled(getMenus(), true);
        setTasksEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(aggregateItem, true);
        setAggregationEditorEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(mapReduceItem, true);
        setMapReduceEnabled(getMenus(), true);
        SwtHelper.setItemEnabled(exportItem, true);
        SwtHelper.setItemEnabled(importItem, true);
        SwtHelper.setItemEnabled(sqlMigrationItem, true);
        SwtHelper.setItemEnabled(usersItem, true);
        SwtHelper.setItemEnabled(rolesItem, true);
        SwtHelper.setItemEnabled(schemaItem, true);
        SwtHelper.setItemEnabled(compareItem, true);
    }

    MainMenuBuilder getMenus() {
        return menus;
    }

    /**
     * Show about dialog.
     *
     * @param shell The originating shell.
     */
    void showAboutDialog(final Shell shell) {
        new AboutDialog(shell, AppLicense.getAppMetadata().getDisplayName()).open();
    }

    public boolean isMainShell(final Shell shell) {
        return shell == this.shell;
    }

    public void applyFullAccess(final Shell shell) {
        // Full access and read-only build the same options except for one extra option here. That
        // option is the only difference between the two states.
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionOne().withOptionTwo().withOptionThree()
                .withOptionFive().withOptionSix().withOptionSeven().withOptionEight()
                .withOptionNine().withOptionEleven());
        // Toolbar items exist only on the main shell, so other shells get their menu updated but
        // not the toolbar.
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyReadOnly(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionOne().withOptionTwo().withOptionThree()
                .withOptionSix().withOptionSeven().withOptionEight()
                .withOptionNine().withOptionEleven());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyLimited(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionTen());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyCollectionState(final Shell shell, final boolean hasQueryWizard,
                                     final boolean hasExport) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // The query wizard and export flags each add one option to the base set. The reassignment
        // keeps whatever the builder returns.
        InfoBarOptions opts = new InfoBarOptions().withOptionThree().withOptionTen();
        if (hasQueryWizard) {
            opts = opts.withOptionNine();
        }
        if (hasExport) {
            opts = opts.withOptionEleven();
        }
        applyOptions(menu, opts);
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyViewState(final Shell shell, final boolean hasExport) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // Here the result of adding the export option is not reassigned, so the effect depends on
        // the builder changing its own instance.
        final InfoBarOptions opts = new InfoBarOptions().withOptionThree().withOptionTen()
                .withOptionSix().withOptionNine();
        if (hasExport) {
            opts.withOptionEleven();
        }
        applyOptions(menu, opts);
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyDatabaseState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionFour().withOptionTen().withOptionNine()
                .withOptionEleven());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyDocumentState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyConnectionState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyNavigationState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyEmptyState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyEditorState(final Shell shell, final boolean hasExecute) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // As in the view state, the execute option is added without reassigning the builder
        // result.
        final InfoBarOptions opts = new InfoBarOptions().withOptionFive().withOptionTen();
        if (hasExecute) {
            opts.withOptionEleven();
        }
        applyOptions(menu, opts);
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyFunctionState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionTwelve());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void refreshTabActions(final Shell shell) {
        setTabActionsEnabled(shell, true);
    }

    private void applyUsersState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applyRolesState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyQueryResultState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyTreeState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyServerState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyDefaultState(final Shell shell) {
        // An empty options object turns off every menu action that applyOptions controls; the tab
        // actions are then enabled again below.
        applyOptions(getMenuFor(shell), new InfoBarOptions());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    public void applyTaskState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applyWizardState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionNine());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applySettingsState(final Shell shell) {
        applyOptions(getMenuFor(shell), new InfoBarOptions().withOptionThree());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        setTabActionsEnabled(shell, true);
    }

    private void applyCloseState(final Shell shell) {
        final MainMenuBuilder menu = getMenuFor(shell);
        // Menu-driven option changes run even when the menu is null; each setter ignores a null
        // menu.
        applyOptions(menu, new InfoBarOptions());
        if (isMainShell(shell)) {
            enableAllItems();
        }
        // Without a menu for this shell there are no tab items to adjust, so the method stops
        // after the toolbar update.
        if (menu == null) {
            return;
        }
        // All tab actions are first turned off. Close other and close to the right come back only
        // with more than one tab, while close and close all are always enabled.
        setTabActionsEnabled(shell, false);
        final boolean split = canSplitTabs();
        SwtHelper.setItemEnabled(menu.closeOtherTabsItem, split);
        SwtHelper.setItemEnabled(menu.closeTabsToRightItem, split);
        SwtHelper.setItemEnabled(menu.closeAllTabsItem, true);
        SwtHelper.setItemEnabled(menu.closeTabItem, true);
    }

    /**
     * Panel of the active tab, or null while the navigator tree has the selection.
     */
    private NamespacePanel getActiveNamespacePanel(final DockManager manager) {
        // While the navigator tree is locked, its selection wins over any open tab, so no panel is
        // returned.
        return navigatorTree.isTreeLocked() ? null : findNamespacePanel(manager);
    }

    /**
     * Opens the aggregation editor for the namespace of the active panel, else for the tree selection.
     */
    void openAggregationForSelection(final EditorContext context) {
        final DockManager manager = context.getDockManager();
        if (manager != null && !manager.isDisposed()) {
            final NamespacePanel panel = getActiveNamespacePanel(manager);
            Connection2 connection = null;
            String database = null;
            String collection = null;
            if (panel != null) {
                connection = panel.getConnection();
                database = panel.getDatabaseName();
                collection = panel.getCollectionName();
            }
            // The editor opens on the panel's namespace only when connection, database and
            // collection are all present. Anything missing hands the work to the navigator tree.
            if (connection != null && !isNullOrEmpty(database) && !isNullOrEmpty(collection)) {
                openAggregationEditor(context, connection, database, collection);
            } else {
                navigatorTree.openAggregationEditor();
            }
        }
    }

    AggregationComposite openAggregationEditor(final EditorContext context, final Connection2 connection,
                                               final String database, final String collection) {
        final DockManager manager = context.getDockManager();
        if (manager != null && !manager.isDisposed()) {
            // Restricted connections need the user to confirm feature access first; a refusal
            // returns null and opens no tab.
            if (!connection.isUnrestricted()
                    && !confirmFeatureAccess(context.getDockManager().getShell(), connection, "Aggregation Editor")) {
                return null;
            }
            // The open is logged only after access is granted, so refused attempts are not
            // counted.
            ConnectionLogger.INSTANCE.logOpenedAggregationScreen();
            return createAggregationTab(context, database, collection, connection);
        }
        return null;
    }

    void createView(final Connection2 connection, final String database, final String collection) {
        if (tabFolder != null && !tabFolder.isDisposed()) {
            // View creation uses the same access check as the aggregation editor. A disposed or
            // missing tab folder opens nothing.
            if (!connection.isUnrestricted() && !confirmFeatureAccess(tabFolder.getShell(), connection, "Create View")) {
                return;
            }
            ConnectionLogger.INSTANCE.logOpenedCreateView();
            final EditorContext context = tabFolder.getActiveContext();
            // The new tab is added to the tab folder's active context and shown right away, with a
            // close button and a title built from the collection name.
            final AggregationComposite composite = AggregationComposite.createForNewView(context, 0, true, connection,
                    database, collection, true, this);
            final DockItem item = tabFolder.createItem(context);
            item.setShowClose(true);
            item.setText("View on: " + collection);
            item.setControl(composite);
            tabFolder.showItem(item);
        }
    }

    void editView(final ViewNode node) {
        editView(node.getConnection(), node.getDatabaseName(), node.getViewDefinition());
    }

    void editView(final Connection2 connection, final String database, final ViewDefinition view) {
        if (tabFolder != null && !tabFolder.isDisposed()) {
            // Editing an existing view checks access under the same "Create View" feature name as
            // creating one.
            if (!connection.isUnrestricted() && !confirmFeatureAccess(tabFolder.getShell(), connection, "Create View")) {
                return;
            }
            ConnectionLogger.INSTANCE.logOpenedEditView();
            final EditorContext context = tabFolder.getActiveContext();
            final AggregationComposite composite = AggregationComposite.createForView(context, 0, connection, database,
                    view, this);
            final DockItem item = tabFolder.createItem(context);
            item.setShowClose(true);
            item.setText("View: " + view.name);
            item.setControl(composite);
            tabFolder.showItem(item);
        }
    }

    /**
     * Finds the first open tab whose panel is of the given type.
     */
    private Pair findOpenTabOfType(final Class<?> type) {
        // Once the main shell is disposed, no lookups happen and the result is null.
        if (shell.isDisposed()) {
            return null;
        }
        // Every dock manager is searched, so a match can lie in another shell's window. The first
        // match in iteration order is returned.
        for (DockManager manager : (Collection<DockManager>) DockManager.getAll()) {
            if (manager != null && !manager.isDisposed()) {
                for (DockItem item : manager.getItems()) {
                    final ComposablePanel panel = item.getPanel();
                    if (type.isInstance(panel)) {
                        return new Pair<>(item, (ComposablePanel) type.cast(panel));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds an open collection tab of the given type showing the given namespace on the same server.
     */
    private Pair findOpenTab(final Class<?> type, final Connection2 connection, final String database,
                             final String collection) {
        if (shell.isDisposed()) {
            return null;
        }
        // Tabs are matched by the server's config UUID, so separate connection objects to the same
        // server count as one. A null UUID never matches anything.
        final UUID serverId = connection.getConfig().getUuid();
        if (serverId == null) {
            return null;
        }
        for (DockManager manager : (Collection<DockManager>) DockManager.getAll()) {
            if (manager != null && !manager.isDisposed()) {
                for (DockItem item : manager.getItems()) {
                    final ComposablePanel panel = item.getPanel();
                    if (type.isInstance(panel)) {
                        final BaseCollectionTab tab = (BaseCollectionTab) panel;
                        UUID tabServerId = null;
                        // A tab without a connection has a null server id and so never equals the
                        // non-null id checked above.
                        if (tab.getConnection() != null) {
                            tabServerId = tab.getConnection().getConfig().getUuid();
                        }
                        // Database and collection are compared with null-safe equality, so two
                        // null names count as equal.
                        if (Objects.equals(tabServerId, serverId) && Objects.equals(database, tab.getDatabaseName())
                                && Objects.equals(collection, tab.getCollectionName())) {
                            return new Pair<>(item, tab);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the view or collection of the active panel, else lets the navigator tree open its selection.
     */
    void openCollectionView() {
        final NamespacePanel panel = getActiveNamespacePanel(tabFolder);
        Connection2 connection = null;
        String database = null;
        String collection = null;
        if (panel != null) {
            connection = panel.getConnection();
            database = panel.getDatabaseName();
            collection = panel.getCollectionName();
        }
        if (connection != null && !isNullOrEmpty(database) && !isNullOrEmpty(collection)) {
            // A namespace that is defined as a view on this connection opens as a view tab; any
            // other namespace opens as a collection tab.
            final ViewDefinition view = connection.findView(database, collection);
            if (view != null) {
                openViewTab(connection, database, view);
            } else {
                openCollectionTab(connection, database, collection);
            }
            return;
        }
        navigatorTree.openSelectedCollection();
    }

    CollectionTab openCollectionTab(final Connection2 connection, final String database, final String collection) {
        ConnectionLogger.INSTANCE.logOpenedCollectionView();
        // Unless the always-open-new-tab setting is on, an existing tab for the same server and
        // namespace is selected and its shell activated, instead of opening a duplicate.
        if (!AppProperties.getInstance().alwaysOpenNewTab()) {
            final Pair pair = findOpenTab(CollectionTab.class, connection, database, collection);
            if (pair != null) {
                ((DockItem) pair.getFirst()).getTabFolder().setSelection((CTabItem) pair.getFirst());
                SwtHelper.activateShell(((CollectionTab) pair.getSecond()).getShell());
                return (CollectionTab) pair.getSecond();
            }
        }
        final CollectionTab tab = createCollectionTab(database, collection, connection);
        // A new tab loads its first page from offset 0, using the default page size from the
        // application properties.
        tab.loadPage(AppProperties.getInstance().getDefaultPageSize(), 0, false);
        return tab;
    }

    ViewTab openViewTab(final Connection2 connection, final String database, final ViewDefinition view) {
        return createViewTab(tabFolder, connection, database, view);
    }
}
