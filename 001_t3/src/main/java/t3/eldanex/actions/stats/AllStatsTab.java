/*
 * Shows collection statistics for every collection of one database. create builds the tab and then
 * initializes it. The state constructor rebuilds the tab without a connection and leaves
 * restoreFrom to read again once the saved connection is found. fetch hands the request to the
 * connection manager, and the ready result goes to onResult unchanged.
 */
package t3.eldanex.actions.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.state.StateParams;

/**
 * All Collection Statistics of every collection of a database, read from the server and shown as a document.
 */
public final class AllStatsTab extends StatsTab
{
  static final String TAB_TYPE = "AllStatsTab";

  public static AllStatsTab create(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    AllStatsTab tab = new AllStatsTab(parent, appWindow, connection);
    tab.initialize();
    return tab;
  }

  AllStatsTab(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    super(parent, appWindow, connection, TAB_TYPE, "All Collection Statistics", "Reading collection statistics");
  }

  AllStatsTab(StatsTabState state, StateParams params)
  {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null);
    restoreFrom(state);
  }

  @Override
  void fetch(Display display, MongoConnection connection, String database, String collection)
  {
    connection.getConnectionManager().fetchAllCollectionStats(connection, database,
        result -> {
          onResult(display, result);
          // Unlike the error callback, this callback must return a value, so it returns null after
          // passing the result on.
          return null;
        },
        error -> onFailure(display, error));
  }
}
