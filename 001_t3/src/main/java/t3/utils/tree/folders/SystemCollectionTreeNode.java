/*
 * Lists a database's system collections as SystemCollectionNode children, built from the names the
 * connection reports. As a NodeRegistry it stores them as collection nodes, which
 * DatabaseNode.getCollection relies on when the collections folder has no match.
 */
package t3.utils.tree.folders;

import java.util.List;

import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.registry.NodeRegistry;

/**
 * The "System" folder of a database, holding its system collections.
 */
public class SystemCollectionTreeNode extends NodeRegistry {

	public SystemCollectionTreeNode(DatabaseNode database) {
		super(database);
	}

	@Override
	protected List<?> loadNames(MongoConnection connection, String database) {
		return connection.getSystemCollections(database);
	}

	@Override
	protected void createChild(Object name) {
		new SystemCollectionNode((String) name, this);
	}

	@Override
	public String getFolderName() {
		return "$System";
	}

	@Override
	public String getName() {
		return "System";
	}
}
