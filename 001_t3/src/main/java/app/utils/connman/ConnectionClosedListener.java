/*
 * Callback that receives the MongoConnection that has just been closed.
 */
package app.utils.connman;

public interface ConnectionClosedListener {
    void onConnectionClosed(MongoConnection connection);
}
