package t3.eldanex.actions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.aggregation.AggregationComposite;
import t3.eldanex.gridfs.GridFsViewTab;
import t3.eldanex.mapreduce.MapReduceTab;
import t3.eldanex.actions2.SqlTabPanel;
import t3.eldanex.function.StoredFunctionManager;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.TabRegistry;
import t3.utils.TabType;
import t3.utils.telemetry.ConnectionLogger;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ViewDefinition;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.bookmarks.QueryEditor;
import t3.utils.appprops.AppProperties;
import t3.utils.settings.CollectionViewType;
import t3.utils.state.ArchiveImportPage;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.dock.BaseTab;
import t3.utils.swtutil.dock.ComposablePanel;
import t3.utils.swtutil.dock.DockItem;
import t3.utils.swtutil.dock.DockManager;
import t3.utils.swtutil.dock.DocumentManager;
import t3.utils.swtutil.dock.EditorContext;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsBucketNode;
import t3.utils.tree.GridFsNode;
import t3.utils.tree.SchemaNode;
import t3.utils.tree.WrapperNode;
import t3.utils.tree.folders.DatabaseFolderNode;

/**
 * Window-level handler for the navigator tree and the dock tabs; most methods return early once
 * the shell is disposed, so late async callbacks do nothing.
 */
public final class AppWindow implements ArchiveImportPage {
    final Shell shell;
    DocumentManager tabFolder;
    private OpenConnectionsTreeView navigatorTree = null;

    public void onMapReduceRequested(EditorContext context) {
        DockManager docManager = context.getDockManager();
        if (docManager == null || docManager.isDisposed())
            return;
        BaseTab tab = getSelectedTab(docManager);
        // When the navigator has focus, its selection wins over the selected tab.
        if (navigatorTree.isActive())
            navigatorTree.openMapReduce();
        else if (tab == null || isBadName(tab.getDatabaseName()) || isBadName(tab.getCollectionName())) {
            navigatorTree.openMapReduce();
        }else {
            if (tab instanceof QueryEditor) {
                // The reduce text is concatenated with "" so a null becomes the string "null"
                // rather than null.
                openMapReduce(context, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), ((QueryEditor) tab).getFilterText(), ((QueryEditor) tab).getMapText() , ((QueryEditor) tab).getReduceText()+"");
            } else
                openMapReduce(context, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), null, null, null);
        }
    }

    public MapReduceTab openMapReduce(EditorContext context, Connection2 connection, String dbName, String collName,
                                      String filterText, String mapText, String reduceText) {
        ConnectionLogger.INSTANCE.logOpenedMapReduceScreen();

        DockManager docManager = context.getDockManager();

        DockItem dbStatsTab = docManager.createItem(context);
        dbStatsTab.setShowClose(true);
        dbStatsTab.setText("Map-Reduce: " + dbName);

        MapReduceTab mr = MapReduceTab.create(context, this, connection, dbName, collName, filterText, mapText, reduceText);

        dbStatsTab.setControl(mr);

        docManager.addItem(dbStatsTab);
        return mr;
    }

    public void openSelectedItem() {
        TreeItem[] items = navigatorTree.getSelectedItems();
        if (items == null || items.length == 0)
            return;
        // Only the first selected tree item is used.
        openStoredFunctions(items[0].getData());
    }

    public void openStoredFunctions(Object data) {
        if (data == null)
            return;


        CollectionNode cn;
        // Only these three node types lead to a database; any other selection opens nothing.
        if (data instanceof CollectionNode)
            cn = (CollectionNode) data;
        else if (data instanceof DatabaseFolderNode)
            cn = ((DatabaseFolderNode) data).getDatabaseNode();
        else if (data instanceof GridFsNode)
            cn = ((GridFsNode) data).getDatabaseNode();
        else
            return;

        ConnectionLogger.INSTANCE.logOpenedStoredJsManager();

        Connection2 connection = cn.getConnectionNode().getConnection();
        EditorContext context = tabFolder.getEditorContext();

        DockItem dbStatsTab = tabFolder.createItem(context);
        dbStatsTab.setShowClose(true);
        dbStatsTab.setText("Stored Functions: " + cn.getName());

        dbStatsTab.setControl(StoredFunctionManager.create(context, this, connection, cn.getName()));

        tabFolder.addItem(dbStatsTab);
    }

    GridFsViewTab openTextEditor(String dbName, String collName, Connection2 connection) {
        EditorContext context = tabFolder.getEditorContext();

        DockItem tab = tabFolder.createItem(context);
        tab.setShowClose(true);
        tab.setText(collName);

        GridFsViewTab vnd = GridFsViewTab.create(context, this, connection, dbName, collName, tab);
        tabFolder.addItem(tab);
        return vnd;
    }

    public void deleteFunction(GridFsNode gridFsNode) {
        Connection2 c = gridFsNode.getConnection();
        if (c == null)
            return;

        CollectionNode cn = gridFsNode.getDatabaseNode();
        if (cn == null)
            return;

        // Every open collection tab on the same connection, database and name is refreshed, and
        // the schema cache entry is then invalidated.
        for (DockManager f : (Collection<DockManager>) DockManager.getAll()) {
            if (f == null || f.isDisposed())
                continue;

            DockItem[] items = f.getItems();
            for (DockItem item : items) {
                ComposablePanel o = item.getPanel();
                if (o instanceof BaseCollectionTab) {
                    BaseCollectionTab panel = (BaseCollectionTab) o;
                    if (panel.getConnection() != null &&
                            c.getConnectionInfo().equals(panel.getConnection().getConnectionInfo()) &&
                            cn.getName().equals(panel.getDatabaseName()) &&
                            gridFsNode.getName().equals(panel.getCollectionName()))
                        panel.refresh();
                }
            }
        }

        c.getSchemaCache().invalidate(cn.getName(), gridFsNode.getName());
    }

    public void removeItems(List nodes) {
        if (shell.isDisposed())
            return;
        Set<CollectionNode> cns = new HashSet<CollectionNode>();
        // The raw list is cast to CollectionItemNode; any other element type throws
        // ClassCastException when it is read.
        for (CollectionItemNode cin : (List<CollectionItemNode>) nodes) {
            CollectionNode cn = cin.getDatabaseNode();
            // A node with no database, connection or connection info ends the whole loop, not just
            // this item, so any later nodes in the list are not processed.
            if (cn == null)
                return;
            ConnectionNode cn2 = cn.getConnectionNode();
            if (cn2 == null)
                return;
            Connection2 connection = cn2.getConnection();
            if (connection == null || connection.getConnectionInfo() == null)
                return;
            cns.add(cn);
            if (cin instanceof GridFsNode) {
                connection.removeCollection(cn.getName(), cin.getName());
            } else if (cin instanceof SchemaNode)
                connection.removeView(cn.getName(), cin.getName());

            MongoConnectionInfo mci = connection.getConnectionInfo();
            // Open tabs for the removed item are closed in every dock manager, not only the
            // current one, so no tab is left pointing at a dropped namespace.
            for (DockManager dockManager : (Collection<DockManager>) DockManager.getAll()) {
                if (dockManager == null || dockManager.isDisposed())
                    continue;

                for (DockItem tab : dockManager.getItems()) {
                    ComposablePanel pane = tab.getPanel();
                    // Collection items close collection and GridFS tabs; views close view and
                    // aggregation tabs. Other panel types are left alone.
                    if ((cin instanceof GridFsNode && (pane instanceof CollectionTab ||
                            pane instanceof GridFsViewTab)) || (cin instanceof SchemaNode &&
                            (pane instanceof ViewTab || pane instanceof AggregationComposite))) {
                        BaseTab panel = (BaseTab) pane;
                        if (panel.getConnection() != null && mci.equals(panel.getConnection().getConnectionInfo()) &&
                                cn.getName().equals(panel.getDatabaseName())) {
                            // GridFS tabs are keyed by bucket name, the others by collection name
                            String curTabCollName = panel instanceof GridFsViewTab
                                    ? cin.getBucketName() : cin.getName();
                            // Null becomes "" so the equals checks below cannot throw; a tab with
                            // an empty collection name would then match.
                            if (curTabCollName == null)
                                curTabCollName = "";
                            // Aggregation tabs match a view only in view mode, and by view name
                            // rather than collection name; other aggregation tabs stay open.
                            if (cin instanceof SchemaNode && pane instanceof AggregationComposite) {
                                AggregationComposite aggcomp = (AggregationComposite) panel;
                                if (aggcomp.isViewMode() && curTabCollName.equals(aggcomp.getViewName()))
                                    tab.dispose();
                            } else if (curTabCollName.equals(panel.getCollectionName())) {
                                tab.dispose();
                            }
                        }
                    }
                }
            }

            // Bucket collections also have a bucket node in the tree, which is removed along with
            // the item node itself.
            if (cin.isBucketCollection()) {
                GridFsBucketNode trCn = cn.findBucket(cin.getBucketName());
                if (trCn != null)
                    trCn.remove();
            }

            cin.remove();
        }

        // Each database node is refreshed once after the loop, however many of its items were
        // removed; the set drops duplicates.
        TreeViewer tv = navigatorTree.getViewer();
        for (CollectionNode cn : cns) {
            tv.refresh(cn, true);
            tv.update(cn, null);
        }
    }

    public void removeSubItems(List nodes) {
        if (shell.isDisposed())
            return;
        for (WrapperNode wn : (List<WrapperNode>) nodes) {
            GridFsNode nd = wn.getParentCollection();
            if (nd == null)
                continue;
            nd.removeChild(wn);
            navigatorTree.getViewer().refresh(nd, true);
            navigatorTree.getViewer().update(nd, null);
        }
    }

    private void refreshOpenTabs() {
        for (DockManager md : (Collection<DockManager>) DockManager.getAll()) {
            if (md == null || md.isDisposed())
                continue;

            DockItem[] items = md.getItems();
            for (DockItem item : items) {
                ComposablePanel pane = item.getPanel();
                if (pane instanceof BaseCollectionTab) {
                    BaseCollectionTab tab = (BaseCollectionTab) pane;
                    tab.refresh();
                }
            }
        }
    }

    /**
     * Tabs are matched on the old name, so cin.setName runs only after the loop; renaming the node
     * first would stop every match.
     */
    public void renameItem(CollectionItemNode cin, String newName) {
        if (shell.isDisposed())
            return;
        CollectionNode cn = cin.getDatabaseNode();
        if (cn == null)
            return;
        String dbName = cn.getName();
        ConnectionNode cn2 = cn.getConnectionNode();
        if (cn2 == null)
            return;
        Connection2 connection = cn2.getConnection();
        if (connection == null || connection.getConnectionInfo() == null)
            return;

        // Only GridFsNode items are renamed on the connection; other item types get only their
        // tabs and tree node relabelled.
        if (cin instanceof GridFsNode)
            connection.renameCollection(cn.getName(), cin.getName(), newName);
        MongoConnectionInfo mci = connection.getConnectionInfo();

        for (DockManager dockManager : (Collection<DockManager>) DockManager.getAll()) {
            if (dockManager == null || dockManager.isDisposed())
                continue;

            for (DockItem dockItem : dockManager.getItems()) {
                ComposablePanel pane = dockItem.getPanel();
                if (pane instanceof BaseCollectionTab) {
                    BaseCollectionTab tab = (BaseCollectionTab) pane;

                    if (tab.getConnection() != null && mci.equals(tab.getConnection().getConnectionInfo()) &&
                            cn.getName().equals(tab.getDatabaseName()) && cin.getName().equals(tab.getCollectionName())) {
                        dockItem.setText(newName);
                        // View tabs keep their viewOn source in the registry; all other collection
                        // tabs are registered as plain collections.
                        if (tab instanceof ViewTab) {
                            TabRegistry.setTabInfo(dockItem, TabType.VIEW, dbName, newName, ((ViewTab) tab).getViewDefinition().viewOn);
                        } else TabRegistry.setTabInfo(dockItem, TabType.COLLECTION, dbName, newName);
                        tab.setNamespace(dbName, newName);
                    }
                } else if (pane instanceof AggregationComposite) {
                    AggregationComposite tab = (AggregationComposite) pane;
                    if (tab.isViewMode() && tab.getConnection() != null && mci.equals(tab.getConnection().getConnectionInfo()) &&
                            cn.getName().equals(tab.getDatabaseName()) && cin.getName().equals(tab.getViewName())) {
                        dockItem.setText("View: " + newName);
                        tab.setViewName(newName);
                    }
                }

            }
        }

        cin.setName(newName);
        navigatorTree.getViewer().refresh(cin, true);
        navigatorTree.getViewer().update(cin, null);
    }

    public void showCollectionError(Throwable error) {
        if (shell.isDisposed())
            return;
        MessageDialogs.showException(shell, "Collection operation failed", error);
    }

    public void addCollection(CollectionNode dbNode, String collName) {
        if (shell.isDisposed())
            return;
        // The tree node is added only when the collection list is already loaded, so a later load
        // cannot create a duplicate. The tab is opened either way.
        if (dbNode.isCollectionsLoaded()) {
            GridFsNode gfn = new GridFsNode(collName, dbNode.getCollectionsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            navigatorTree.selectNode(gfn, true);
            Connection2 c = dbNode.getConnection();
            if (c != null)
                c.addCollection(dbNode.getName(), collName, new ArrayList<>());
        }
        // Runs even when the collections are not loaded yet.
        openCollectionTab(dbNode.getConnection(), dbNode.getName(), collName);
    }

    public void addViewItem(DockManager docManager, Connection2 connection, String dbName, ViewDefinition viewDefinition, boolean openTabAfterAdd) {
        if (shell.isDisposed())
            return;
        CollectionNode dbNode = navigatorTree.findDatabaseNode(connection, dbName);
        if (dbNode == null)
            return;
        if (dbNode.isViewsLoaded()) {
            SchemaNode gfn = new SchemaNode(viewDefinition, dbNode.getViewsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            navigatorTree.selectNode(gfn, true);
            if (connection != null)
                connection.addView(dbNode.getName(), viewDefinition);
        }
        // The database is refreshed even when the new view node was not added locally.
        navigatorTree.refreshDatabase(connection, dbName);
        if (openTabAfterAdd)
            openViewTab(docManager, connection, dbName, viewDefinition);
    }

    public void updateView(DockManager docManager, Connection2 connection, String dbName, ViewDefinition viewDefinition, boolean openTabAfterAdd) {
        if (shell.isDisposed())
            return;
        CollectionNode dbNode = navigatorTree.findDatabaseNode(connection, dbName);
        if (dbNode == null)
            return;
        // The argument is true when the views had to be loaded first; the children are then
        // reloaded so findView can see the new data.
        Consumer<Boolean> r = b -> {
            if (b)
                dbNode.reloadChildren();
            SchemaNode gfn = dbNode.findView(viewDefinition.name);
            // If the view is not in the tree, nothing is updated and no tab is opened.
            if (gfn == null)
                return;
            gfn.remove();
            // The old definition is removed before the new one is added so the connection holds
            // only one entry for this name.
            connection.removeView(dbName, viewDefinition.name);
            connection.addView(dbName, viewDefinition);
            gfn = new SchemaNode(viewDefinition, dbNode.getViewsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            if (openTabAfterAdd)
                openViewTab(docManager, connection, dbName, viewDefinition);
        };

        // The error is ignored here; the user always gets the same fixed message.
        Consumer<Throwable> er = e -> MessageDialogs.showError(getShell(), "Update Operation Failed",
                "Failed to retrieve the view");

        // Views already loaded are updated synchronously. Otherwise the update waits for the async
        // load, and that failure goes to er.
        if (dbNode.isViewsLoaded()) {
            r.accept(false);
        } else {
            connection.loadDatabaseAsync(dbName, (Consumer<Throwable>) e -> {
                if (e != null)
                    er.accept(e);
                else
                    r.accept(true);
            });
        }
    }

    public void addGridFsBucket(CollectionNode dbNode, String bucketName) {
        if (shell.isDisposed())
            return;
        // A GridFS bucket adds both its .chunks and .files collections plus the bucket node; the
        // tree is touched only if buckets are already loaded.
        if (dbNode.isBucketsLoaded()) {
            dbNode.getConnection().addGridFsBucket(dbNode.getName(), bucketName);
            new GridFsNode(bucketName + ".chunks", dbNode.getCollectionsFolder());
            new GridFsNode(bucketName + ".files", dbNode.getCollectionsFolder());
            GridFsBucketNode bucket = new GridFsBucketNode(bucketName, dbNode.getBucketsFolder());
            navigatorTree.getViewer().refresh(dbNode, true);
            navigatorTree.getViewer().update(dbNode, null);
            navigatorTree.selectNode(bucket, true);
        }
        openGridFsTab(dbNode.getConnection(), dbNode.getName(), bucketName);
    }

    public void addDatabase(ConnectionNode cn, String dbName) {
        if (shell.isDisposed())
            return;
        if (cn.getConnection() != null) {
            cn.getConnection().addDatabaseName(dbName);
        }
        new CollectionNode(dbName, cn);
        navigatorTree.getViewer().refresh(cn, true);
        navigatorTree.getViewer().update(cn, null);
    }

    public void showAddDatabaseError(Throwable error) {
        if (shell.isDisposed())
            return;
        MessageDialogs.showException(shell, "Failed to add database", error);
    }

    public void dropDatabases(List nodes) {
        if (shell.isDisposed())
            return;
        // As in removeItems, a node without a connection stops the loop and skips the remaining
        // databases.
        for (CollectionNode cn : (List<CollectionNode>) nodes) {
            ConnectionNode cn2 = cn.getConnectionNode();
            if (cn2 == null)
                return;
            Connection2 connection = cn2.getConnection();
            if (connection == null || connection.getConnectionInfo() == null)
                return;
            MongoConnectionInfo mci = connection.getConnectionInfo();
            for (DockManager dockManager : (Collection<DockManager>) DockManager.getAll()) {
                if (dockManager == null || dockManager.isDisposed())
                    continue;

                for (DockItem tab : dockManager.getItems()) {
                    ComposablePanel pane = tab.getPanel();
                    // Every collection tab on the dropped database is closed before the database
                    // node is removed from the tree.
                    if (pane instanceof BaseCollectionTab) {
                        BaseCollectionTab panel = (BaseCollectionTab) pane;
                        if (panel.getConnection() != null && mci.equals(panel.getConnection().getConnectionInfo()) &&
                                cn.getName().equals(panel.getDatabaseName())) {
                            tab.dispose();
                        }
                    }
                }
            }
            if (cn2.getConnection() != null)
                cn2.getConnection().removeDatabaseName(cn.getName());
            cn2.removeDatabase(cn);
            navigatorTree.getViewer().refresh(cn2, true);
            navigatorTree.getViewer().update(cn2, null);
        }
    }

    public void showDropDatabaseError(Throwable error) {
        if (shell.isDisposed())
            return;
        MessageDialogs.showException(shell, "Failed to drop database", error);
    }

    void onSqlTabRequested(EditorContext context) {
        DockManager docManager = context.getDockManager();
        if (docManager == null || docManager.isDisposed())
            return;
        if (navigatorTree.isActive()) {
            navigatorTree.openSqlForSelection();
        }else {
            BaseTab tab = getSelectedTab(docManager);
            // The SQL tab needs a database and a connection; a collection name is optional.
            if (tab == null || isBadName(tab.getDatabaseName()) || tab.getConnection() == null)
                navigatorTree.openSqlForSelection();
            else {
                openSqlTab(context, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName());
            }
        }
    }

    void openSqlTab(EditorContext context, Connection2 connection, String dbName, String collName) {
        DockManager docManager = context.getDockManager();
        if (docManager == null || docManager.isDisposed())
            return;
        // Without the SQL feature no tab opens. If SQL was the default collection view, it is
        // switched back and saved so the user is not blocked again.
        if (!AppLicense.checkFeature(shell, Feature.SQL_QUERY)) {
            if (AppProperties.getInstance().getDefaultCollectionViewType() == CollectionViewType.SQL) {
                AppProperties props = AppProperties.getInstance();
                props.setDefaultCollectionViewType(CollectionViewType.COLLECTION_VIEW);
                props.save();
                MessageDialogs.showInfo(getShell(), "Default View", "You currently have the SQL tab configured as your " +
                        "default collection view.\n\n" +
                        "Unfortunately, the SQL tab is not available in your current edition of Acme Data Workbench.\n\n" +
                        "We have activated the default collection view tab for you. " +
                        "You can change this setting at any time in the 'General' section of your preferences.");
            }
            return;
        }

        ConnectionLogger.INSTANCE.logOpenedSqlTab();
        createSqlTab(context, connection, dbName, collName);
    }

    private SqlTabPanel createSqlTab(EditorContext context, Connection2 connection, String dbName, String collName) {
        DockManager docManager = context.getDockManager();

        SqlTabPanel iTab = SqlTabPanel.create(context, 0 , connection, dbName, collName, this);

        DockItem tab = docManager.createItem(context);
        tab.setShowClose(true);
        tab.setText("SQL: " + dbName);

        tab.setControl(iTab);

        docManager.addItem(tab);

        return iTab;
    }

    public void onSelectionOpened(EditorContext context) {
        if (navigatorTree.isActive()) {
            navigatorTree.openIntelliShellForSelection();
        } else if (!runTabQuery(context.getDockManager(), tb -> {}, e -> {})) {
            navigatorTree.openIntelliShellForSelection();
        }
    }

    public boolean runTabQuery(DockManager docManager, Consumer onNewTabOpened, Consumer onFailure) {
        DockItem item = docManager.getSelectedItem();
        // The selected item may be null or already disposed once its tab is closed.
        if (SwtHelper.isWidgetNullOrDisposed((Widget) item)) {
            return false;
        }
        ComposablePanel control = item.getPanel();
        if (control instanceof BaseTab) {
            BaseTab tab = (BaseTab) control;

            // onFailure gets the invalid database name, and false tells the caller no shell was
            // opened.
            if (isBadName(tab.getDatabaseName())) {
                onFailure.accept(new IllegalArgumentException("Invalid database name: " + tab.getDatabaseName()));
                return false;
            }
            openIntelliShell(docManager, tab.getConnection(), tab.getDatabaseName(), tab.getCollectionName(), null, item::activate, onNewTabOpened, onFailure);
        }else {
            navigatorTree.openIntelliShellForSelection();
        }
        return true;
    }

}
