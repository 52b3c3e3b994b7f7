package app.utils.connman;

/*
 * A closeable connection that can report whether it has been closed
 */
public interface ManagedConnection extends AutoCloseable
{
    /**
     * True once the connection has been closed.
     */
    boolean isClosed();
}
