package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a dataset spec tree: a collection node (root or nested), a section of named fields,
 * or a value taken from one column. Nodes serialize to maps tagged with their kind under TYPE_KEY.
 */
public abstract class Node {

	static final String TYPE_KEY = "NODE_TYPE";
	static final String TYPE_ROOT = "ROOT";
	static final String TYPE_NESTED = "NESTED";
	static final String TYPE_SECTION = "SECTION";
	static final String TYPE_VALUE = "VALUE";

	/**
	 * Final, so every node map carries its kind tag and subclasses only add content through
	 * fillMap. The tag is put first, so a "NODE_TYPE" key written by fillMap would replace it.
	 */
	public final Map toMap() {
		Map result = new HashMap();
		result.put(TYPE_KEY, typeName());
		fillMap(result);
		return result;
	}

	/**
	 * A new Node subclass needs a case here and one in parse; without them toMap throws for it.
	 */
	private String typeName() {
		if (this instanceof RootNode) return TYPE_ROOT;
		if (this instanceof NestedNode) return TYPE_NESTED;
		if (this instanceof FieldDescriptor) return TYPE_SECTION;
		if (this instanceof IndexDescriptor) return TYPE_VALUE;
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Puts the node's own content into the map.
	 */
	protected abstract void fillMap(Map result);

	/**
	 * Reads a node written by toMap; an unknown kind throws.
	 */
	static Node parse(Map map) {
		String type = (String) map.get(TYPE_KEY);
		// A map without a tag is rejected instead of being read as some default kind.
		if (type == null) throw new UnsupportedOperationException("Node without type");
		switch (type) {
			case TYPE_ROOT:
				return RootNode.fromMap(map);
			case TYPE_NESTED:
				return NestedNode.fromMap(map);
			case TYPE_SECTION:
				return FieldDescriptor.fromMap(map);
			case TYPE_VALUE:
				return IndexDescriptor.fromMap(map);
			default:
				throw new UnsupportedOperationException(type);
		}
	}
}
