/*
 * Drop listener for one ProjectionNode: entering makes the node its group's drop target and pushes
 * it on the group's pending stack, leaving pops it and records it as previous, and a drop clears
 * the target after delivering the data.
 */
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
		node.group.setDropTarget(node);
		node.group.setPrevious(node.group.getDropTarget());
		node.group.pushPending(node);
		node.group.redraw();
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!node.group.popPending(node)) {
			return;
		}
		node.group.setDropTarget(null);
		node.group.setPrevious(node);
		node.group.redraw();
	}

	@Override
	public void consumeDroppedData(Object data) {
		super.consumeDroppedData(data);
		node.group.setDropTarget(null);
		node.group.redraw();
	}

}
