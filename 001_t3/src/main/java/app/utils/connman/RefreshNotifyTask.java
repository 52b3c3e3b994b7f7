/*
 * Delivers a refresh outcome to the listener on the display thread: refreshedConnection is the
 * original connection when the refresh succeeded, otherwise the reconnect result, which may be
 * null.
 */
package app.utils.connman;

class RefreshNotifyTask
implements Runnable
{
	final ConnectionManager owner;
	final ConnectionRefreshListener listener;
	final MongoConnection originalConnection;
	final MongoConnection refreshedConnection;

	RefreshNotifyTask(ConnectionManager owner, ConnectionRefreshListener listener, MongoConnection originalConnection, MongoConnection refreshedConnection)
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
