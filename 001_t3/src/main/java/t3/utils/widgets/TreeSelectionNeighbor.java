/*
 * Returns the data of the tree item beside the current selection: the sibling after the last
 * selected item, else the one before the first, else the parent. It returns null unless the
 * selection is non-empty, all roots or all children of one parent, and contiguous.
 */
package t3.utils.widgets;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeSelectionNeighbor {
	public static Object nextItemDataAfterSelection(TreeViewer treeView) {
		List<TreeItem> selection = Lists.newArrayList(treeView.getTree().getSelection());
		if (selection.isEmpty()) {
			return null;
		}
		else if (selection.stream().anyMatch(item -> item.getParentItem() == null) && selection.stream().anyMatch(item -> item.getParentItem() != null)) {
			// parents and children are selected
			return null;
		}
		final TreeItem parentItem;
		if (selection.stream().anyMatch(item -> item.getParentItem() == null)) { // selection roots
			parentItem = null;
		}
		else {
			List<TreeItem> parents = selection.stream().map(TreeItem::getParentItem).distinct().collect(Collectors.toList());
			if (parents.size() > 1) {
				// children from different parents are selected
				return null;
			}
			else {
				parentItem = parents.get(0);
			}
		}

		final TreeItem sibling;
		if (parentItem != null) {
			// Example: a parent with 5 children and indices 1 and 2 selected gives sibling 3; 3
			// and 4 give 2; all five give the parent; 1 and 3 fail the contiguity check since 3 -
			// 1 + 1 is 3, not 2.
			int minIndex = selection.stream().mapToInt(parentItem::indexOf).min().getAsInt();
			int maxIndex = selection.stream().mapToInt(parentItem::indexOf).max().getAsInt();
			if (minIndex == -1) {
				return null;
			}
			if ((maxIndex - minIndex+1)!=selection.size()) {
				// selection is not continuous
				return null;
			}

			if (parentItem.getItemCount() > maxIndex + 1) {
				sibling = parentItem.getItem(maxIndex + 1);
			}
			else if (minIndex > 0) {
				sibling = parentItem.getItem(minIndex - 1);
			}
			else {
				sibling = parentItem;
			}
		}
		else {
			Tree tree = selection.get(0).getParent();
			int minIndex = selection.stream().mapToInt(tree::indexOf).min().getAsInt();
			int maxIndex = selection.stream().mapToInt(tree::indexOf).max().getAsInt();
			if (minIndex == -1) {
				return null;
			}
			if ((maxIndex - minIndex+1)!=selection.size()) {
				// selection is not continuous
				return null;
			}
			if (tree.getItemCount() > maxIndex + 1) {
				sibling = tree.getItem(maxIndex + 1);
			}
			else if (minIndex > 0) {
				sibling = tree.getItem(minIndex - 1);
			}
			else {
				// Roots have no parent to fall back on, so selecting every root yields null.
				return null;
			}
		}

		return sibling.getData();
	}
}
