/*
 * Concrete server status tab. Its refresh asks the connection manager to fetch the server status
 * and shows the resulting task in the inherited results tree, fully expanded. While an operation
 * is running, a refresh is refused with a warning. Otherwise the fetch is started and the
 * operation begun. Both fetch callbacks hand their work to the display with asyncExec; there the
 * operation is ended and the result or error is shown. A tab rebuilt from a saved descriptor
 * starts with no connection and refreshes once restoreState reports one.
 */
package t3.eldanex.serverstatus;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.actions.AppWindow;
import t3.utils.QueryTask;
import app.utils.connman.MongoConnection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Viewer for server status information via tabular format
 */
public final class ServerStatusTab extends ServerStatusTabBase
{
  private static final String TAB_TYPE = "ServerStatusTab";

  public static ServerStatusTab create(Composite parent, AppWindow appWindow,
      MongoConnection connection)
  {
    ServerStatusTab controller = new ServerStatusTab(parent, appWindow,
        connection);
    // initialize is called only after the constructor has finished, so the title label is already
    // set by then.
    controller.initialize();
    return controller;
  }

  public ServerStatusTab(Composite parent, AppWindow appWindow,
      MongoConnection connection)
  {
    super(parent, appWindow, connection);
    titleLabel.setText("Server Status");
  }

  public ServerStatusTab(ServerStatusTabDescriptor descriptor,
      StateParams params)
  {
    this((Composite) params.get("parent"),
        (AppWindow) params.get("appWindow"), null);
    
    // -- restore state, then refresh:
    // --------------------------------------------------------------
    restoreState(descriptor,
        (Consumer<MongoConnection>) connection -> {
          // The refresh is deferred with runLater instead of running inside the restore callback.
          runLater(this::refresh);
        });
  }

  @Override
  public void refresh()
  {
    if (busy)
    {
      MessageDialogs.showWarning(getShell(),
          "Busy", "Previous operation still running!");
    }
    else
    {
      Display display = getDisplay();
      getConnection().getConnectionManager().fetchServerStatus(
          getConnection(),
          (Consumer<QueryTask>) queryRes -> {
            // Both callbacks bail out once the display is disposed, because asyncExec on a
            // disposed display throws.
            if (display.isDisposed()) return;
            display.asyncExec(
                () -> {
                  endOperation();
                  showResult(queryRes, false);
                });
          },
          (Consumer<Throwable>) ex -> {
            if (display.isDisposed()) return;
            display.asyncExec(
                () -> {
                  reportError("Server Status", ex);
                  endOperation();
                });
          });
      // When refresh runs on the display thread, the blocks queued above cannot run before this
      // line. So the operation is begun before either one can end it.
      beginOperation("Reading server status", true, false);
      refreshPending = false;
    }
  }

  @Override
  public void showResult(QueryTask queryRes, boolean append)
  {
    if (isDisposed()) return;
    super.showResult(queryRes, append);
    resultsView.getTreeView().getViewer().expandAll();
  }

  /**
   * Packs both the tab-level and view-level state into a new descriptor that
   * ServerStatusTabDescriptor can turn back into a tab.
   */
  public final ServerStatusTabDescriptor createState()
  {
    ServerStatusTabDescriptor copy = new ServerStatusTabDescriptor();
    saveTabState(copy);
    saveViewState(copy);

    return copy;
  }

  @Override
  public State getState()
  {
    return createState();
  }
}
