/*
 * Feeds a JFace TreeViewer with a tree of connections, their databases (with a replica set node in
 * front when there is one), per-database folders, and the named items and indexes under them.
 * getChildren dispatches on the element's type. The folder loaders ask the MongoConnection for
 * names asynchronously and return whatever the folder already holds. When a callback fires, they
 * invalidate the folder on the UI thread, refresh it and re-select the item remembered by
 * setSelectedPath. showFlags decides which optional folders and index children exist, and
 * hasChildren must agree with getChildren. The select and find methods search only the top-level
 * tree items, matching connections by identity and nodes by name.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.tree.folders.CollectionTreeNode;
import t3.utils.tree.folders.ConnectionTreeLeaf;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.ProcedureTreeNode;
import t3.utils.tree.folders.SystemCollectionTreeNode;
import t3.utils.widgets.SwtHelper;

/**
 * Provides content to the view
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider
{
  /**
   * Viewer that every loader refreshes and selects in; only some callbacks check it for null
   * before use.
   */
  protected TreeViewer treeViewer;
  protected Display display;
  /**
   * Pending re-selection path; "" means none. Loaders compare it with databaseName + "." +
   * childName and reset it to "" on a match, so a remembered item is re-selected once.
   */
  private String selectedPath = "";
  /**
   * Bitmask of the SHOW_* constants, e.g. SHOW_INDEXES | SHOW_VIEWS = 3; each flag is tested with
   * (showFlags & FLAG) > 0.
   */
  private int showFlags = 0;
  /**
   * The flags are distinct powers of two, so they combine with | without overlapping.
   */
  public static final int SHOW_INDEXES = 1;
  public static final int SHOW_VIEWS = 2;
  public static final int SHOW_FUNCTIONS = 4;

  /**
   * Flags 0 means no index children, no views folder and no functions folder.
   */
  public ConnectionTreeContentProvider(TreeViewer treeViewer, Display display)
  {
    this(treeViewer, display, 0);
  }

  public ConnectionTreeContentProvider(TreeViewer treeViewer, Display display, int options)
  {
    this.treeViewer = treeViewer;
    this.display = display;
    this.showFlags = options;
  }

  /**
   * Remembers the item to re-select once its folder has been loaded.
   */
  public void setSelectedPath(String connection, String collection)
  {
    // Null or empty collection leaves just the first part: ("shop", "") gives "shop", ("shop",
    // "orders") gives "shop.orders".
    this.selectedPath = connection;
    if (!Strings.isNullOrEmpty(collection))
      selectedPath += "." + collection;
  }

  /**
   * Type checks run in order and the first match wins; an element no branch handles gets an empty
   * array.
   */
  @Override
  public Object[] getChildren(Object element)
  {
    if (element instanceof ConnectionNode)
    {
      ConnectionNode n = (ConnectionNode) element;
      // A copy of the database list, so inserting the replica set node does not change the node's
      // own list; the logged count is taken before that insert.
      List<Object> collections = new ArrayList<>(n.getDatabases());
      ConnectionLogger.INSTANCE.logDatabaseCount(n, collections.size());
      final ReplicaSetNode replicaSet = n.getReplicaSet();
      if (replicaSet != null)
      {
        // The listener is set again on every expansion. It refreshes only the replica set node, on
        // the UI thread through Display.getDefault(), and skips the refresh once the tree is
        // disposed.
        n.getConnection().setChangeListener(() -> Display.getDefault().asyncExec(() -> {
          if (treeViewer.getTree().isDisposed())
            return;
          treeViewer.refresh(replicaSet, true);
        }));
        // Index 0 puts the replica set above the databases.
        collections.add(0, replicaSet);
      }
      return collections.toArray();
    }
    if (element instanceof DatabaseNode)
    {
      DatabaseNode n = (DatabaseNode) element;
      List<SourceItem> result = new ArrayList<>();
      // External databases get no folders, matching hasChildren returning false for them.
      if (!n.isExternal())
      {
        result.add(n.getCollectionsFolder());
        // The functions folder needs both SHOW_FUNCTIONS and an effective server version of at
        // least 3.4.
        if (n.getConnection().isEffectiveVersionOrLater(ServerVersion.of(3, 4)) && (showFlags & SHOW_FUNCTIONS) > 0)
          result.add(n.getFunctionsFolder());
        result.add(n.getUsersFolder());
        if ((showFlags & SHOW_VIEWS) > 0)
          result.add(n.getViewsFolder());
        // An empty database starts a background load here; expandFolder later refreshes the
        // folders and opens the collections folder.
        if (!n.hasCollections())
          expandFolder(n);
      }
      return result.toArray();
    }
    if (element instanceof ProcedureTreeNode)
    {
      return loadProcedureChildren((ProcedureTreeNode) element);
    }
    if (element instanceof SystemCollectionTreeNode)
      return loadSystemCollectionChildren((SystemCollectionTreeNode) element);
    if (element instanceof CollectionTreeNode)
    {
      return loadCollectionChildren((CollectionTreeNode) element);
    }
    if (element instanceof FunctionsFolder)
      return loadViewChildren((FunctionsFolder) element);
    // Without SHOW_INDEXES a CollectionNode reaches the final empty array, as in hasChildren.
    if ((showFlags & SHOW_INDEXES) > 0 && element instanceof CollectionNode)
      return loadIndexChildren((CollectionNode) element);
    if (element instanceof ReplicaSetNode)
    {
      ReplicaSetNode replicaSetNode = (ReplicaSetNode) element;
      // Members are re-read on every expansion rather than cached here.
      return replicaSetNode.refreshMembers().toArray();
    }
    return new Object[0];
  }

  /**
   * Starts a background load of collection names only while the folder is not loaded, and returns
   * the current children at once, possibly none; the viewer is refreshed again when names arrive.
   */
  private Object[] loadCollectionChildren(final CollectionTreeNode collectionFolder)
  {
    final SourceItem treeParent = (SourceItem) collectionFolder;
    final MongoConnection connection = treeParent.getConnection();

    if (!collectionFolder.isLoaded())
    {
      Logger.debug("CTCP: Loading collection names for " + collectionFolder.getDatabaseName());
      // The callback's work is posted with display.asyncExec, so the folder, the shared
      // selectedPath and the tree are changed only on the UI thread.
      List<CollectionTreeNode> list = connection.getCollectionsAsyncWithFlag(collectionFolder.getDatabaseName(), false, (e) -> {
        display.asyncExec(() -> {
          // Invalidation runs before the children are counted and searched, so both steps read the
          // folder after invalidate().
          collectionFolder.invalidate();
          ConnectionLogger.INSTANCE.logCollectionCount(collectionFolder.getConnectionName(), collectionFolder.getChildren().size());
          CollectionItemNode itemToReselect = null;
          if (!selectedPath.isEmpty())
          {
            for (CollectionNode collection : collectionFolder.getChildren())
            {
              // E.g. database "shop" and collection "orders" match a selectedPath of
              // "shop.orders".
              if (selectedPath.equals(collectionFolder.getDatabaseName() + "." + collection.getName()))
              {
                Logger.debug("re-selecting previously selected item");
                selectedPath = "";
                itemToReselect = collection;
                break;
              }
            }
          }
          // Stops before refreshing a viewer that is null or whose tree or control is disposed.
          if (treeViewer == null || treeViewer.getTree().isDisposed() || treeViewer.getControl().isDisposed())
            return;
          treeViewer.refresh(collectionFolder, true);
          if (itemToReselect == null)
            return;
          // Selection follows the refresh, so the re-selected item is already in the viewer.
          treeViewer.setSelection(new StructuredSelection(itemToReselect));
        });
      }, true);
      // A non-null result came straight back from the call: the folder is invalidated and a
      // refresh is queued so the viewer picks up the names.
      if (list != null)
      {
        collectionFolder.invalidate();
        refreshLater(collectionFolder);
      }
    }
    return collectionFolder.getChildren().toArray();
  }

  /**
   * Queues a refresh of one element on the UI thread; nothing is queued once the display is
   * disposed, and the task re-checks the tree because it may be gone by the time it runs.
   */
  private void refreshLater(Object o)
  {
    if (display.isDisposed())
      return;
    display.asyncExec(() -> {
      if (treeViewer.getTree() == null || treeViewer.getTree().isDisposed())
        return;
      treeViewer.refresh(o, true);
    });
  }

  /**
   * Same load, re-select and refresh steps as loadCollectionChildren, but for a FunctionsFolder
   * filled through getViewsAsync with ViewNode children.
   */
  private Object[] loadViewChildren(FunctionsFolder functionsFolder)
  {
    final SourceItem treeParent = (SourceItem) functionsFolder;
    final MongoConnection connection = treeParent.getConnection();

    if (!functionsFolder.isLoaded())
    {
      Logger.debug("CTCP: Loading view names for " + functionsFolder.getDatabaseName());
      final List<ViewNode> list = connection.getViewsAsync(functionsFolder.getDatabaseName(), (e) -> {
        display.asyncExec(() -> {
          functionsFolder.invalidate();
          ConnectionLogger.INSTANCE.logCollectionCount(functionsFolder.getConnectionName(), functionsFolder.getChildren().size());
          ViewNode itemToReselect = null;
          if (!selectedPath.isEmpty())
          {
            for (ViewNode collection : functionsFolder.getChildren())
            {
              if (selectedPath.equals(functionsFolder.getDatabaseName() + "." + collection.getName()))
              {
                Logger.debug("re-selecting previously selected item");
                selectedPath = "";
                itemToReselect = collection;
                break;
              }
            }
          }
          // Here only tree disposal is checked, not a null treeViewer.
          if (treeViewer.getTree().isDisposed())
            return;
          treeViewer.refresh(functionsFolder, true);
          if (itemToReselect == null)
            return;
          treeViewer.setSelection(new StructuredSelection(itemToReselect));
        });
      });
      if (list != null)
      {
        functionsFolder.invalidate();
        refreshLater(functionsFolder);
      }
    }

    return functionsFolder.getChildren().toArray();
  }

  /**
   * Same steps for system collection names; the extra true argument is passed to
   * getSystemCollectionsAsyncWithFlag.
   */
  private Object[] loadSystemCollectionChildren(final SystemCollectionTreeNode systemCollectionTreeNode)
  {
    final SourceItem treeParent = systemCollectionTreeNode;
    final MongoConnection connection = treeParent.getConnection();

    if (!systemCollectionTreeNode.isLoaded())
    {
      Logger.debug("CTCP: Loading system collection names for " + systemCollectionTreeNode.getDatabaseName());
      final List<IndexNode> list = connection.getSystemCollectionsAsyncWithFlag(systemCollectionTreeNode.getDatabaseName(), (e) -> {
        display.asyncExec(() -> {
          systemCollectionTreeNode.invalidate();
          ConnectionLogger.INSTANCE.logCollectionCount(systemCollectionTreeNode.getConnectionName(), systemCollectionTreeNode.getChildren().size());
          CollectionNode itemToReselect = null;
          if (!selectedPath.isEmpty())
          {
            for (CollectionNode collection : systemCollectionTreeNode.getChildren())
            {
              if (selectedPath.equals(systemCollectionTreeNode.getDatabaseName() + "." + collection.getName()))
              {
                Logger.debug("re-selecting previously selected item");
                selectedPath = "";
                itemToReselect = collection;
                break;
              }
            }
          }
          if (treeViewer.getTree().isDisposed())
            return;
          treeViewer.refresh(systemCollectionTreeNode, true);
          if (itemToReselect == null)
            return;
          treeViewer.setSelection(new StructuredSelection(itemToReselect));
        });
      }, true);
      if (list != null)
      {
        systemCollectionTreeNode.invalidate();
        refreshLater(systemCollectionTreeNode);
      }
    }

    return systemCollectionTreeNode.getChildren().toArray();
  }

  /**
   * Same steps for a ProcedureTreeNode, whose children are BucketNodes from getGridFsBucketsAsync.
   */
  private Object[] loadProcedureChildren(final ProcedureTreeNode procedureFolder)
  {
    final SourceItem treeParent = procedureFolder;
    final MongoConnection connection = treeParent.getConnection();

    if (!procedureFolder.isLoaded())
    {
      Logger.debug("CTCP: Loading view names for " + procedureFolder.getDatabaseName());
      final List<BucketNode> list = connection.getGridFsBucketsAsync(procedureFolder.getDatabaseName(), (e) -> {
        display.asyncExec(() -> {
          procedureFolder.invalidate();
          ConnectionLogger.INSTANCE.logCollectionCount(procedureFolder.getConnectionName(), procedureFolder.getChildren().size());
          BucketNode itemToReselect = null;
          if (!selectedPath.isEmpty())
          {
            for (BucketNode collection : procedureFolder.getChildren())
            {
              if (selectedPath.equals(procedureFolder.getDatabaseName() + "." + collection.getName()))
              {
                Logger.debug("re-selecting previously selected item");
                selectedPath = "";
                itemToReselect = collection;
                break;
              }
            }
          }
          if (treeViewer.getTree().isDisposed())
            return;
          treeViewer.refresh(procedureFolder, true);
          if (itemToReselect == null)
            return;
          treeViewer.setSelection(new StructuredSelection(itemToReselect));
        });
      });
      if (list != null)
      {
        procedureFolder.invalidate();
        refreshLater(procedureFolder);
      }
    }

    return procedureFolder.getChildren().toArray();
  }

  /**
   * Loads a database's collection names, then refreshes all four folders and opens the collections
   * folder, either from the callback or right away when names return at once.
   */
  private void expandFolder(final DatabaseNode n)
  {
    List<String> kids = n.getConnection().getCollectionsAsync(n.getName(), false, (e) -> {
      // No UI work is queued if the display is missing or disposed.
      if (display == null || display.isDisposed())
        return;
      display.asyncExec(() -> {
        if (treeViewer == null || SwtHelper.isWidgetNullOrDisposed(treeViewer.getTree()))
          return;
        n.invalidate();
        // Redraw is off during the four refreshes and the expand, and the finally block turns it
        // back on even if one of them throws.
        treeViewer.getTree().setRedraw(false);
        try
        {
          treeViewer.refresh(n.getCollectionsFolder(), true);
          treeViewer.refresh(n.getFunctionsFolder(), true);
          treeViewer.refresh(n.getViewsFolder(), true);
          treeViewer.refresh(n.getUsersFolder(), true);
          treeViewer.setExpandedState(n.getCollectionsFolder(), true);
        }
        finally
        {
          treeViewer.getTree().setRedraw(true);
        }
      });
    });
    // Names were returned directly: invalidate, then only expand the collections folder on the UI
    // thread. This task does not check for a disposed tree.
    if (kids != null)
    {
      n.invalidate();
      display.asyncExec(() -> {
        treeViewer.getTree().setRedraw(false);
        try
        {
          treeViewer.setExpandedState(n.getCollectionsFolder(), true);
        }
        finally
        {
          treeViewer.getTree().setRedraw(true);
        }
      });
    }
  }

  /**
   * Index names are loaded only while the collection has no loaded children. Each IndexNode is
   * built with the collection as parent and not stored here; the result is read back through
   * getChildren().
   */
  protected Object[] loadIndexChildren(final CollectionNode collectionItemNode)
  {
    final SourceItem treeParent = collectionItemNode;
    final MongoConnection connection = treeParent.getConnection();
    if (!collectionItemNode.hasLoadedChildren())
    {
      Logger.debug("Loading index names");
      List<String> list = connection.getIndexNamesAsync(collectionItemNode.getDatabaseName(), collectionItemNode.getName(), collectionItemNode.isNodeBusy(), (e) -> {
        display.asyncExec(() -> {
          // The callback ignores its argument: it clears the node and re-reads names with the
          // blocking getIndexNames. A null list leaves the node empty.
          collectionItemNode.clear();
          List<String> list2 = connection.getIndexNames(collectionItemNode.getDatabaseName(), collectionItemNode.getName(), collectionItemNode.isNodeBusy());
          if (list2 != null){
            for (String s : list2)
              new IndexNode(s, collectionItemNode);
          }
          if (treeViewer.getTree().isDisposed())
            return;
          treeViewer.refresh(collectionItemNode, true);
        });
      });
      if (list != null)
      {
        // Clearing first keeps a repeated load from adding duplicate index nodes.
        collectionItemNode.clear();
        for (String s : list)
          new IndexNode(s, collectionItemNode);
      }
    }
    return collectionItemNode.getChildren().toArray();
  }

  @Override
  public Object getParent(Object element)
  {
    // Non-SourceItem elements have no parent, so the viewer treats them as roots.
    if (element instanceof SourceItem)
    {
      return ((SourceItem) element).getParentNode();
    }
    return null;
  }

  /**
   * Must agree with getChildren, otherwise the expand arrow is wrong. A non-external
   * DatabaseNode reports true before anything is loaded, and a ReplicaSetNode always reports
   * true because its members are fetched on expansion.
   */
  @Override
  public boolean hasChildren(Object element)
  {
    if (element instanceof ConnectionNode)
    {
      return !((ConnectionNode) element).getDatabases().isEmpty();
    }
    if (element instanceof DatabaseNode)
    {
      return !((DatabaseNode) element).isExternal();
    }
    // A folder shows an expand arrow only once it already holds children.
    if (element instanceof ConnectionTreeLeaf)
    {
      return !((ConnectionTreeLeaf) element).getChildren().isEmpty();
    }
    // Same flag test as getChildren, so collections show no arrow unless indexes are displayed.
    if ((showFlags & SHOW_INDEXES) > 0 && element instanceof CollectionNode)
      return !((CollectionNode) element).getChildren().isEmpty();
    if (element instanceof ReplicaSetNode)
      return true;
    return false;
  }

  /**
   * Gets the root element(s) of the tree
   */
  @Override
  public Object[] getElements(Object parent)
  {
    // Only a List input yields roots; null or any other input gives an empty tree.
    if (parent instanceof List<?>)
    {
      try
      {
        return ((List<?>) parent).toArray();
      }
      catch (ClassCastException ex)
      {
        return new Object[0];
      }
    }
    else
    {
      return new Object[0];
    }
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  }

  // selects the database node with the given name under the given connection
  public void selectCollectionByName(MongoConnection connection, String dbCollection)
  {
    // Only the inner loop breaks, so when several top-level items hold the same connection, the
    // last one with a matching database decides.
    DatabaseNode target = null;
    TreeItem[] dbItems = treeViewer.getTree().getItems();
    for (TreeItem item : dbItems)
    {
      if (item.getData() instanceof ConnectionNode
              && ((ConnectionNode) item.getData()).getConnection() == connection)
      {
        for (DatabaseNode collection : ((ConnectionNode) item.getData()).getDatabases())
        {
          if (collection.getName().equals(dbCollection))
          {
            target = collection;
            break;
          }
        }
      }
    }
    if (target != null)
    {
      // Passing true also scrolls the selected node into view.
      treeViewer.setSelection(new StructuredSelection(target), true);
    }
  }

  /**
   * Expands the named database, refreshes each folder still empty, then looks for the name among
   * collections, then views, then functions. The first hit opens its folder and is selected,
   * ending every loop through the outer label.
   */
  public void selectNodeByPath(MongoConnection connection, String database, String node)
  {
    CollectionItemNode target = null;
    TreeItem[] dbItems = treeViewer.getTree().getItems();
    outer:
    for (TreeItem item : dbItems)
    {
      if (item.getData() instanceof ConnectionNode
              && ((ConnectionNode) item.getData()).getConnection() == connection)
      {
        for (DatabaseNode collection : ((ConnectionNode) item.getData()).getDatabases())
        {
          if (collection.getName().equals(database))
          {
            treeViewer.setExpandedState(collection, true);
            if (!collection.hasCollections())
            {
              collection.getCollectionsFolder().invalidate();
              treeViewer.refresh(collection.getCollectionsFolder(), true);
            }
            if (!collection.hasViews())
            {
              collection.getViewsFolder().invalidate();
              treeViewer.refresh(collection.getViewsFolder(), true);
            }
            if (!collection.hasFunctions())
            {
              collection.getFunctionsFolder().invalidate();
              treeViewer.refresh(collection.getFunctionsFolder(), true);
            }
            // The lists are cast without checks to the element type each loop expects.
            for (CollectionNode col : (List<CollectionNode>) collection.getCollections())
            {
              if (col.getName().equals(node))
              {
                treeViewer.setExpandedState(collection.getCollectionsFolder(), true);
                target = col;
                break outer;
              }
            }
            for (SystemCollectionNode v : (List<SystemCollectionNode>) collection.getViews())
            {
              if (v.getName().equals(node))
              {
                treeViewer.setExpandedState(collection.getViewsFolder(), true);
                target = v;
                break outer;
              }
            }
            for (ViewNode v : (List<ViewNode>) collection.getFunctions())
            {
              if (v.getName().equals(node))
              {
                treeViewer.setExpandedState(collection.getFunctionsFolder(), true);
                target = v;
                break outer;
              }
            }
          }
        }
      }
    }
    if (target != null)
    {
      treeViewer.setSelection(new StructuredSelection(target), true);
    }
  }

  /**
   * Returns the first top-level node whose connection is the same object, not an equal one, or
   * null.
   */
  public ConnectionNode findConnectionNode(MongoConnection connection)
  {
    TreeItem[] dbItems = treeViewer.getTree().getItems();
    for (TreeItem item : dbItems)
    {
      if (item.getData() instanceof ConnectionNode)
      {
        ConnectionNode node = (ConnectionNode) item.getData();
        if (node.getConnection() == connection)
          return node;
      }
    }
    return null;
  }

  /**
   * Returns the first DatabaseNode named db under the given connection's top-level item, or null.
   */
  public DatabaseNode findFolderNode(MongoConnection connection, String db)
  {
    TreeItem[] dbItems = treeViewer.getTree().getItems();
    for (TreeItem item : dbItems)
    {
      if (item.getData() instanceof ConnectionNode
              && ((ConnectionNode) item.getData()).getConnection() == connection)
      {
        for (DatabaseNode folder : ((ConnectionNode) item.getData()).getDatabases())
        {
          if (folder.getName().equals(db))
          {
            return folder;
          }
        }
      }
    }
    return null;
  }
}
