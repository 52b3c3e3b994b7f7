package t3.utils.dataset;

import java.util.Map;

/**
 * The top collection node of a spec. Its context holds the root dataset, and its child is the
 * section of the documents' top-level fields.
 */
public final class RootNode extends CollectionDescriptor {

	public RootNode(DatasetDefinition context) {
		super(context);
	}

	/**
	 * The top-level section, or null if the child is missing or is not a section.
	 */
	public FieldDescriptor getSection() {
		// A child of any other node kind also gives null, not an exception.
		return child instanceof FieldDescriptor ? (FieldDescriptor) child : null;
	}

	@Override
	protected void fillMap(Map result) {
		result.put("context", this.getContext().toMap());
		// A missing child is written as null, and fromMap then leaves the child unset.
		result.put("content", this.getChild() == null ? null : this.getChild().toMap());
	}

	static RootNode fromMap(Map map) {
		var res = new RootNode(DatasetDefinition.fromMap((Map) map.get("context")));
		if (map.get("content") != null) {
			res.setChild(Node.parse((Map) map.get("content")));
		}
		return res;
	}
}
