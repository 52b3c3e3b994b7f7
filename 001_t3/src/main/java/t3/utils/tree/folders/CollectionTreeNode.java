/*
 * Lists a database's collections. The registry base asks loadNames for the names the connection
 * has loaded, then calls createChild for each one, so every name becomes a CollectionNode that is
 * kept in this folder and searched by name.
 */
package t3.utils.tree.folders;

import java.util.List;

import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.registry.NodeRegistry;

/**
 * The "Collections" folder of a database.
 */
public class CollectionTreeNode extends NodeRegistry {

	public CollectionTreeNode(DatabaseNode database) {
		super(database);
	}

	@Override
	protected List<?> loadNames(MongoConnection connection, String database) {
		return connection.getCollections(database, false);
	}

	@Override
	protected void createChild(Object name) {
		new CollectionNode((String) name, this).showLoading();
	}

	@Override
	public String getFolderName() {
		return "$Collections";
	}

	@Override
	public String getName() {
		return "Collections";
	}
}
