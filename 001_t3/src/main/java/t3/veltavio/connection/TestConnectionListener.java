/*
 * Handles the Test Connection button: it checks the driver, saves the dialog into its working copy
 * without touching the original, and asks the connection manager to connect. The test buttons stay
 * disabled until the test completes, fails to start or its connection is closed, and are then
 * re-enabled on the UI thread.
 */
package t3.veltavio.connection;

import com.google.common.util.concurrent.ListenableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.NamedThread;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionContext;
import t3.utils.gui.dialogs.MessageDialogs;

class TestConnectionListener extends SelectionAdapter
  {
  final SqlConnectionDialog dialog;

  TestConnectionListener(SqlConnectionDialog parent)
    {
    this.dialog = parent;
    }

  @Override
  public void widgetSelected(SelectionEvent se)
    {
    // A missing driver stops here with a dialog, before any button is disabled.
    if (!dialog.workingInfo.format.checkDriverAvailable())
      {
      DriverDialogs.showMissingDriver(AppWindow.current(), dialog.workingInfo.format);
      return;
      }
    dialog.setTestButtonsEnabled(false);
    Runnable reenable = () -> dialog.setTestButtonsEnabled(true);

    try
      {
      // Uses the current, unsaved dialog values; false keeps the original connection unchanged.
      dialog.saveToInfo(false);
      ConnectionContext context = new ConnectionContext(dialog.getShell(), true);
      context.setCancelCallback(dialog.connectionManager::cancelTest);
      context.setOnComplete(() ->
        Display.getDefault().asyncExec(() ->
          {
          // The completion callback also calls cancelTest, then re-enables the buttons, both on
          // the UI thread.
          dialog.connectionManager.cancelTest();
          reenable.run();
          }));
      context.setTaskInfo("Testing connection", dialog.workingInfo.getName());

      ListenableFuture cf = dialog.connectionManager.connectWithUpdate(dialog.workingInfo, ConnectionAction.TEST_CONNECTION, context);
      // A null future means no test was started, so the buttons come back at once.
      if (cf == null)
        {
        reenable.run();
        }
      else
        {
        // wait for the test connection off the UI thread and close it again
        NamedThread nt = new NamedThread(() ->
          {
          try
            {
            t3.veltavio.jdbc.SqlConnection connection = (t3.veltavio.jdbc.SqlConnection) cf.get();
            if (connection != null)
              {
              connection.close();
              }
            }
          catch (Exception e)
            {
            Logger.debug(e);
            }
          Display.getDefault().asyncExec(reenable);
          }, "SqlConnectionDialog::TestConnection.getConnection");

        // Once the waiting thread exists, cancelling interrupts it instead of calling cancelTest.
        context.setCancelCallback(nt::interrupt);
        nt.start();
        }
      }
    catch (Exception e)
      {
      MessageDialogs.showErrorFromException(dialog.getShell(), "Test Connection", e);
      reenable.run();
      }
    }

  }
