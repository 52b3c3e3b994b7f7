package t3.eldanex.actions.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.utils.QueryTask;
import t3.utils.codec.query.CollectionView;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Server Info of the server (its build info), read from the server and shown as a document.
 */
public final class ServerInfoTab extends ServerStatusTabBase
{
  static final String TAB_TYPE = "ServerInfoTab";

  public static ServerInfoTab create(Composite parent, AppWindow appWindow, Connection2 connection)
  {
    ServerInfoTab tab = new ServerInfoTab(parent, appWindow, connection);
    tab.initialize();
    return tab;
  }

  ServerInfoTab(Composite parent, AppWindow appWindow, Connection2 connection)
  {
    super(parent, appWindow, connection);
    titleLabel.setText("Server Info");
  }

  ServerInfoTab(StatsTabState state, StateParams params)
  {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null);
    setDatabaseName((String) state.get("database"));
    setCollectionName((String) state.get("collection"));
    // The statistics are read again once the saved connection is found.
    restoreState(state, connection -> runLater(this::refresh));
  }

  @Override
  public void refresh()
  {
    // Only one fetch at a time; a second request warns the user and is dropped.
    if (busy)
    {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    Display display = getDisplay();
    Connection2 connection = getConnection();
    String database = getDatabaseName();
    String collection = getCollectionName();
    connection.getConnectionManager().fetchBuildInfo(connection,
        result -> onResult(display, result),
        error -> onFailure(display, error));
    beginOperation("Reading server build info", true, false);
    refreshPending = false;
  }

  private void onFailure(Display display, Throwable error)
  {
    if (display.isDisposed()) return;
    display.asyncExec(() -> {
      reportError("Server Info", error);
      endOperation();
    });
  }

  private void onResult(Display display, QueryTask result)
  {
    if (display.isDisposed()) return;
    display.asyncExec(() -> {
      endOperation();
      showResult(result, false);
    });
  }

  @Override
  public void showResult(QueryTask queryRes, boolean append)
  {
    if (isDisposed()) return;
    super.showResult(queryRes, append);
    resultsView.getTreeView().getViewer().expandAll();
  }

  /**
   * Wraps one statistics document, captioned, in a result for the view.
   */
  static QueryTask toResult(Connection2 connection, String database, String collection, Document2 stats, String caption)
  {
    QueryTask result = new QueryTask(CollectionView.of(connection, database, collection));
    if (stats != null)
    {
      stats.setCaption(caption);
      result.addListener(stats);
    }
    return result;
  }

  @Override
  public State getState()
  {
    StatsTabState state = new StatsTabState(TAB_TYPE);
    saveTabState(state);
    saveViewState(state);
    state.put2("database", getDatabaseName());
    state.put2("collection", getCollectionName());
    return state;
  }
}
