/*
 * Shows the server's build info. create builds and initializes the tab, and the state constructor
 * rebuilds it with no connection and lets restoreFrom read again later. fetch asks the connection
 * manager for the build info.
 */
package t3.eldanex.actions.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.utils.state.StateParams;

/**
 * Server Info of the server (its build info), read from the server and shown as a document.
 */
public final class ServerInfoTab extends StatsTab
{
  static final String TAB_TYPE = "ServerInfoTab";

  public static ServerInfoTab create(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    ServerInfoTab tab = new ServerInfoTab(parent, appWindow, connection);
    tab.initialize();
    return tab;
  }

  ServerInfoTab(Composite parent, AppWindow appWindow, MongoConnection connection)
  {
    super(parent, appWindow, connection, TAB_TYPE, "Server Info", "Reading server build info");
  }

  ServerInfoTab(StatsTabState state, StateParams params)
  {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null);
    restoreFrom(state);
  }

  @Override
  void fetch(Display display, MongoConnection connection, String database, String collection)
  {
    // Build info belongs to the whole server, so the database and collection arguments go unused
    // and the ready result passes to onResult as it comes.
    connection.getConnectionManager().fetchBuildInfo(connection,
        result -> onResult(display, result),
        error -> onFailure(display, error));
  }
}
