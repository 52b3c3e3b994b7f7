/*
 * Wraps a SqlConnection parent and hands out a JDBC-level connection through a SessionLease loader
 * built with this wrapper. getValue passes interruption, connection and runtime errors through
 * unchanged and wraps any other exception in a ConnectionException. cancel releases the loader.
 */
package app.utils.connman;

import t3.veltavio.connection.SqlConnection;

public class LazyConnection {
    final SqlConnection parent;
    private final RefCountedLazyValue loader;

    public LazyConnection(SqlConnection parent) {
        this.loader = new SessionLease(this);
        this.parent = parent;
    }

    public t3.veltavio.jdbc.SqlConnection getValue() throws InterruptedException, ConnectionException {
        try {
            return (t3.veltavio.jdbc.SqlConnection) loader.get();
        } catch (InterruptedException | ConnectionException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    public void cancel() throws Exception {
        loader.release();
    }

    public SqlConnection getParent() {
        return parent;
    }
}
