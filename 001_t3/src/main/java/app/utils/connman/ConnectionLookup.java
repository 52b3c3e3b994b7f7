/*
 * Single-method callback that maps a UUID to a connection info.
 */
package app.utils.connman;

import java.util.UUID;

@FunctionalInterface
public interface ConnectionLookup {

    MongoConnectionInfo findConnection(UUID group);

}
