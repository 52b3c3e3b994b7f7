/*
 * Drop tracking for a group's content area: entering above the first member targets that member,
 * otherwise the last live drop source is reused; leaving pops the pending entry and keeps the
 * target as the next source. Each change repaints the group.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import t3.utils.ConsumerDropTarget;
import t3.utils.widgets.SwtHelper;

class GroupDropListener extends ConsumerDropTarget {

	final ConditionGroup group;

	GroupDropListener(ConditionGroup group, Consumer onDrop) {
		super(onDrop);
		this.group = group;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (group.members.isEmpty()) {
			group.redraw();
			return;
		}
		// Compares display coordinates: the first member's top-left converted to display space
		// against the event's y, which SWT gives in display coordinates.
		if (group.members.get(0).toDisplay(0, 0).y > event.y) {
			group.dropTarget = group.members.get(0);
			group.dropSource = group.dropTarget;
			group.pendingStack.add(group.contentArea);
			group.redraw();
		}
		else if (!SwtHelper.isWidgetNullOrDisposed(group.dropSource)) {
			group.dropTarget = group.dropSource;
			group.pendingStack.add(group.contentArea);
			group.redraw();
		}
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		// Stops early when popPending reports that the content area was not the entry to pop.
		if (!group.popPending(group.contentArea)) {
			return;
		}
		group.dropSource = group.dropTarget;
		group.dropTarget = null;
		group.redraw();
	}

}
