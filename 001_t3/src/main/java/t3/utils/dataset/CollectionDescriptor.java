package t3.utils.dataset;

// Collection descriptor: a node bound to a dataset context, with one child node
//
public abstract class CollectionDescriptor extends Node2 {
	
	final DatasetDefinition context;
	Node2 child;
	
	CollectionDescriptor(DatasetDefinition context) {
		this.context = context;
	}
	
	public DatasetDefinition getContext() {
		return context;
	}
	
	public Node2 getChild() {
		return child;
	}
	
	/**
	 * The child may be null, and the node walks check for that before descending.
	 */
	public void setChild(Node2 child) {
		this.child = child;
	}

	public void clearChild() {
		this.child = null;
	}

}
