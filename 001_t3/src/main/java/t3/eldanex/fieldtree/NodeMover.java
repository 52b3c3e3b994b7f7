/*
 * Reorders a tree node among its siblings by swapping it with the next or previous entry in its
 * parent's children list, then refreshes the tree viewer. Both moves return false and change
 * nothing for a null node or one already at the edge. moveUp also reselects the node before
 * refreshing. Any node passed in needs a non-null parent.
 */
package t3.eldanex.fieldtree;

import java.util.Collections;

public class NodeMover {

	protected NodeMover() {
	}

	protected boolean moveDown(MaskingNode maskingUnit, FieldTreePanel fieldTreePanel) {
		if (maskingUnit == null) {
			return false;
		}

		MaskingNode parent = maskingUnit.getParent();
		int currentIndex = parent.getChildren().indexOf(maskingUnit);

		if (currentIndex == parent.getChildren().size() - 1) {
			return false; // already last
		}

		Collections.swap(parent.getChildren(), currentIndex, currentIndex + 1);
		fieldTreePanel.getTreeViewer().refresh();
		return true;
	}

	protected boolean moveUp(MaskingNode maskingUnit, FieldTreePanel fieldTreePanel) {
		if (maskingUnit == null) {
			return false;
		}

		MaskingNode parent = maskingUnit.getParent();

		int currentIndex = parent.getChildren().indexOf(maskingUnit);
		if (currentIndex == 0) {
			return false; // already first
		}

		Collections.swap(parent.getChildren(), currentIndex, currentIndex - 1);

		fieldTreePanel.selectField(maskingUnit);

		fieldTreePanel.getTreeViewer().refresh();
		return true;
	}
}
