package t3.eldanex.actions.currentop;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import com.mongodb.BasicDBObject;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.dropdowns.DropDownsHost;
import t3.eldanex.serverstatus.ServerStatusTabBase;
import t3.utils.al.tabs.DockManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swt.dock.DockItem;

/**
 * The current operations of a server, read with currentOp and shown as documents. With a host
 * and port only the operations of that member are listed. The tab closes when its connection
 * goes away.
 */
public final class ChartHandler extends ServerStatusTabBase implements DropDownsHost
{
  /**
   * Type name for saved states of this tab; ChartHandlerState reports it as its type.
   */
  static final String TAB_TYPE = "CurrentOperationsTab";

  private final String host;
  private final String port;

  /**
   * Use this factory: the constructor leaves initialize() to the caller.
   */
  public static ChartHandler create(Composite parent, AppWindow appWindow, MongoConnection connection,
      String host, String port)
  {
    ChartHandler tab = new ChartHandler(parent, appWindow, connection, host, port);
    tab.initialize();
    return tab;
  }

  /**
   * A null host means all operations are listed; the port is only used together with a host.
   */
  ChartHandler(Composite parent, AppWindow appWindow, MongoConnection connection, String host, String port)
  {
    super(parent, appWindow, connection);
    this.host = host;
    this.port = port;
    titleLabel.setText(host == null ? "Current Operations" : "Current Operations on " + host + ":" + port);
    // The tab listens to the tree view while it lives and stops once it is disposed.
    appWindow.getTreeView().addListener(this);
    addDisposeListener(e -> appWindow.getTreeView().removeListener(this));
  }

  /**
   * Built without a connection; restoreState supplies it later.
   */
  ChartHandler(ChartHandlerState state, StateParams params)
  {
    this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"), null,
        (String) state.get("host"), (String) state.get("port"));
    // The operations are read again once the saved connection is found.
    restoreState(state, connection -> runLater(this::refresh));
  }

  /**
   * Reads the current operations for the first time.
   */
  public void perform()
  {
    refresh();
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
    // The filter matches a member by "host:port", for example host "db1" and port "27017" give
    // "db1:27017".
    BasicDBObject filter = host == null ? null : new BasicDBObject("host", host + ":" + port);
    setFilter(appWindow.getController().getDocumentViewModel().showCurrentOperations(getConnection(), null, this,
        true, true, filter, null));
    // Starts after the fetch is requested and after the filter is set on the view.
    beginOperation("Reading current operations", true, false);
    refreshPending = false;
  }

  /**
   * The dock item that holds this tab.
   */
  public DockItem getTabItem()
  {
    return DockManager.findTabFor(this);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public void setOpenConnections(List openConnections)
  {
    // Current operations always belong to the tab's own connection; nothing to follow.
  }

  /**
   * Answers -1 (close the tab) when the change concerns this tab's connection.
   */
  @Override
  public int refreshTab(MongoConnection connection, String tabName)
  {
    // Connections are compared by identity; any other connection leaves the tab open (0).
    return connection == getConnection() ? -1 : 0;
  }

  @Override
  public State getState()
  {
    ChartHandlerState state = new ChartHandlerState();
    saveTabState(state);
    saveViewState(state);
    // A null host is stored as well, so a restored tab again lists all operations.
    state.put("host", host);
    state.put("port", port);
    return state;
  }
}
