package t3.utils.tree;

import t3.utils.tree.folders.ConnectionTreeLeaf;

/**
 * Adds itself to the parent's users when it is built.
 */
public class BucketNode extends CollectionItemNode {

	public BucketNode(String name, ConnectionTreeLeaf parent) {
		super(name, parent);
		// Attaching here is enough; addChild does not check for duplicates, so adding the node
		// again lists it twice.
		parent.addChild(this);
	}

	/** A GridFS bucket groups its files and chunks collections. */
	@Override
	public boolean isFolder() {
		return true;
	}

}
