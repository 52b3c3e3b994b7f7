package t3.eldanex.actions;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisRoot;
import app.analysis.ui.AnalysisController;
import app.analysis.ui.AnalysisTab;
import t3.common.license.LicenseNotifier;
import t3.common.lic.account.LicenseManager;
import t3.compare2.ComparisonExecutor;
import t3.compare2.ComparisonTab;
import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.shell.IntelliShellComposite;
import t3.eldanex.mapreduce.MapReduceTab;
import t3.eldanex.license.notice.Notifier;
import t3.eldanex.actions2.SqlTabPanel;
import eldanex.mongodb.app.AppController;
import app.task.ConnectionBoundTask;
import t3.f.scheduling.TasksTab;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.NestedMap;
import t3.utils.Platform;
import t3.utils.TreeItemFinder;
import t3.utils.codegen.shell.ScriptGenerator;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionContext;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.model.ServerDescription2;
import t3.utils.executable.Executable;
import t3.utils.executable.ExecutableException;
import t3.utils.executable.ExecutableSource;
import t3.utils.export.ExportSpec;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.utils.progress.monitor.ExportProgress;
import t3.utils.progress.monitor.ExportProgressMonitor;
import t3.utils.query.model.CollectionCursor;
import t3.utils.ssh.SshTunnelException;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.swtutil.SashPanel;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabHost;
import t3.utils.swtutil.dock.BaseTab;
import t3.utils.swtutil.dock.DockItem;
import t3.utils.swtutil.dock.DockManager;
import t3.utils.swtutil.dock.DocumentManager;
import t3.utils.swtutil.dock.EditorContext;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ServerMemberNode;

public final class AppWindow implements ArchiveImportPage {

    static final String STORE_OPEN_CONNECTIONS_TREE_WEIGHTS = "window.openConnectionsTree.weights";
    static final String STORE_OPEN_CONNECTIONS_TREE_EXPANDED_WEIGHTS = "window.openConnectionsTree.expandedWeights";
    static final String STORE_OPEN_CONNECTIONS_TREE_DEPLOYMENTS_WEIGHTS = "window.openConnectionsTree.treeViewWeights";
    static final String STORE_OPEN_CONNECTIONS_TREE_COLLAPSED = "window.openConnectionsTree.collapsed";
    static final String STORE_TOOLBAR_VISIBLE = "window.toolBar.visible";
    static final String STORE_TASKBAR_MINIMIZED = "window.taskBar.minimized";

    final Shell shell;
    AppController controller;

    private AnalysisController reportHost;

    protected ToolBar toolBar;
    private Notifier connectionsView;
    DocumentManager tabFolder;

    private OpenConnectionsTreeView navigatorTree = null;

    private Timer notificationTimer;

    private Composite collapsedBar;

    private SashPanel connectionsSash;
    private SashPanel treeSash;
    private int[] expandedWeights;

    private boolean collapsed;

    public void openIntelliShell(
            DockManager dockManager,
            Connection2 connection,
            String database,
            String collection,
            Supplier script,
            TabHost tabHost,
            Consumer onSuccess,
            Consumer onFailure
    ) {
        if (connection == null || connection.getConnectionInfo() == null) return;

        Logger.debug("Opening IntelliShell on " + connection.getConnectionInfo().toDetailedString() + "...");

        final MongoConnectionInfo info = connection.getConnectionInfo();

        Consumer<Exception> failureCallback = ex -> {
            onFailure.accept(ex);

            String text = "Unable to open shell";
            String detailedMessage = null;
            try {
                // Rethrowing lets the catch clauses below sort the failure by type. A null
                // exception means there is nothing to report, so the callback returns after
                // passing it on to onFailure.
                if (ex != null) throw ex;
                return;
            } catch (SshTunnelException ex2) {
                detailedMessage = "Unable to open SSH session.\n\n" + ex2.getMessage() + "\n\nPlease select review your connection settings.";
                Logger.error(ex2);
            } catch (Exception ex2) {

                // A failure caused by an IllegalArgumentException whose message is exactly "X509"
                // gets only an information dialog with the outer message. It returns early, so the
                // settings prompt further down is never shown for it.
                if (ex2.getCause() instanceof IllegalArgumentException && "X509".equals(ex2.getCause().getMessage())) {
                    shell.getDisplay()
                            .syncExec(() -> {
                                String content = ex2.getMessage();
                                MessageDialog.openInformation(dockManager.getShell(), "IntelliShell", content);
                            });

                    Logger.error(ex2);
                    return;

                } else {
                    detailedMessage = "The 'mongo' shell executable, cannot be run due to the following reason:\n\n" + ex2.getMessage();
                    Logger.error(ex2);
                }
            }

            // Both non-returning catch branches set detailedMessage, so the else branch is reached
            // only when neither of them ran.
            if (detailedMessage != null) {
                // With default tool paths the fix lies in the application preferences, so the user
                // is offered a way into them. Otherwise the shell path comes from the connection's
                // own settings, so the user is pointed there instead.
                if (info.isUseDefaultToolPaths()) {
                    String fText = text;
                    String fDetailedMessage = detailedMessage + "\n\nPlease select 'Configure' below if you wish to update the settings.";
                    // This callback may run off the UI thread, so the dialog is shown through
                    // syncExec. A result of 0 means the user picked "Configure", the first button.
                    shell.getDisplay().syncExec(() -> {
                        int res = MessageDialogs.askChoice(dockManager.getShell(), fText, fDetailedMessage, MessageDialog.QUESTION, new String[]{"Configure", "Cancel"}, 0);
                        if (res == 0) {
                            PreferencesDialog.open(dockManager.getShell(), MongoToolKind.INTELLISHELL);
                        }
                    });
                } else {
                    detailedMessage += "Please update the settings in the 'Connection Settings' dialog,\n" +
                            "which is accessible from the 'Connection Manager'";
                    MessageDialogs.showWarning(shell, text, detailedMessage);
                }

            } else {
                Logger.error("Something went wrong but NO error message was set. Report to developers");
            }
        };

        Executable shell = info.getMongoShell();
        // Only the bundled shell is checked here. A user-configured executable is assumed to
        // support every authentication mode.
        if (shell != null && shell.getSource().equals(ExecutableSource.BUNDLED)) {
            switch (connection.getConnectionInfo().getAuthenticationMode()) {
                case KERBEROS:
                case LDAP:
                    LinkMessageDialog linkMessageDialog = new LinkMessageDialog(AppWindow.this,
                            dockManager.getShell(), "Unsupported Authentication Method", null,
                            "KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
                                    "You can download the Enterprise 'mongo' shell from", MessageDialog.INFORMATION,
                            new String[]{"OK"}, 0, "https://www.mongodb.com/download-center?jmp=nav#enterprise");
                    linkMessageDialog.open();
                    failureCallback.accept(new Exception("KERBEROS and LDAP authentication methods are not supported by the bundled 'mongo' shell executable.\n\n" +
                            "Please configure " + AppLicense.getName() + " to use the Enterprise 'mongo' shell."));
                    break;
            }
        }

        ConnectionLogger.INSTANCE.logOpenedIntelliShell();
        openIntelliShellInTab(dockManager.getEditorContext(), connection, database, collection, script, tabHost, onSuccess, failureCallback);
    }

    public void openIntelliShellInTab(EditorContext context, Connection2 connection, String database, String collection, Supplier script, TabHost tabHost, Consumer onSuccess, Consumer onFailure) {
        DockManager dockManager = context.getDockManager();
        // The composite must be built on the UI thread. The result is null when the shell
        // executable cannot be prepared; the error has already been shown by then.
        IntelliShellComposite composite = SwtHelper.syncGetFromUi(() -> {
            IntelliShellComposite result = null;
            try {
                result = IntelliShellComposite.create(context, connection, database, collection, script, tabHost);
            } catch (ExecutableException ex) {
                MessageDialogs.showError(getShell(), "Error", ex);
            }
            return result;
        });

        if (composite == null) return;

        // The dock item is created and added only once the shell controller has started
        // successfully. That step is posted back to the UI thread because runThen may complete
        // elsewhere. On failure onFailure gets the error and no tab appears.
        composite.getController().runThen(() ->
                        shell.getDisplay().asyncExec(() -> {
                            DockItem item = dockManager.createItem(context);
                            item.setShowClose(true);
                            item.setText("IntelliShell: " + connection.getConnectionInfo().getName());
                            item.setControl(composite);
                            dockManager.addItem(item);
                            onSuccess.accept(item);
                        }),
                onFailure);
    }

    public void runScriptInTab(DockManager dockManager, DockItem item, CollectionCursor cursor) {
        // The item's control must be an IntelliShellComposite, or the cast throws before anything
        // else happens.
        IntelliShellComposite control = (IntelliShellComposite) item.getControl();
        // The item is docked before the script runs, so the tab is present even when script
        // generation fails.
        dockManager.addItem(item);
        try {
            final ScriptGenerator scriptGenerator = new ScriptGenerator();
            String script = scriptGenerator.generate(cursor);
            // The first line is a version-requirement header and is dropped. It is cut up to and
            // including the first newline, so only the generated code is sent to the shell.
            if (script.startsWith("// Requires official MongoShell 3.6+\n")) {
                script = script.substring(script.indexOf("\n") + 1);
            }
            // Any failure while generating or running the script is logged only; the tab stays
            // open.
            control.getController().runScript(script, true);
        } catch (Exception e) {
            Logger.error(e, "Failed to open IntelliShell Tab. Possible reason is failure load script from string.");
        }
    }

    private AggregationComposite openAggregationCopy(AggregationComposite composite) {

        String dbName = composite.getDatabaseName();
        String collName = composite.getCollectionName();
        Connection2 connection = composite.getConnection();
        EditorContext context = tabFolder.getEditorContext();
        Composite parent = composite.getParent();
        // A copy opens in the same editor area as its source when the source sits directly inside
        // one. Otherwise it falls back to the main tab folder.
        if (parent instanceof EditorContext) {
            context = (EditorContext) parent;
        }
        return createAggregationTab(context, dbName, collName, connection);
    }

    private MapReduceTab openMapReduceCopy(MapReduceTab composite) {

        String dbName = composite.getDatabaseName();
        String collName = composite.getCollectionName();
        Connection2 connection = composite.getConnection();
        EditorContext context = tabFolder.getEditorContext();
        Composite parent = composite.getParent();
        if (parent instanceof EditorContext) {
            context = (EditorContext) parent;
        }
        return openMapReduce(context, connection, dbName, collName, null, null, null);
    }

    private SqlTabPanel openSqlCopy(SqlTabPanel composite) {

        String dbName = composite.getDatabaseName();
        String collName = composite.getCollectionName();
        Connection2 connection = composite.getConnection();
        EditorContext context = tabFolder.getEditorContext();
        Composite parent = composite.getParent();
        if (parent instanceof EditorContext) {
            context = (EditorContext) parent;
        }
        return createSqlTab(context, connection, dbName, collName);
    }

    private AggregationComposite createAggregationTab(EditorContext dockManager, String dbName, String collName, Connection2 connection) {
        AggregationComposite composite = AggregationComposite.create(dockManager, 0, false, connection,
                dbName, collName, true, this);
        DockManager dockManager2 = dockManager.getDockManager();

        DockItem item = dockManager2.createItem(dockManager);
        item.setShowClose(true);
        item.setText("Aggregation: " + collName);
        item.setControl(composite);
        dockManager2.addItem(item);
        composite.setFocus();
        return composite;
    }

    public ComparisonExecutor createCompareHost() {
        return new ComparisonRunner(this);
    }

    private boolean openCompareAndSync(
            Connection2 connection,
            String db,
            String collection
    ) {
        // The feature is license-gated; false tells the caller that no tab was opened.
        if (!AppLicense.isFeatureEnabled(shell, Feature.COMPARE_AND_SYNC)) return false;

        ConnectionLogger.INSTANCE.logOpenedDataCompareAndSync();
        EditorContext dockManager = tabFolder.getEditorContext();
        DockItem tabItem = tabFolder.createItem(dockManager, false);
        tabItem.setShowClose(true);
        tabItem.setText("Compare/Sync");
        // This local shadows the tabFolder field, so the item is added through this.tabFolder
        // below.
        Composite tabFolder;
        MongoConnectionInfo connectionInfo = null;
        if (connection != null) {
            connectionInfo = connection.getConnectionInfo();
        }
        // connectionInfo stays null when no connection is given, which opens the comparison tab
        // with nothing preselected.
        tabFolder = ComparisonTab.create(dockManager, tabItem, null, connectionInfo, createCompareHost());
        tabItem.setControl(tabFolder);
        this.tabFolder.addItem(tabItem);
        return true;
    }

    public AnalysisTab openSchemaExplorer(String title, AnalysisRoot info) {
        ConnectionLogger.INSTANCE.logOpenedSchemaExplorer();
        EditorContext context = tabFolder.getEditorContext();
        AnalysisTab composite = AnalysisTab.create(context, reportHost, info);
        DockItem item = tabFolder.createItem(context);
        item.setShowClose(true);
        item.setText(title);

        item.setControl(composite);
        tabFolder.addItem(item);
        return composite;
    }

    public boolean selectTreeItem(ConnectionNode connectionNode, boolean force) {
        Tree tree = navigatorTree.getTreeViewer().getTree();
        // Returns false without touching the selection when the node is not present in the
        // navigator tree.
        TreeItem item = TreeItemFinder.find(tree.getItems(), connectionNode);
        if (item == null) return false;
        item.setExpanded(true);
        tree.showItem(item);
        tree.setSelection(item);
        navigatorTree.refreshView(force);
        return true;
    }

    // Returns false when a modified tab bound to the connection could not be closed
    public boolean closeTabsFor(Connection2 connection) {

        // When the window is already disposed there is nothing to close, which counts as success.
        if (shell.isDisposed()) {
            return true;
        }

        if (connection == null) return true;

        try {
            List<DockItem> items = collectOpenTabs();

            for (DockItem item : items) {
                // collectOpenTabs keeps only items whose control is a BaseTab, so this cast holds.
                BaseTab baseTab = (BaseTab) item.getControl();
                // Tabs are matched by identity with the given connection object, not by equality.
                if (baseTab.getConnection() != connection) continue;

                // A modified tab whose item is still live stops the loop and returns false, which
                // leaves the remaining tabs untouched. An unmodified AnalysisTab only has its
                // results cleared and stays open.
                if (baseTab.isDirty()) {
                    if (SwtHelper.isWidgetNullOrDisposed(item)) {
                        item.dispose();
                    } else {
                        return false;
                    }
                } else {

                    if (baseTab instanceof AnalysisTab) {
                        ((AnalysisTab) baseTab).resetResults();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return true;
    }

    // Releases the tabs that have no live connection but still belong to the given server
    public void releaseTabsForHost(Connection2 connection) {
        List<DockItem> tabs = collectOpenTabs();
        for (DockItem tab : tabs) {
            BaseTab baseTab = (BaseTab) tab.getControl();
            // Tabs that still hold a connection are skipped. Only disconnected tabs whose server
            // id equals the given connection's are released; Objects.equals lets a null id match a
            // null id.
            if (baseTab.getConnection() != null) {
                // Do nothing
            } else if (!Objects.equals(baseTab.getServerId(), connection.getServerId())) {

            } else {
                baseTab.release();
            }
        }
    }

    // Gathers the tabs of all live dock managers whose control is a BaseTab
    private List collectOpenTabs() {
        List<DockManager> lookups = DockManager.getAllManagers();
        Stream stream = lookups.stream()
                .filter(c -> c != null)
                .filter(c -> !c.isDisposed())
                .map(c -> Arrays.stream(c.getItems())
                        .filter(o -> o.getControl() instanceof BaseTab))
                .reduce(Stream::concat)
                .orElse(Stream.empty());

        List<DockItem> items = (List<DockItem>) stream.collect(Collectors.toList());
        return items;
    }

    public void openDirectConnection() {
        TreeItem[] selectedItems = navigatorTree.getSelectedItems();
        // A direct connection needs exactly one selected tree item; any other selection does
        // nothing.
        if (selectedItems == null || selectedItems.length != 1) return;
        Object userData = selectedItems[0].getData();
        if (userData instanceof ServerMemberNode) {
            ServerMemberNode node = (ServerMemberNode) userData;
            // The connection info is rebuilt around this single member's address, so the
            // connection targets that member only. The member's color is kept on it.
            ServerDescription2 desc = new ServerDescription2(node.getAddress());
            MongoConnectionInfo info = node.getConnectionInfo()
                    .withServer(desc);
            info.getDeploymentInfo().setColor(node.getColor());
            ConnectionContext ictx = new ConnectionContext(getShell());
            ictx.setLabels("Direct connection to Replica Member", node.getAddress().toString());
            controller.onConnectRequested(info, ictx, node.getAddress(), ConnectionAction.CONNECT);
        }
    }

    private void scheduleLicenseNotices() {
        // Any earlier timer is cancelled first so that rescheduling never leaves two timers
        // running.
        if (notificationTimer != null)
            notificationTimer.cancel();
        // Without a notification view there is nothing to update, so no timer is started.
        if (connectionsView != null) {
            notificationTimer = new Timer("LegacyLicenseManager: Notifications", true);
            // The first run comes after 1,000 ms, then one every 86,400,000 ms (one day). The
            // timer thread is a daemon, so it does not keep the JVM alive.
            notificationTimer.scheduleAtFixedRate(new ScheduledRefreshTask(this), Duration.of(1, ChronoUnit.SECONDS).toMillis(), Duration.of(1, ChronoUnit.DAYS).toMillis());
        }
    }

    public void refreshLicenseNotice() {
        try {
            LicenseNotifier notifier = new LicenseNotifier(
                    AppLicense.getLicenseState(),
                    AppLicense.getDefaultLicense(),
                    AppLicense.createLicenseStore(),
                    LicenseManager.getInstance().getLicenseState(),
                    connectionsView
            );
            notifier.notifyLicenseState();

        } catch (Throwable th) {
            Logger.error(th, "Failed to update the notification area.");
        }
    }

    public void runExport(ExportSpec exportOptions) {
        controller.getTaskExecutor().submit(exportOptions, createExportProgress());
        restoreOperations();
    }

    public void runCsvImport(CsvImportUnit importOptions) {
        // Once the task finishes, the finalizer drops the target connection by id, on the UI
        // thread.
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.disconnectById(importOptions.getTarget().getConnectionId())
                );
        controller.getTaskExecutor().submit(importOptions, finalizer, createExportProgress());
        restoreOperations();
    }

    public void runExportList(List listImport) {
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.disconnectById(((JsonImportUnit) listImport.get(0)).getTarget().getConnectionId())
                );
        controller.getTaskExecutor().submit(listImport, finalizer, createExportProgress());
        restoreOperations();
    }

    public void runConnectionTask(ConnectionBoundTask importOptions) {
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.disconnectById(importOptions.getConnectionUUID())
                );
        controller.getTaskExecutor().submit(importOptions, finalizer, createExportProgress());
        restoreOperations();
    }

    public void runCollectionImport(CollectionImportUnit importOptions) {
        Runnable finalizer = () ->
                SwtHelper.runOnUi(() ->
                        this.controller.disconnectById(importOptions.getTarget().getConnectionId())
                );
        controller.getTaskExecutor().submit(importOptions, finalizer, createExportProgress());
        restoreOperations();
    }

    private ExportProgress createExportProgress() {
        return new ExportProgressMonitor();
    }

    public void toggleToolBar() {
        if (toolBar.isDisposed()) return;
        setToolBarVisible(!toolBar.isVisible());
    }

    private void setToolBarVisible(boolean visible) {
        Object layout = toolBar.getParent().getLayoutData();
        toolBar.setVisible(visible);
        if (layout instanceof GridData) {
            ((GridData) layout).heightHint = visible ? -1 : SwtHelper.scaleX(Platform.isMac() ? 0 : 5);
        }
        toolBar.getParent().redraw();
        // Passing true twice forces the whole widget tree to lay out again, not just the shell's
        // direct children.
        shell.layout(true, true);

        refreshLayout();
    }

    public boolean isToolBarVisible() {
        if (toolBar.isDisposed()) return false;
        return toolBar.isVisible();
    }

    public void closeAllTabs() {
        tabFolder.closeAll();
    }


    public void showCpDialog() {
        closeAllTabs();
        // Refreshes the task list only when a TasksTab can be found; otherwise nothing else
        // happens.
        Pair<DockItem, TasksTab> pair = findTabOfClass(TasksTab.class);
        if (pair != null) {
            pair.getSecond().refreshTaskList();
        }
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

    @Override
    public String getPersistId() {
        // This fixed id is the key the saved layout is stored under, so changing it would leave
        // earlier saved state behind.
        return "AppWindow";
    }

    public final AppWindowComponent saveLayout() {
        AppWindowComponent result = new AppWindowComponent(this);
        NestedMap data = result.getSettings();
        // Sash weights are boxed into lists for the settings map. expandedWeights must be non-null
        // by the time the layout is saved.
        data.set(STORE_OPEN_CONNECTIONS_TREE_WEIGHTS, Arrays.stream(connectionsSash.getWeights()).boxed().collect(Collectors.toList()));
        data.set(STORE_OPEN_CONNECTIONS_TREE_EXPANDED_WEIGHTS, Arrays.stream(expandedWeights).boxed().collect(Collectors.toList()));
        data.set(STORE_OPEN_CONNECTIONS_TREE_DEPLOYMENTS_WEIGHTS, Arrays.stream(treeSash.getWeights()).boxed().collect(Collectors.toList()));
        data.set(STORE_OPEN_CONNECTIONS_TREE_COLLAPSED, collapsed);
        data.set(STORE_TOOLBAR_VISIBLE, toolBar.isVisible());
        // The taskbar's minimized state is recorded as the visibility of the collapsed bar.
        data.set(STORE_TASKBAR_MINIMIZED, collapsedBar.isVisible());
        return result;
    }

    @Override
    public State getState() {
        return saveLayout();
    }
}
