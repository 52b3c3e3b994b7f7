/*
 * Shows the statistics of one database. create builds and initializes the tab, and the state
 * constructor rebuilds it with no connection and lets restoreFrom read again later. fetch asks the
 * connection manager for the database's stats and ignores its collection argument.
 */
package t3.eldanex.actions.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.state.StateParams;

/**
 * Database Statistics of a database, read from the server and shown as a document.
 */
public final class DatabaseStatsTab extends StatsTab
{
  static final String TAB_TYPE = "DatabaseStatsTab";

  public static DatabaseStatsTab create(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    DatabaseStatsTab tab = new DatabaseStatsTab(parent, appWindow, connection);
    tab.initialize();
    return tab;
  }

  DatabaseStatsTab(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    super(parent, appWindow, connection, TAB_TYPE, "Database Statistics", "Reading database statistics");
  }

  DatabaseStatsTab(StatsTabState state, StateParams params)
  {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null);
    restoreFrom(state);
  }

  @Override
  void fetch(Display display, MongoConnection connection, String database, String collection)
  {
    // An empty collection name ties the result view to the database alone; for a database named
    // shop the caption reads "(1) {shop stats}".
    connection.getConnectionManager().fetchDatabaseStats(connection, database,
        stats -> onResult(display, toResult(connection, database, "", stats, "(1) {" + database + " stats}")),
        error -> onFailure(display, error));
  }
}
