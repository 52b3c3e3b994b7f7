/*
 * Handles the server test button: it saves the dialog into its working copy and asks the
 * connection manager to test that copy, keeping the test buttons disabled until the result
 * arrives. A named background thread waits for the result and ignores it, logging any failure at
 * debug level, so the UI thread never blocks. Unlike the local test, no driver check is made
 * first.
 */
package t3.veltavio.connection;

import com.google.common.util.concurrent.ListenableFuture;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import app.utils.connman.ConnectionContext;
import t3.utils.gui.dialogs.MessageDialogs;

class TestServer3tListener extends SelectionAdapter
  {
  final SqlConnectionDialog dialog;

  TestServer3tListener(SqlConnectionDialog parent)
    {
    this.dialog = parent;
    }

  @Override
  public void widgetSelected(SelectionEvent se)
    {
    dialog.setTestButtonsEnabled(false);
    Runnable reenable = () -> dialog.setTestButtonsEnabled(true);
    try
      {
      // false keeps the original connection unchanged.
      dialog.saveToInfo(false);
      ConnectionContext context = new ConnectionContext(dialog.getShell(), true);
      context.setCancelCallback(dialog.connectionManager::cancelTest);
      context.setOnComplete(() ->
        Display.getDefault()
          .asyncExec(() ->
            {
            dialog.connectionManager.cancelTest();
            reenable.run();
            }));
      context.setTaskInfo("Testing connection on Server 3T", dialog.workingInfo.getName());

      ListenableFuture cf = dialog.connectionManager.testConnection(dialog.workingInfo,
        context);
      if (cf == null)
        {
        reenable.run();
        }
      else
        {
        NamedThread nt = new NamedThread(() ->
          {
          try
            {
            cf.get();
            }
          catch (Exception e)
            {
            Logger.debug(e);
            }
          // SWT widgets must be touched on the UI thread, so re-enabling is posted with asyncExec.
          Display.getDefault().asyncExec(reenable);
          }, "SqlConnectionDialog::TestConnection.getServer3tResult");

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
