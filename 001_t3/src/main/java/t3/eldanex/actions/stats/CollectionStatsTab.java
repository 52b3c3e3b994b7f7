/*
 * Shows the statistics of one collection. create builds and initializes the tab, and the state
 * constructor rebuilds it with no connection and lets restoreFrom read again later. fetch asks the
 * connection manager for the stats of the tab's database and collection.
 */
package t3.eldanex.actions.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.state.StateParams;

/**
 * Collection Statistics of a collection, read from the server and shown as a document.
 */
public final class CollectionStatsTab extends StatsTab
{
  static final String TAB_TYPE = "CollectionStatsTab";

  public static CollectionStatsTab create(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    CollectionStatsTab tab = new CollectionStatsTab(parent, appWindow, connection);
    tab.initialize();
    return tab;
  }

  CollectionStatsTab(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    super(parent, appWindow, connection, TAB_TYPE, "Collection Statistics", "Reading collection statistics");
  }

  CollectionStatsTab(StatsTabState state, StateParams params)
  {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null);
    restoreFrom(state);
  }

  @Override
  void fetch(Display display, MongoConnection connection, String database, String collection)
  {
    // toResult wraps the raw stats document with a caption naming the collection; for a collection
    // named orders the caption is "(1) {orders stats}".
    connection.getConnectionManager().fetchCollectionStats(connection, database, collection,
        stats -> onResult(display, toResult(connection, database, collection, stats, "(1) {" + collection + " stats}")),
        error -> onFailure(display, error));
  }
}
