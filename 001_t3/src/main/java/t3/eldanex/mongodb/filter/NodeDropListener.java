package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import t3.utils.ConsumerDropTarget;

class NodeDropListener extends ConsumerDropTarget {

	final ProjectionNode node;

	NodeDropListener(ProjectionNode node, Consumer consumer) {
		super(consumer);
		this.node = node;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// Entering a node makes it both the insert position and the hover target, and records it
		// on the drag stack.
		node.group.setInsertBefore(node);
		node.group.setHoverTarget(node.group.getInsertBefore());
		node.group.pushDragEntry(node);
		node.group.updateDropFeedback();
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		// Only the most recent entry clears the insert marker; stale leaves are ignored.
		if (!node.group.popDragEntry(node)) {
			return;
		}
		node.group.setInsertBefore(null);
		node.group.setHoverTarget(node);
		node.group.updateDropFeedback();
	}

	@Override
	public void consumeDroppedData(Object data) {
		// The marker is cleared after the drop is handled so the feedback line disappears.
		super.consumeDroppedData(data);
		node.group.setInsertBefore(null);
		node.group.updateDropFeedback();
	}

}
