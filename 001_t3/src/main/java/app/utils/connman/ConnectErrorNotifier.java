package app.utils.connman;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shows the error, then still notifies the listener with a MongoConnection built from the settings, so
 * callers always get a callback.
 */
class ConnectErrorNotifier
implements Runnable
{
	final ConnectTask task;
	final ConnectionException error;

	ConnectErrorNotifier(ConnectTask task, ConnectionException error)
	{
		this.task = task;
		this.error = error;
	}

	@Override
	public void run()
	{
		MessageDialogs.showErrorWithCause(this.task.shell, "Connection Error", "Failed to connect to " + this.task.connection, this.error);
		this.task.listener.connectionRefreshed(this.task.originalConnection, new MongoConnection(this.task.connection));
	}
}
