/*
 * Builds a tree node for one MongoDB connection and fills it with its databases as children. The
 * constructor loads the database names and, for a replica-set connection that is not a direct
 * single member, adds a ReplicaSetNode. The node's color is read from and written to the
 * connection's deployment info. toDescriptor and getState save the node as a
 * ConnectionNodeDescriptor, which can later rebuild it through the package-private constructor.
 * The tooltip text is built on a separate named thread.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public final class ConnectionNode extends SourceItem implements ArchiveImportPage {
	private MongoConnection connection;
	/**
	 * Stays null unless the constructor found a replica set that is not reached as a direct single
	 * member.
	 */
	private ReplicaSetNode replicaSet = null;
	/**
	 * Children in the order loadDatabases created them, sorted by name; DatabaseNode instances are
	 * added through addDatabase.
	 */
	private final List databases = new ArrayList();

	private static final String typeName = "ConnectionNode";

	public static ConnectionNode create(MongoConnection connection) {
		ConnectionNode node = new ConnectionNode(connection);
		// initialize runs after the constructor has loaded databases and any replica-set child.
		node.initialize();
		return node;
	}

	public ConnectionNode(MongoConnection connection) {
		this.connection = connection;
		loadDatabases(connection);
		if (connection.isReplicaSet() && !connection.isDirectSingleReplicaSet()) {
			this.replicaSet = new ReplicaSetNode(this);
		}
	}

	/**
	 * Rebuilds a node from saved state; resolveConnection throws if the connection cannot be found
	 * or opened, so construction fails.
	 */
	ConnectionNode(ConnectionNodeDescriptor descriptor, StateParams params) {
		this(descriptor.resolveConnection());
	}

	public void loadDatabases(MongoConnection connection) {
		// Clearing first lets this method be called again to reload without leaving duplicate
		// children.
		databases.clear();

		final List databaseNames = connection.getDatabaseNames();
		if (databaseNames == null) {
			// A null name list leaves the node with no databases rather than failing.
			return;
		}

		// The TreeSet sorts the names and drops duplicates, so the names b, a, a give two nodes, a
		// then b.
		for (String name : new TreeSet<String>(databaseNames)) {
			// The constructor adds the node back through addDatabase.
			new DatabaseNode(name, this);
		}
	}

	public ReplicaSetNode getReplicaSet() {
		return replicaSet;
	}

	@Override
	public String getName() {
		return connection.describe();
	}

	@SuppressWarnings("unchecked")
	public List<DatabaseNode> getDatabases() {
		return databases;
	}

	@Override
	public MongoConnection getConnection() {
		return connection;
	}

	void addDatabase(DatabaseNode database) {
		this.databases.add(database);
	}

	public void removeDatabase(DatabaseNode database) {
		databases.remove(database);
	}

	/**
	 * Linear scan that returns the first database whose name matches, or null when none does.
	 */
	public DatabaseNode findDatabase(String databaseName) {
		for (Object obj : databases) {
			DatabaseNode database = (DatabaseNode) obj;
			if (database.getName().equals(databaseName)) {
				return database;
			}
		}
		return null;
	}

	@Override
	public SourceItem getParentNode() {
		// Connections are roots of the tree, so they have no parent.
		return null;
	}

	@Override
	public void setColor(Color color) {
		connection.getDeploymentInfo().setColor(color);
	}

	@Override
	public Color getColor() {
		return connection.getDeploymentInfo().getColor();
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public void fetchToolTip(final Consumer consumer, boolean reload) {
		// With no connection, the consumer is never called.
		if (getConnection() == null) {
			return;
		}
		new NamedThread(() -> {
			MongoConnectionInfo connectionInfo = connection.getConnectionInfo();
			StringBuilder sb = new StringBuilder();
			sb.append("Connection: ");
			sb.append(connection.describe());
			sb.append("\n");

			if (connectionInfo.hasAuthentication()) {
				sb.append("User: ");
				sb.append(connectionInfo.getUserName());
				sb.append("\n");
			}

			sb.append("Server(s):");
			connection.getSortedServerDescriptions().forEach(desc -> {
				sb.append("\n\t");
				sb.append(desc.toString());
			});
			sb.append("\n");
			sb.append("Server version: ");
			sb.append(getConnection().getServerVersionString());
			sb.append("\n");
			sb.append("\n");

			if (connectionInfo.isSshEnabled()) {
				sb.append("SSH tunnel: ");
				sb.append(connectionInfo.getSshUser());
				sb.append("@");
				sb.append(connectionInfo.getSshHost());
				sb.append(":");
				sb.append(connectionInfo.getSshPort());
				sb.append("\n");
			}

			// trim drops the trailing blank line added after the server version, or the final
			// newline of the SSH line.
			consumer.accept(sb.toString().trim());
		}, "ConnectionNode#fetchAsyncToolTipText").start();
	}

	public final ConnectionNodeDescriptor toDescriptor() {
		final ConnectionNodeDescriptor descriptor = new ConnectionNodeDescriptor();
		// The server id is stored as a string; ConnectionNodeDescriptor.resolveConnection parses
		// it back with UUID.fromString.
		descriptor.put("connectionId", connection.getServerId().toString());
		descriptor.apply(connection.getConnectionInfo());
		return descriptor;
	}

	@Override
	public State getState() {
		return toDescriptor();
	}
}
