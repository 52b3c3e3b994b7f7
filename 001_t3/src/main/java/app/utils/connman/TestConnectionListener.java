/*
 * Tests the connection described by the dialog's form in the background, and keeps the dialog's
 * buttons disabled until the test ends.
 */
package app.utils.connman;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import t3.utils.NamedThread;

class TestConnectionListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  TestConnectionListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.setButtonsEnabled(false);

    // The form is written into the dialog's copy, which is what gets tested. Invalid input is shown
    // to the user and the buttons are enabled again before returning, so the dialog never stays locked.
    try {
      dialog.applyInput();
    }
    catch(Exception ex) {
      dialog.showError(ex);
      dialog.setButtonsEnabled(true);
      return;
    }

    // The first cancel callback shuts the connection manager down. On completion, work moves to
    // the UI thread through asyncExec, since SWT widgets may only be touched there, to shut down,
    // re-enable the buttons and mark the dialog as tested.
    ConnectionContext cctx = new ConnectionContext(dialog.getShell(), true);

    cctx.setCancelCallback(dialog.connectionManager::shutdown);
    cctx.setOnComplete(() -> Display
                       .getDefault()
                       .asyncExec(() -> {
                         dialog.connectionManager.shutdown();
                         dialog.setButtonsEnabled(true);
                         dialog.setTested(true);
                       }));

    MongoConnectionInfo ci = dialog.getConnectionInfo();

    cctx.setTaskInfo("Testing connection", ci.getName());

    Future<MongoConnection> f = dialog.connectionManager.connectWithAction(ci, ConnectionAction.TEST_CONNECTION, cctx);
    // With a null future there is nothing to wait on, so the buttons are re-enabled at once.
    if(f == null) {
      dialog.setButtonsEnabled(true);
      return;
    }

    // Waits off the UI thread for the connection and closes it if one came back. Cancellation and
    // failure are ignored, and then the buttons are re-enabled on the UI thread.
    Thread getter = new NamedThread(() -> {
      try {
        MongoConnection close = f.get();
        if(close != null) {
          close.close();
        }
      }
      catch(CancellationException | ExecutionException | InterruptedException e1) {
        // ignore
      }
      Display.getDefault().asyncExec(() -> dialog.setButtonsEnabled(true));
    }, "ConnectionDialog::TestConnection.getConnection");

    // Set before start, this callback makes a cancel interrupt the waiting thread.
    cctx.setCancelCallback(getter::interrupt);

    getter.start();
  }

}
