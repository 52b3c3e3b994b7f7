package app.utils.connman;

/**
 * Used when a prompt was cancelled. On the display thread, the listener gets the original plus a
 * new MongoConnection built from fallbackConnection.
 */
class FallbackRefreshTask
implements Runnable
{
	final ConnectionManager owner;
	final ConnectionRefreshListener listener;
	final MongoConnection originalConnection;
	final MongoConnectionInfo fallbackConnection;

	FallbackRefreshTask(ConnectionManager owner, ConnectionRefreshListener listener, MongoConnection originalConnection, MongoConnectionInfo fallbackConnection)
	{
		this.owner = owner;
		this.listener = listener;
		this.originalConnection = originalConnection;
		this.fallbackConnection = fallbackConnection;
	}

	@Override
	public void run()
	{
		this.listener.connectionRefreshed(this.originalConnection, new MongoConnection(this.fallbackConnection));
	}
}
