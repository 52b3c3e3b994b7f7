/*
 * Shows one index definition of a collection as a result document. The factory and the state
 * constructor both go through the private constructor, which stores the index name and target and
 * sets the title. The state form rebuilds the tab with no connection and reads again once the
 * saved connection is found. refresh lists the collection's indexes in an AsyncRunner job, picks
 * the one whose name matches and posts the result back with asyncExec. getState saves the
 * database, collection and index so the tab can be rebuilt.
 */
package t3.eldanex.actions.stats;

import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.utils.QueryTask;
import t3.utils.TabRegistry;
import t3.utils.TabType;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swt.dock.DockItem;

/**
 * Read-only tab showing the properties of one index of a collection: its definition as the server
 * lists it.
 */
public final class IndexPropertiesTab extends ServerStatusTabBase
{
  static final String TAB_TYPE = "IndexPropertiesTab";

  /**
   * The dock item the tab lives in, used only to register the help context.
   */
  private final DockItem tabItem;
  private String indexName;

  public static IndexPropertiesTab create(Composite parent, AppWindow appWindow, MongoConnection connection,
      String database, String collection, String indexName, DockItem tabItem)
  {
    IndexPropertiesTab tab = new IndexPropertiesTab(parent, appWindow, connection, database, collection,
        indexName, tabItem);
    tab.initialize();
    return tab;
  }

  private IndexPropertiesTab(Composite parent, AppWindow appWindow, MongoConnection connection, String database,
      String collection, String indexName, DockItem tabItem)
  {
    super(parent, appWindow, connection);
    this.tabItem = tabItem;
    this.indexName = indexName;
    setDatabaseName(database);
    setCollectionName(collection);
    titleLabel.setText("Index Properties: " + indexName);
  }

  IndexPropertiesTab(StatsTabState state, StateParams params)
  {
    // The index name and target come from the state keys that getState writes, while the parent,
    // window and dock item come from the restore parameters.
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null,
        (String) state.get("database"), (String) state.get("collection"), (String) state.get("index"),
        (DockItem) params.get("tabItem"));
    restoreState(state, (Consumer<MongoConnection>) connection -> runLater(this::refresh));
  }

  public void registerHelpContext()
  {
    TabRegistry.register(tabItem, TabType.INDEX, getDatabaseName(), getCollectionName());
  }

  @Override
  public void perform()
  {
    refresh();
  }

  @Override
  public void refresh()
  {
    if (busy)
    {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    // These values are read here, before the asynchronous job starts, so the job works on a fixed
    // snapshot of the tab's target.
    final Display display = getDisplay();
    final MongoConnection connection = getConnection();
    final String database = getDatabaseName();
    final String collection = getCollectionName();
    final String index = indexName;
    AsyncRunner.run(() -> {
      RootDocument properties = null;
      // The loop scans every index without stopping, so if two definitions share a name the last
      // one wins; with no match, properties stays null and the result is empty.
      for (Document definition : connection.getDatabase(database).getCollection(collection).listIndexes())
      {
        if (index.equals(definition.getString("name")))
        {
          properties = BsonConverter.toRootField(definition);
        }
      }
      QueryTask queryRes = CollectionStatsTab.toResult(connection, database, collection, properties,
          "(1) {index: " + index + "}");
      if (display.isDisposed()) return;
      display.asyncExec(() -> {
        endOperation();
        showResult(queryRes, false);
      });
    }, ex -> {
      if (display.isDisposed()) return;
      display.asyncExec(() -> {
        reportError("Index Properties", ex);
        endOperation();
      });
    });
    beginOperation("Reading index properties", true, false);
  }

  @Override
  public void showResult(QueryTask queryRes, boolean append)
  {
    if (isDisposed()) return;
    super.showResult(queryRes, append);
    resultsView.getTreeView().getViewer().expandAll();
  }

  @Override
  public State getState()
  {
    StatsTabState state = new StatsTabState(TAB_TYPE);
    saveTabState(state);
    saveViewState(state);
    state.put("database", getDatabaseName());
    state.put("collection", getCollectionName());
    state.put("index", indexName);
    return state;
  }
}
