/*
 * Runs a connection test through the server from the connection dialog: it commits the dialog
 * input, opens a progress context, starts the test through the connection manager and keeps the
 * dialog buttons disabled until the test ends, is cancelled or fails to start. Button state and
 * the tests-run flag change only on the SWT UI thread through asyncExec.
 */
package app.utils.connman;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import t3.utils.NamedThread;

class TestThroughServerListener extends SelectionAdapter {

	final ConnectionDialog view;
	TestThroughServerListener(final ConnectionDialog view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.setButtonsEnabled( false );
		try {
			view.applyInput();
		} catch (Exception ex) {
			view.showError(ex);
			view.setButtonsEnabled( true );
			return;
		}
		final ConnectionContext dialog = new ConnectionContext(view.getShell(), true);
		dialog.setCancelCallback( view.connectionManager::shutdown );
		dialog.setOnComplete( () -> Display.getDefault().asyncExec( () -> {
			view.connectionManager.shutdown();
			view.setButtonsEnabled( true );
			view.setTestsRun( true );
		} ) );

		final MongoConnectionInfo info = view.getConnectionInfo();
		dialog.setTaskInfo("Testing connection on Server 3T", info.getName());
		final Future<?> task = view.connectionManager.testThroughServer( info, dialog );
		if( null == task ) {
			view.setButtonsEnabled( true );
		} else {
			// Waits for the task off the UI thread; any outcome, including cancel or interrupt,
			// still re-enables the buttons.
			final Thread thread = new NamedThread(() -> {
				try {
					task.get();
				} catch (CancellationException | ExecutionException | InterruptedException ignored) {
				}

				Display.getDefault().asyncExec(() -> view.setButtonsEnabled(true));
			}, "ConnectionDialog::TestConnection.getServer3tResult");
			// Cancelling now interrupts the waiting thread.
			dialog.setCancelCallback( thread::interrupt );
			thread.start();
		}
	}
}
