package t3.eldanex.actions;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisRoot;
import t3.analysis.model.AnalysisModel;
import app.analysis.ui.AnalysisController;
import app.analysis.ui.AnalysisTab;
import t3.binaries.DumpTool;
import t3.compare2.ComparisonTab;
import t3.compare2.EditorFactoryBase;
import t3.eldanex.actions.aggregation.AggregationTab;
import t3.eldanex.actions.explain.ExplainTab;
import t3.eldanex.sqlmigration.MigrationFromSqlTab;
import t3.eldanex.actions.gridfs.GridFsTab;
import t3.eldanex.actions.history.HistoryTab;
import t3.eldanex.mapreduce.MapReduceTab;
import t3.eldanex.fieldtree.DataMaskingTab;
import t3.eldanex.license.notice.Notifier;
import t3.eldanex.actions.profiler.ProfilerTab;
import t3.eldanex.actions.querybuilder.ui.QueryBuilderTab;
import t3.eldanex.reschema.CollectionSource;
import t3.eldanex.reschema.ReschemaEditor;
import t3.eldanex.fieldedit.ScanWizard;
import t3.eldanex.roles.RolesTab;
import t3.eldanex.actions.roles.UsersTab;
import t3.eldanex.actions.server.ServerInfoTab;
import t3.eldanex.actions.server.ServerSessionTab;
import t3.eldanex.actions.shell.ShellTab;
import t3.eldanex.actions.sql.SqlQueryTab;
import t3.eldanex.editors.MigrationToSqlTab;
import t3.eldanex.quickstart.AbstractWelcomeTab;
import eldanex.mongodb.app.AppController;
import t3.veltavio.client.SqlClient;
import t3.veltavio.config.SqlConnection;
import app.task.BSONFolderImportTask;
import app.task.SourceObject;
import t3.f.scheduling.TasksTab;
import t3.utils.AppLicense;
import t3.utils.DocumentConverter;
import t3.utils.Feature;
import t3.utils.FutureUtils;
import t3.utils.telemetry.ConnectionLogger;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ViewDefinition;
import t3.utils.widgets.SwtHelper;
import t3.utils.docking.core.BaseTab;
import t3.utils.docking.core.ComposablePanel;
import t3.utils.docking.core.DockItem;
import t3.utils.docking.core.DockManager;
import t3.utils.docking.core.DocumentManager;
import t3.utils.docking.core.EditorContext;
import t3.utils.export.collectionimport.BsonArchiveImportTab;
import t3.utils.export.collectionimport.CollectionImportTab;
import t3.utils.export.collectionimport.CsvImportTab;
import t3.utils.export.imports.FolderImportTab;
import t3.utils.export.imports.JsonImportTab;
import t3.utils.export.imports.sql.SqlImportTab;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.tab.ExportTab;
import t3.utils.export.tab.ExportTargetFactory;
import t3.utils.export.wizard.pages.WizardDialog;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.bookmarks.QueryEditor;
import t3.utils.settings.AppSettings;
import t3.utils.state.ArchiveImportPage;
import t3.utils.mongo.DumpLocator;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsNode;
import t3.utils.tree.SchemaNode;

/**
 * Opens and looks up the editor tabs of the main window and ties them to the
 * connection tree.
 */
public final class AppWindow implements ArchiveImportPage {

    /**
     * Parent shell for the license checks in the feature-gated openers; dialogs and layout use
     * getShell() instead.
     */
    final Shell shell;

    AppController controller;

    private AnalysisController reportHost;

    private Notifier connectionsView;

    /**
     * Host of every editor tab opened here; the resolve methods and the open methods that take no
     * DockManager all use it.
     */
    DocumentManager tabFolder;

    /**
     * Left-hand connection tree; openFromSelection and openSchemaExplorer read its selection when
     * resolveServerConnection finds no tab.
     */
    private OpenConnectionsTreeView navigatorTree = null;

    
    /**
     * Opens compare and sync for the selected tab or, failing that, the first selected tree node;
     * with nothing usable selected it is still opened, with a null connection.
     */
    void openFromSelection() {
        Connection2 conn = null;
        String db = null;
        String coll = null;

        // A tab that resolveServerConnection returns takes priority over the tree selection, even
        // when its database or collection is null.
        BaseTab selectedTab = this.resolveServerConnection(tabFolder);
        if (selectedTab != null) {
            conn = selectedTab.getConnection();
            db = selectedTab.getDatabaseName();
            coll = selectedTab.getCollectionName();
        } else {
            TreeItem[] selection = this.navigatorTree.getSelection();
            // take the connection, database and collection from the selected
            // tree node, as far as it has them
            if (selection == null || selection.length == 0) {
                conn = null;
            } else {
                Object selectionBit = selection[0].getData();
                if (selectionBit instanceof ConnectionNode) {
                    conn = ((ConnectionNode) selectionBit).getConnection();
                } else if (selectionBit instanceof CollectionNode) {
                    conn = ((CollectionNode) selectionBit).getConnection();
                    // For a CollectionNode, db gets the node's own name and coll stays null.
                    db = ((CollectionNode) selectionBit).getName();
                } else if (selectionBit instanceof GridFsNode) {
                    conn = ((GridFsNode) selectionBit).getConnection();
                    db = ((GridFsNode) selectionBit).getDatabaseName();
                    coll = ((GridFsNode) selectionBit).getName();
                }
            }
        }
        this.openCompareAndSync(conn, db, coll);
    }

    /**
     * A name counts as bad when it is blank or holds '<' or '>', so such a tab is not used as the
     * analysis source.
     */
    private boolean isBadName(String bt) {
        return (StringUtils.isBlank(bt) || bt.contains("<") || bt.contains(">"));
    }

    /**
     * Opens a schema analysis for the active tab's collection, or else for the collection or view
     * selected in the tree; without a licensed feature it does nothing.
     */
    void openSchemaExplorer() {
        if (!AppLicense.isFeatureAvailable(this.shell, Feature.SCHEMA_EXPLORER)) {
            return;
        }
        AnalysisRoot ar = null;
        BaseTab selectedTab = this.resolveServerConnection(tabFolder);
        // The tab is used only when it has a good collection name and a connection; otherwise the
        // tree selection decides.
        if (selectedTab != null && !this.isBadName(selectedTab.getCollectionName()) && selectedTab.getConnection() != null) {
            ar = AnalysisRoot.create(selectedTab.getConnection(), true, selectedTab.getDatabaseName(), selectedTab.getCollectionName());
            // A query editor passes its current filter and projection, so the analysis covers the
            // same documents the tab shows.
            if (selectedTab instanceof QueryEditor) {
                ar.setFilter(((QueryEditor) selectedTab).getFilter());
                ar.setProjection(((QueryEditor) selectedTab).getProjection());
            }
        } else {
            TreeItem[] selection = this.navigatorTree.getSelection();
            if (selection == null || selection.length == 0) {
                MessageDialogs.showInfo(
                        this.navigatorTree.getTree().getShell(),
                        "Schema Explorer",
                        "Please select a collection or view in the connection tree in the left-hand pane.");
                this.navigatorTree.getTree().setFocus();
                return;
            }
            Object data = selection[0].getData();
            if (data instanceof CollectionItemNode) {
                CollectionItemNode node = (CollectionItemNode) data;
                // SchemaNode is tested first because it is also a CollectionItemNode and needs
                // createForSchema, not create.
                if (node instanceof SchemaNode) {
                    ar = AnalysisRoot.createForSchema(node.getConnection(), true, node.getDatabaseName(), node.getName());
                } else {
                    ar = AnalysisRoot.create(node.getConnection(), true, node.getDatabaseName(), node.getName());
                }
            } else {
                // Any selected node that is not a CollectionItemNode gets the same hint as an
                // empty selection, and focus goes back to the tree.
                MessageDialogs.showInfo(
                        this.navigatorTree.getTree().getShell(),
                        "Schema Explorer",
                        "Please select a collection or view in the connection tree in the left-hand pane.");
                this.navigatorTree.getTree().setFocus();
                return;
            }
        }
        // ar is never null here: every branch that leaves it unset has returned already.
        DockItem schemaEditor = this.openTab("Schema: " + ar.getName(), ar);
        schemaEditor.setFocus();
    }

    /**
     * Opens the collection or view a finished analysis report is based on, after loading that
     * database's collection or view list.
     */
    private void openAnalysisModel(AnalysisModel model, String tabname) {
        AnalysisRoot ar = model.getModel();
        Connection2 connection = ar.getConnectionSupplier().get();
        // a non-null result opens the tab right away, otherwise the callback
        // opens it later on the UI thread
        if (ar.isView()) {
            // Each outcome runs openAnalysisModelInTab once: now if the list call returns
            // non-null, or later from its callback through asyncExec, which puts the SWT work on
            // the UI thread.
            if (connection.getViewsAsync(ar.getDatabaseName(), (Consumer<Throwable>) t -> {
                Display.getDefault().asyncExec(() -> this.openAnalysisModelInTab(model, tabname));
            }) != null) {
                this.openAnalysisModelInTab(model, tabname);
            }
        } else {
            if (connection.getCollectionsAsync(ar.getDatabaseName(), true, (Consumer<Throwable>) t -> {
                Display.getDefault().asyncExec(() -> this.openAnalysisModelInTab(model, tabname));
            }) != null) {
                this.openAnalysisModelInTab(model, tabname);
            }
        }
    }

    /**
     * Opens the report's source as a documents tab, or shows an error and opens nothing if it has
     * been dropped since the report was made.
     */
    private void openAnalysisModelInTab(AnalysisModel model, String tabname) {
        AnalysisRoot ar = model.getModel();
        Connection2 connection = ar.getConnectionSupplier().get();
        if (ar.isView()) {
            // Views are matched on their exact name within the report's database; the first match
            // is used.
            ViewDefinition vd = connection.getViews(ar.getDatabaseName()).stream()
                    .filter(v -> Objects.equals(v.name, ar.getName()))
                    .findFirst()
                    .orElse(null);
            if (vd == null) {
                MessageDialogs.showError(
                        this.getShell(),
                        "View could not be found.",
                        "The view '" + ar.getDatabaseName() + "." + ar.getName() + "' on which this report is based, does no longer exist.");
                return;
            }
            // The database and collection come from the model, while the connection and view list
            // come from its AnalysisRoot.
            ViewTab tab = openViewTab(tabFolder, model.getDatabaseName(), vd, ar.getConnectionSupplier().get());
            tab.setDatabase(model.getDatabaseName());
            tab.setCollection(model.getName());
            tab.setTitle(tabname);
            // With no filter the tab gets "{}", which matches every document; ViewTab takes any
            // filter via toString.
            if (model.getFilter() != null) {
                tab.setQuery(model.getFilter().toString());
            } else {
                tab.setQuery("{}");
            }
            // Paging restarts at 0 with the page size from the application settings.
            tab.setPageSize(AppSettings.getInstance().getInitNumDocsInDocsView(), 0);
        } else {
            List<String> collections = connection.getCollections(ar.getDatabaseName(), true);
            if (!collections.stream().filter(coll -> Objects.equals(coll, ar.getName())).findFirst().isPresent()) {
                MessageDialogs.showError(
                        this.getShell(),
                        "Collection could not be found.",
                        "The collection '" + ar.getDatabaseName() + "." + ar.getName() + "' on which this report is based, does no longer exist.");
                return;
            }

            CollectionTab tab = openCollectionTab(model.getDatabaseName(), model.getName(), ar.getConnectionSupplier().get());
            tab.setDatabase(model.getDatabaseName());
            tab.setCollection(model.getName());
            tab.setTitle(tabname);
            // A BSON Document is turned into JSON by DocumentConverter; any other filter type
            // falls back to toString.
            if (model.getFilter() instanceof Document) {
                tab.setQuery(DocumentConverter.toJson((Document) model.getFilter()));
            } else if (model.getFilter() != null) {
                tab.setQuery(model.getFilter().toString());
            } else {
                tab.setQuery("{}");
            }
            tab.setPageSize(AppSettings.getInstance().getInitNumDocsInDocsView(), 0);
        }
    }

    /**
     * Each resolve method returns whatever tab DockManager.findTab gives for that type in the
     * given tab host.
     */
    ComparisonTab resolveComparisonTab(DockManager tabs) {
        return tabs.findTab(ComparisonTab.class);
    }

    EditorFactoryBase resolveEditorFactory(DockManager tabs) {
        return tabs.findTab(EditorFactoryBase.class);
    }

    ShellTab resolveShellTab(DockManager tabs) {
        return tabs.findTab(ShellTab.class);
    }

    AggregationTab resolveAggregationTab(DockManager tabs) {
        return tabs.findTab(AggregationTab.class);
    }

    BaseCollectionTab resolveBaseCollectionTab(DockManager tabs) {
        return tabs.findTab(BaseCollectionTab.class);
    }

    ViewTab resolveViewTab(DockManager tabs) {
        return tabs.findTab(ViewTab.class);
    }

    ExplainTab resolveExplainTab(DockManager tabs) {
        return tabs.findTab(ExplainTab.class);
    }

    MapReduceTab resolveMapReduceTab(DockManager tabs) {
        return tabs.findTab(MapReduceTab.class);
    }

    ServerInfoTab resolveServerInfoTab(DockManager tabs) {
        return tabs.findTab(ServerInfoTab.class);
    }

    QueryBuilderTab resolveQueryBuilderTab(DockManager tabs) {
        return tabs.findTab(QueryBuilderTab.class);
    }

    JsonImportTab resolveJsonImportTab(DockManager tabs) {
        return tabs.findTab(JsonImportTab.class);
    }

    HistoryTab resolveHistoryTab(DockManager tabs) {
        return tabs.findTab(HistoryTab.class);
    }

    ProfilerTab resolveProfilerTab(DockManager tabs) {
        return tabs.findTab(ProfilerTab.class);
    }

    GridFsTab resolveGridFsTab(DockManager tabs) {
        return tabs.findTab(GridFsTab.class);
    }

    UsersTab resolveUsersTab(DockManager tabs) {
        return tabs.findTab(UsersTab.class);
    }

    RolesTab resolveRolesTab(DockManager tabs) {
        return tabs.findTab(RolesTab.class);
    }

    AnalysisTab resolveAnalysisTab(DockManager tabs) {
        return tabs.findTab(AnalysisTab.class);
    }

    SqlQueryTab resolveSqlQueryTab(DockManager tabs) {
        return tabs.findTab(SqlQueryTab.class);
    }

    TasksTab resolveTasksTab(DockManager tabs) {
        return tabs.findTab(TasksTab.class);
    }

    ReschemaEditor resolveReschemaEditor(DockManager tabs) {
        return tabs.findTab(ReschemaEditor.class);
    }

    Server3tTab resolveServer3tTab(DockManager tabs) {
        return tabs.findTab(Server3tTab.class);
    }

    DataMaskingTab resolveDataMaskingTab(DockManager tabs) {
        return tabs.findTab(DataMaskingTab.class);
    }

    /**
     * BaseTab is the widest type looked up here, so any tab that findTab matches can come back.
     */
    BaseTab resolveBaseTab(DockManager tabs) {
        return tabs.findTab(BaseTab.class);
    }

    AbstractWelcomeTab resolveWelcomeTab(DockManager tabs) {
        return tabs.findTab(AbstractWelcomeTab.class);
    }

    public OpenConnectionsTreeView getTreeView() {
        return this.navigatorTree;
    }

    /**
     * Binds the analysis controller so that opening a report's results goes through
     * openAnalysisModel; it replaces any earlier results callback.
     */
    public void bindReportHost(AnalysisController analysisController) {
        this.reportHost = analysisController;
        this.reportHost.setResultsCallback((tuMap, coll) -> {
            this.openAnalysisModel(tuMap, coll);
        });
    }

    public AnalysisController getReportHost() {
        return this.reportHost;
    }

    public void setController(AppController controller) {
        this.controller = controller;
    }

    /**
     * Needs the tree view to exist; navigatorTree starts as null.
     */
    public void setTreeInput(List connections) {
        this.navigatorTree.getTreeViewer().setInput(connections);
    }

    public void setTreeVisible(boolean b) {
        this.navigatorTree.refreshView(b);
    }

    /**
     * Opens a CSV import tab for the given connection, database and collection, with no title set
     * and null for the fourth argument.
     */
    private void openSchemaEditor(Connection2 selectedConnection, String db, String coll) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        // Passing false to createItem is done the same way in the other import, reschema,
        // migration and session openers.
        DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
        dockItem.setShowClose(true);
        dockItem.setControl(CsvImportTab.create(ctx, dockItem, null, selectedConnection, db, coll));
        this.tabFolder.addItem(dockItem);
        this.layoutShell(this.getShell());
    }

    private void openCollectionImport(Connection2 conn, String db, String coll) {

        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
        dockItem.setShowClose(true);

        CollectionImportTab editor = CollectionImportTab.forConnection(ctx, dockItem, conn, db, coll);

        dockItem.setText("Collection Import");
        dockItem.setControl(editor);

        this.tabFolder.addItem(dockItem);
        this.layoutShell(this.getShell());
    }

    public BsonArchiveImportTab openArchiveImport(SourceObject unit) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
        dockItem.setShowClose(true);
        BsonArchiveImportTab editor = BsonArchiveImportTab.create(ctx, dockItem, unit.getSourceFolder(), unit.getName(), unit.getImportUnits(),
                unit.getDatabaseName(), unit.getConnectionUUID());
        dockItem.setControl(editor);
        this.tabFolder.addItem(dockItem);
        this.layoutShell(this.getShell());
        return editor;
    }

    FolderImportTab openFolderImport(BSONFolderImportTask unit) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
        dockItem.setShowClose(true);
        FolderImportTab editor = FolderImportTab.create(ctx, dockItem, unit.getImportUnits(), unit.getName(), unit.getSourceFolder(), unit.getConnectionUUID());
        dockItem.setControl(editor);
        this.tabFolder.addItem(dockItem);
        this.layoutShell(this.getShell());
        return editor;

    }

    /**
     * For a mongodump export, opening stops without a tab if any source's dump tool cannot be
     * found.
     */
    public void openExport(List<ExportSource> selectedSources, ExportTargetFactory targetFactory) {
        if (ExportType.MONGODUMP.equals(targetFactory.getFormat()) && hasMissingConnection(selectedSources)) {
            return;
        }
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem exportItem = ctx.getDockManager().createItem(ctx);
        exportItem.setShowClose(true);
        ExportTab exportTab = ExportTab.create(ctx, exportItem);
        exportTab.addUnits(selectedSources, targetFactory);
        exportItem.setText("Export");
        exportItem.setControl(exportTab);
        this.tabFolder.addItem(exportItem);
        this.layoutShell(this.getShell());
    }

    /**
     * Checks every source in turn and stops at the first that has no dump tool; an empty list
     * counts as not missing.
     */
    private boolean hasMissingConnection(List<ExportSource> selectedSources) {
        boolean missing = false;
        for (ExportSource selectedSource : selectedSources) {
            // Every source must be a SerializableExportSource, or the cast throws
            // ClassCastException.
            SerializableExportSource ses = (SerializableExportSource) selectedSource;
            // lazyResolve may prompt the user through the shell; get() waits for its result, so
            // the UI is held until it ends.
            DumpTool dumpTool = (DumpTool) new DumpLocator(AppSettings.getInstance()).lazyResolve(
                    this.getShell(),
                    ses.getConnection()
            ).get();
            if (dumpTool == null) {
                missing = true;
                break;
            }
        }
        return missing;
    }

    public void openJsonImport(Connection2 conn, String db, String coll) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
        dockItem.setShowClose(true);
        JsonImportTab editor = JsonImportTab.create(ctx, dockItem, conn, db, coll);
        dockItem.setText("JSON Import");
        dockItem.setControl(editor);
        this.tabFolder.addItem(dockItem);
        this.layoutShell(this.getShell());
    }

    /**
     * Returns false and opens nothing if the SQL import feature is not available; telemetry is
     * logged only when the tab opens.
     */
    private boolean openSqlImport(Connection2 c, String db, String coll) {
        if (AppLicense.isFeatureAvailable(this.shell, Feature.SQL_IMPORT)) {

            ConnectionLogger.INSTANCE.logOpenedSqlImportTab();

            EditorContext ctx = this.tabFolder.getEditorContext();
            DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
            dockItem.setShowClose(true);
            SqlImportTab editor = SqlImportTab.create(ctx, dockItem, c, db, coll);
            dockItem.setControl(editor);
            this.tabFolder.addItem(dockItem);
            this.layoutShell(this.getShell());
            return true;
        }
        return false;
    }

    /**
     * Opens a reschema tab; with a connection, database and collection all given, it then offers a
     * scan wizard for the first unit.
     */
    private boolean openReschema(final Connection2 c, final String db, final String coll) {
        if (AppLicense.isFeatureAvailable(this.shell, Feature.RESCHEMA)) {
            EditorContext ctx = this.tabFolder.getEditorContext();
            DockItem dockItem = ctx.getDockManager().createItem(ctx, false);
            dockItem.setShowClose(true);
            dockItem.setText("Reschema");
            final ReschemaEditor editor = ReschemaEditor.create(ctx, dockItem);
            dockItem.setControl(editor);
            this.tabFolder.addItem(dockItem);

            if (c != null && !Strings.isNullOrEmpty(db) && !Strings.isNullOrEmpty(coll)) {
                ScanWizard newScanWizard = new ScanWizard("Add new reschema unit");
                WizardDialog dialog = new WizardDialog(this.getShell(), newScanWizard);
                // A return value of 0 from open() is taken as the wizard being finished; any other
                // value adds no unit.
                if (dialog.open() == 0) {
                    // The unit refers to the connection by its id, not by the live Connection2
                    // object.
                    editor.addUnit(newScanWizard.getScanSettings(), new CollectionSource(c.getConnectionInfo().getId(), db, coll));
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Unlike most openers, this tab is made by the tab host itself and the shell is not laid out
     * again afterward.
     */
    private boolean openSqlMigrationFrom(UUID connectionUUID, String sourceName) {
        if (AppLicense.isFeatureAvailable(this.shell, Feature.SQL_MIGRATION)) {
            ConnectionLogger.INSTANCE.logOpenedMigrationFromSqlTab();
            EditorContext ctx = this.tabFolder.getEditorContext();
            DockItem dockItem = this.tabFolder.createItem(ctx, false);
            dockItem.setShowClose(true);
            dockItem.setText("Migration From SQL");
            MigrationFromSqlTab editor = MigrationFromSqlTab.create(ctx, dockItem, connectionUUID, sourceName);
            dockItem.setControl(editor);
            this.tabFolder.addItem(dockItem);
            return true;
        }
        return false;
    }

    private boolean openSqlMigrationTo(Connection2 c, List<SerializableExportSource> migrateTo) {

        if (AppLicense.isFeatureAvailable(this.shell, Feature.SQL_MIGRATION)) {
            ConnectionLogger.INSTANCE.logOpenedMigrationToSqlTab();
            EditorContext ctx = this.tabFolder.getEditorContext();
            DockItem dockItem = this.tabFolder.createItem(ctx, false);
            dockItem.setShowClose(true);
            dockItem.setText("Migration To SQL");
            MigrationToSqlTab editor = MigrationToSqlTab.createFromConnections(ctx, dockItem, c, migrateTo);
            dockItem.setControl(editor);
            this.tabFolder.addItem(dockItem);
            // The reload runs later on the UI thread, and only if the editor still exists then, so
            // adding the tab is not delayed by it.
            SwtHelper.asyncExecIfAlive(editor, editor::reload);
            return true;
        }
        return false;
    }

    /**
     * Connects to a SQL server and returns a future that gives a non-null client or fails; null
     * means no connect attempt was started.
     */
    @SuppressWarnings("rawtypes")
    ListenableFuture connectSql(final SqlConnection connection) {
        ConnectionManager2 mgr = ConnectionManager2.getInstance();
        ConnectionContext connectionContext = new ConnectionContext(this.getShell());
        // Cancelling from the connection dialog shuts down the whole ConnectionManager2.
        connectionContext.setCancelCallback(mgr::shutdown);

        ListenableFuture connectWithUpdate = mgr.connectWithUpdate(connection, ConnectionAction.CONNECT, connectionContext);
        if (connectWithUpdate == null) {
            return null;
        }
        SettableFuture settable = SettableFuture.create();
        FutureUtils.addCallbacks(connectWithUpdate, (Consumer<SqlClient>) con -> {
            if (con != null) {
                settable.set(con);
            } else {
                // A successful connect with no client is turned into a failure, so callers never
                // get a null client.
                settable.setException(new NullPointerException("Connection is null"));
            }
        }, (Consumer<Throwable>) t -> {
            settable.setException(t);
        });
        return settable;
    }

    /**
     * Every failure ends in error; for a null or unknown UUID it is called at once with null, not
     * an exception.
     */
    public void openSqlConnection(UUID connectionUUID, Consumer<SqlClient> success, Consumer<Throwable> error) {
        if (connectionUUID == null) {
            Logger.warn("Tried to open SQL Connection with null UUID.");
            error.accept(null);
        } else {
            // The cast throws if the UUID belongs to a connection that is not a SqlConnection.
            SqlConnection connection = (SqlConnection) ConnectionManager2.getInstance().findConnection(connectionUUID);
            if (connection == null) {
                Logger.warn("Tried to open SQL connection with an unknown UUID.");
                error.accept(null);
            } else {
                // connectSql may return null when no connect is started, and that null goes
                // straight to FutureUtils.addCallbacks.
                ListenableFuture connectFuture = connectSql(connection);
                FutureUtils.addCallbacks(connectFuture, success, error);
            }
        }
    }

    /**
     * Adds a documents tab for db.coll; the caller sets its query, title and paging.
     */
    public CollectionTab openCollectionTab(String db, String coll, Connection2 c) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = this.tabFolder.createItem(ctx);
        dockItem.setShowClose(true);
        CollectionTab editor = CollectionTab.create(ctx, this, c, dockItem, db, coll);
        this.tabFolder.addItem(dockItem);
        return editor;
    }

    /**
     * Unlike openCollectionTab, the caller chooses which tab host gets the view tab.
     */
    public ViewTab openViewTab(DockManager tabs, String db, ViewDefinition view, Connection2 c) {
        EditorContext ctx = tabs.getEditorContext();
        DockItem dockItem = tabs.createItem(ctx);
        dockItem.setShowClose(true);
        ViewTab editor = ViewTab.create(ctx, this, c, dockItem, db, view);
        tabs.addItem(dockItem);
        return editor;
    }

    public Notifier getSessionState() {
        return this.connectionsView;
    }

    /**
     * Unlike the other openers here, the editor is made before close and title are set, and
     * control is not set here.
     */
    private ServerSessionTab openSessionTab(String title, Connection2 c, String db, String coll, String chosenSession) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = this.tabFolder.createItem(ctx, false);
        ServerSessionTab statusTab = ServerSessionTab.create(ctx, this, c, db, coll, chosenSession, dockItem);
        dockItem.setShowClose(true);
        dockItem.setText(title);
        this.tabFolder.addItem(dockItem);
        return statusTab;
    }

    /**
     * Adds a ready-made panel as a new closable tab in the main tab host and returns the dock item
     * so the caller can focus it.
     */
    private DockItem openTab(String tabTitle, ComposablePanel tab) {
        EditorContext ctx = this.tabFolder.getEditorContext();
        DockItem dockItem = this.tabFolder.createItem(ctx);
        dockItem.setShowClose(true);
        dockItem.setText(tabTitle);
        dockItem.setControl(tab);
        this.tabFolder.addItem(dockItem);
        return dockItem;
    }
}
