package t3.utils.dataset;

// Collection descriptor: a node bound to a dataset context, with one child node
//
public abstract class CollectionDescriptor extends Node {
	
	final DatasetDefinition context;
	Node child;
	
	CollectionDescriptor(DatasetDefinition context) {
		this.context = context;
	}
	
	public DatasetDefinition getContext() {
		return context;
	}
	
	public Node getChild() {
		return child;
	}
	
	/**
	 * The child may be null, and the node walks check for that before descending.
	 */
	public void setChild(Node child) {
		this.child = child;
	}

	public void clearChild() {
		this.child = null;
	}

}
