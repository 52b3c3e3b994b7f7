package app.utils.connman;

/**
 * Posted to the display thread so the listener runs there. refreshedConnection is null when both
 * the refresh and the reconnect failed.
 */
class RefreshNotifyTask
implements Runnable
{
	final ConnectionManager owner;
	final ConnectionRefreshListener listener;
	final Connection2 originalConnection;
	final Connection2 refreshedConnection;

	RefreshNotifyTask(ConnectionManager owner, ConnectionRefreshListener listener, Connection2 originalConnection, Connection2 refreshedConnection)
	{
		this.owner = owner;
		this.listener = listener;
		this.originalConnection = originalConnection;
		this.refreshedConnection = refreshedConnection;
	}

	@Override
	public void run()
	{
		this.listener.connectionRefreshed(this.originalConnection, this.refreshedConnection);
	}
}
