/*
 * Feeds the import tree: the input is a collection of root nodes, and children come from each
 * node's getChildren.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class ImportTreeContentProvider implements ITreeContentProvider {
	@Override
	public Object[] getElements(Object input) {
		// The input must be a Collection, or the cast fails.
		final Collection<?> nodes = (Collection<?>) input;
		return nodes.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		final ImportNode node = (ImportNode) parentElement;
		// Sorts a copy by original name, so the node's own list keeps its order and renaming does
		// not move rows. For example, children "b" and "a" display as "a", "b".
		final List<ImportNode> copy = new ArrayList<>(node.getChildren());
		copy.sort(Comparator.comparing(ImportNode::getOriginalName));
		return copy.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((ImportNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((ImportNode) element).hasChildren();
	}
}
