/*
 * Builds BucketNode children, one for each GridFS bucket name the connection reports for the
 * database, and shows them under the "GridFS Buckets" title.
 */
package t3.utils.tree.folders;

import java.util.List;

import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.BucketNode;

/**
 * The "GridFS Buckets" folder of a database.
 */
public class ProcedureTreeNode extends ConnectionTreeLeaf<BucketNode> {

	public ProcedureTreeNode(DatabaseNode database) {
		super(database);
	}

	@Override
	protected List<?> loadNames(MongoConnection connection, String database) {
		return connection.getGridFsBuckets(database);
	}

	@Override
	protected void createChild(Object name) {
		// Each loaded element must be a String; anything else fails the cast.
		new BucketNode((String) name, this);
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
