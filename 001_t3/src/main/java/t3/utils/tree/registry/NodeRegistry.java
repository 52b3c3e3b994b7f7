package t3.utils.tree.registry;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.GridFsNode;
import t3.utils.tree.folders.ConnectionTreeLeaf;

/**
 * A folder of collection nodes; each node registers itself here when it is built.
 */
public abstract class NodeRegistry extends ConnectionTreeLeaf<GridFsNode> {

	protected NodeRegistry(CollectionNode database) {
		super(database);
	}

	public void register(GridFsNode node) {
		addChild(node);
	}
}
