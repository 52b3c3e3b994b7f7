package t3.utils.connman.provider;

import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionProvider;
import java.util.List;

/**
 * The saved connections of a connection manager, as a connection source.
 */
public class ConnectionManagerProvider implements ConnectionProvider {
    private final ConnectionManager connectionManager;

    public ConnectionManagerProvider(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public List getConnections() {
        // Passes the manager's list through as it is; nothing here filters or copies it.
        return connectionManager.getConnections();
    }
}
