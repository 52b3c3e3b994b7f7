/*
 * Supplies the export tree viewer with its nodes. The input must be a List of root nodes, and each
 * node reports its own children.
 */
package t3.utils.export.tab;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class ExportTreeContentProvider implements ITreeContentProvider {

	final ExportTab owner;

	ExportTreeContentProvider(ExportTab owner) {
		this.owner = owner;
	}


	@Override
	public Object[] getElements(Object inputElement) {
		return ((List)inputElement).toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		List<ExportTreeNode> children = ((ExportTreeNode)parentElement).getChildren();
		// A null child list is shown as no children.
		return children == null ? new Object[] {} : children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		// No parent is reported, so the viewer cannot walk upward from a node.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((ExportTreeNode)element).hasChildren();
	}
}
