/*
 * Builds a collection tab either fresh from a live connection or from saved state, and writes its
 * state back for persistence. Fresh tabs go through create, which runs initialize after
 * construction. Restored tabs start with a null connection and run their query only from the
 * callback passed to restoreConnection.
 */
package t3.eldanex.actions;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.MongoConnection;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swt.dock.DockItem;

/**
 * The tab that opens a collection's documents, with every editing action of the documents view.
 */
public class CollectionTab extends BaseCollectionTab {

  public static CollectionTab create(Composite parent, AppWindow appWindow, MongoConnection connection,
      DockItem tabItem, String database, String collection) {
    // initialize runs after the constructor has returned, so callers should use create rather than
    // the constructor.
    CollectionTab tab = new CollectionTab(parent, appWindow, connection, tabItem, database, collection);
    tab.initialize();
    return tab;
  }

  protected CollectionTab(Composite parent, AppWindow appWindow, MongoConnection connection,
      DockItem tabItem, String database, String collection) {
    super(parent, appWindow, connection, tabItem, database, collection);
    refreshCollectionTitle();
    initializeContent();
  }

  CollectionTab(CollectionTabState state, StateParams params) {
    // The connection is null here; database and collection are read back from the saved query
    // keys.
    super((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null,
        (DockItem) params.get("tabItem"), (String) state.get("query.database"),
        (String) state.get("query.collection"));
    refreshCollectionTitle();
    initializeContent();
    firstResult = false;

    restoreQuery(state);
    restorePaging(state);
    restoreColumns(state);

    // Once the saved connection is restored, the info bar shows it, the parent is repainted and
    // the query is handed to runAsync, so a restored tab reloads its documents.
    restoreConnection(state, (Consumer<MongoConnection>) connection -> {
      infoBar.setConnection(connection);
      getParent().redraw();
      runAsync(this::executeQuery);
    });
  }

  @Override
  public State getState() {
    CollectionTabState state = new CollectionTabState();
    saveCommon(state);
    saveQuery(state);
    savePaging(state);
    saveColumns(state);
    saveSort(state);
    writeState(state);
    // Written after the other save steps, so this value replaces anything they stored under the
    // same key.
    state.put("query.database", getDatabaseName());
    return state;
  }
}
