/*
 * Feeds a JFace tree with the mapping hierarchy. The input array of relation mappings forms the
 * roots, and containers expose their children unless they are hidden, so a hidden container is
 * shown as a leaf.
 */
package t3.eldanex.editors;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.MappingContainer;
import t3.utils.sqlexport.mongomappings.RelationMapping;

class MappingContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements (Object inElement) {
		RelationMapping[] data = (RelationMapping[]) inElement;
		// A null input gives an empty tree; the cast above lets null through.
		if (data == null) return new Object[0];
		return data;
	}

	@Override
	public Object[] getChildren(Object parent) {
		Object [] children = new Object[0];
		// Only visible containers yield children, which matches the answer hasChildren gives
		// below.
		if (parent instanceof MappingContainer) {
			MappingContainer cmap = (MappingContainer) parent;
			if (!cmap.isHidden()) {
				children = cmap.getChildren().toArray();
			}
		}
		return children;
	}

	@Override
	public Object getParent(Object element) {
		// Assumes every element in the tree is a FieldMapping; any other element makes this cast
		// fail.
		FieldMapping fmap = (FieldMapping) element;
		return fmap.getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof MappingContainer) {
			MappingContainer cmap = (MappingContainer) element;
			if (!cmap.isHidden()) {
				return !cmap.getChildren().isEmpty();
			}
		}
		return false;
	}

}
