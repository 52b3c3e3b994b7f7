package t3.utils.tree.registry;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.folders.ConnectionTreeLeaf;

/**
 * A folder of collection nodes; each node registers itself here when it is built.
 */
public abstract class NodeRegistry extends ConnectionTreeLeaf<CollectionNode> {

	protected NodeRegistry(DatabaseNode database) {
		super(database);
	}

	/**
	 * Appends like addChild, with no duplicate check, so a node that registered itself must not be
	 * registered again.
	 */
	public void register(CollectionNode node) {
		addChild(node);
	}
}
