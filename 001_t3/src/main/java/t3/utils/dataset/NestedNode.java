/*
 * Nested collection node that binds a dataset context to an optional child node and writes both
 * into a map.
 */
package t3.utils.dataset;

import java.util.Map;

public final class NestedNode extends CollectionDescriptor {
	
	public NestedNode(DatasetDefinition context) {
		super(context);
	}
	
	@Override
	protected void fillMap(Map result) {
		result.put("context", this.getContext().toMap());
		// A missing child is written as null, which fromMap reads back as no child.
		result.put("content", this.getChild() == null ? null : this.getChild().toMap());
	}
	
	static NestedNode fromMap(Map map) {
		var res = new NestedNode(DatasetDefinition.fromMap((Map)map.get("context")));
		
		if (map.get("content") == null) {
			res.setChild(null);
		} else {
			// Node.parse picks the concrete node type for the stored child.
			res.setChild(Node.parse((Map)map.get("content")));
		}
		
		return res;
	}
	
}
