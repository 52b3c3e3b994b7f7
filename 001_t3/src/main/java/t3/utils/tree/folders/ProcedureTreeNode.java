package t3.utils.tree.folders;

import java.util.List;

import app.utils.connman.MongoConnection;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.UserNode;

/**
 * The "GridFS Buckets" folder of a database.
 */
public class ProcedureTreeNode extends ConnectionTreeLeaf<UserNode> {

	public ProcedureTreeNode(CollectionNode database) {
		super(database);
	}

	@Override
	protected List<?> loadNames(MongoConnection connection, String database) {
		return connection.getGridFsBuckets(database);
	}

	@Override
	protected void createChild(Object name) {
		new UserNode((String) name, this);
	}

	@Override
	public String getFolderName() {
		return "$GridFS";
	}

	@Override
	public String getName() {
		return "GridFS Buckets";
	}
}
