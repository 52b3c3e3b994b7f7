package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import t3.utils.ConsumerDropTarget;

/**
 * Drops on the header of a group: the dragged rule or group goes to the top of the group. While
 * the drag is over the header, the insert marker is shown above the first member.
 */
class HeaderDropListener extends ConsumerDropTarget {

	final ConditionGroup group;

	HeaderDropListener(ConditionGroup group, Consumer consumer) {
		super(consumer);
		this.group = group;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// With no members there is nothing to insert above, so no marker is shown.
		if (group.members.isEmpty()) {
			return;
		}
		group.setDropTarget(group.members.get(0));
		// Pending entries pair dragEnter with dragLeave; only a leave that pops the header clears
		// the target.
		group.pushPending(group.headerArea);
		group.redraw();
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!group.popPending(group.headerArea)) {
			return;
		}
		group.setDropTarget(null);
		group.redraw();
	}

	@Override
	public void consumeDroppedData(Object data) {
		super.consumeDroppedData(data);
		// The marker is cleared after the consumer has handled the dropped data.
		group.setDropTarget(null);
		group.redraw();
	}
}
