/*
 * Builds the connection test request for one ConnectionNode. Only version 1 exists, so execute
 * sends it and has no older version to fall back to.
 */
package t3.utils.online.probe;

import app.utils.connman.ConnectionNode;
import t3.utils.online.client.ClientRequest;
import t3.utils.online.client.RequestFactory;

public class ConnectionTestFactory extends RequestFactory {
    final ConnectionNode node;

    public ConnectionTestFactory(final ConnectionNode node) {
        this.node = node;
    }

    @Override
    public int latestVersion() {
        return 1;
    }

    @Override
    public ClientRequest requestFor(final int requestVersion) {
        // Any other version, including one named by the server, throws IllegalArgumentException.
        switch (requestVersion) {
            case 1:
                return new TestConnectionRequest(this);
            default:
                throw new IllegalArgumentException(String.format("version %d is not supported",
                        requestVersion));
        }
    }
}
