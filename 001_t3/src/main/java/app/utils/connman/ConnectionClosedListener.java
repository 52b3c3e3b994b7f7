package app.utils.connman;

/**
 * Called with the connection that has closed.
 */
public interface ConnectionClosedListener {
    void onConnectionClosed(Connection2 connection);
}
