package app.utils.connman;

/**
 * The shared JDBC connection of a {@link LazyConnection}: opened from the owner's SQL connection
 * settings for the first user and closed when the last user releases it.
 */
class SessionLease extends RefCountedLazyValue {
    private final LazyConnection owner;

    SessionLease(LazyConnection owner) {
        this.owner = owner;
    }

    /**
     * Runs only for the first user; the owner's parent opens the connection.
     */
    @Override
    protected Object create() throws Exception {
        return owner.getParent().openConnection();
    }

    /**
     * The cast requires create's value to be a jdbc SqlConnection; any other type throws
     * ClassCastException.
     */
    @Override
    protected void destroy(Object v) throws Exception {
        ((t3.veltavio.jdbc.SqlConnection) v).close();
    }
}
