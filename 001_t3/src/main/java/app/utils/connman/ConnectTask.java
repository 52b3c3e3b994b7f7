/*
 * Connects one prepared connection away from the UI thread and reports back through the shell's
 * display: ConnectResultNotifier on success, ConnectErrorNotifier on ConnectionException. When the
 * shell is missing, nothing is posted and the listener gets no callback.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

class ConnectTask
implements Runnable
{
	final ConnectionManager owner;
	final Shell shell;
	final MongoConnectionInfo connection;
	final ConnectionRefreshListener listener;
	final MongoConnection originalConnection;

	ConnectTask(ConnectionManager owner, Shell shell, MongoConnectionInfo connection, ConnectionRefreshListener listener, MongoConnection originalConnection)
	{
		this.owner = owner;
		this.shell = shell;
		this.connection = connection;
		this.listener = listener;
		this.originalConnection = originalConnection;
	}

	@Override
	public void run()
	{
		// A null or disposed shell has no display to post to, so the task ends before connecting.
		if (this.shell == null || this.shell.isDisposed()) return;
		MongoConnection refreshedConnection = null;

		try {
			refreshedConnection = this.owner.connectTo(this.connection);
		} catch (ConnectionException error) {
			this.shell.getDisplay().asyncExec(new ConnectErrorNotifier(this, error));
			return;
		}

		this.shell.getDisplay().asyncExec(new ConnectResultNotifier(this, refreshedConnection));
	}
}
