/*
 * Abstract connection manager that adds text formatting (with optional passwords and names),
 * lookup by name and asynchronous connecting, reporting progress through a ConnectionLogger. The
 * abstract methods are package-private, so only classes in this package can implement them.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;

public abstract class ConnectionManagerModel extends AbstractConnectionManager {

	abstract String formatConnection(MongoConnectionInfo connection, boolean includePasswords, boolean includeName);

	abstract String formatConnections(Collection connections, boolean includePasswords, boolean includeName);

	abstract MongoConnectionInfo findConnectionByName(String name);

	abstract List findConnectionsByName(String name);

	abstract ListenableFuture connectAsync(MongoConnectionInfo connection, ConnectionLogger logger);
}
