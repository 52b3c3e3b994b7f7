package app.utils.connman;

/**
 * Told when a connection has been refreshed (or reopened) in place of the original one.
 */
@FunctionalInterface
public interface ConnectionRefreshListener {
	/**
	 * Both connections are passed so that holders of the original can replace their reference.
	 */
	void connectionRefreshed(MongoConnection originalConnection, MongoConnection refreshedConnection);
}
