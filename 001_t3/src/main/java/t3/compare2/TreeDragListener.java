package t3.compare2;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags source tree items onto the target tree; the tab decides which items may be dragged.
 */
class TreeDragListener extends DragSourceAdapter {

	final ComparisonTab owner;

	TreeDragListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// The tab checks the selection and may cancel the drag through event.doit.
		owner.dragStart(event);
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Clears the shared local transfer after every drag, whether it was dropped or not.
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}
}
