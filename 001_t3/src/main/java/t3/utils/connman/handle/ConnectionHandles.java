package t3.utils.connman.handle;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;

/**
 * Makes connection handles: for a saved connection, opened when first used, or for a connection
 * that is open already.
 */
public final class ConnectionHandles {

    private ConnectionHandles() {
    }

    /**
     * Only constructs a handle around the saved connection info; this method does no other work.
     */
    public static ConnectionHandle open(MongoConnectionInfo connectionInfo) {
        return new ConnectionHandle(connectionInfo);
    }

    /**
     * Wraps a connection that is already open.
     */
    public static ConnectionHandle toHandle(MongoConnection connection) {
        return new ConnectionHandle(connection);
    }
}
