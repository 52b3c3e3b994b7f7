/*
 * Hands a successful connect result, paired with the task's original connection, to the task's
 * listener once the display thread runs it.
 */
package app.utils.connman;

class ConnectResultNotifier
implements Runnable
{
	final ConnectTask task;
	final MongoConnection connection;
	ConnectResultNotifier(ConnectTask task, MongoConnection connection)
	{
		this.task = task;
		this.connection = connection;
	}

	@Override
	public void run()
	{
		this.task.listener.connectionRefreshed(this.task.originalConnection, this.connection);
	}
}
