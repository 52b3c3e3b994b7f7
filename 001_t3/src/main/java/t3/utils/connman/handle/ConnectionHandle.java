package t3.utils.connman.handle;

import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.mongo.MongoConnector;

/**
 * A connection to a server that a task opens when it first needs it and shares between its users.
 * Each {@link #getConnection()} (or {@link #connect()}) is matched by a {@link #release()}; a
 * connection the handle opened itself is closed when the last user releases it. A handle made from
 * an open connection never closes that connection.
 */
public class ConnectionHandle implements AutoCloseable {

    private final MongoConnectionInfo connectionInfo;
    private final boolean owned;
    private MongoConnection connection;
    /**
     * Number of getConnection calls not yet matched by a release.
     */
    private int users;

    ConnectionHandle(MongoConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
        this.owned = true;
    }

    ConnectionHandle(MongoConnection connection) {
        this.connectionInfo = connection.getConnectionInfo();
        this.connection = connection;
        this.owned = false;
    }

    /** The open connection, opened on first use. */
    public synchronized MongoConnection getConnection() throws ConnectionException {
        // An owned connection that was closed is opened again. A borrowed one is returned as it
        // is, even if it is closed.
        if (connection == null || (owned && connection.isClosed())) {
            connection = MongoConnector.getInstance().connectSimple(connectionInfo);
        }
        // Counted only after a successful connect; a borrowed connection is counted too, so each
        // use still needs a release.
        users++;
        return connection;
    }

    public MongoConnection connect() throws ConnectionException {
        return getConnection();
    }

    /** Ends one use; the last one closes a connection this handle opened. */
    public synchronized void release() {
        // Extra releases never push the count below zero.
        if (users > 0) {
            users--;
        }
        // A release at zero users also closes an owned connection.
        if (users == 0) {
            closeOwned();
        }
    }

    /** Closes a connection this handle opened, whatever its users. */
    @Override
    public synchronized void close() {
        // After close, earlier users' releases do not change the count, and the next getConnection
        // opens a new connection.
        users = 0;
        closeOwned();
    }

    private void closeOwned() {
        // A borrowed connection is never closed here.
        if (owned && connection != null) {
            try {
                connection.close();
            } catch (RuntimeException e) {
                Logger.warn(e, "Failed to close the connection to {0}", connectionInfo.getName());
            }
            // Cleared even when closing failed, so the next use opens a new connection instead of
            // reusing the old one.
            connection = null;
        }
    }

    public MongoConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public String getName() {
        return connectionInfo.getName();
    }

    public String describe() {
        return connectionInfo.describe();
    }

    @Override
    public String toString() {
        return getName();
    }
}
