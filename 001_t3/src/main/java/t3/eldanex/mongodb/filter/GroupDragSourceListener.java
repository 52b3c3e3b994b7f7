/*
 * Drag source for a condition group: on drag start it sets the shared dragging flag and the drag
 * icon, and marks the group as highlighted in its parent group; on finish it clears both. The drag
 * payload comes from the supplier passed in.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.SupplierDragSource;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.SwtHelper;

class GroupDragSourceListener extends SupplierDragSource {

	final ConditionGroup group;

	GroupDragSourceListener(ConditionGroup group, Supplier getDragData) {
		super(getDragData);
		this.group = group;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// Does nothing when the parent group widget is null or disposed, so no stale widget is
		// touched.
		if (SwtHelper.isWidgetNullOrDisposed(group.group)) {
			return;
		}
		group.callbacks.setDragging(true);
		// assign the image that shows under mouse pointer
		event.image = IconRegistry.getIcon(IconKey.DragRule);

		group.group.highlighted = group;
		// Clearing dropSource drops any leftover drop position before the parent repaints.
		group.group.dropSource = null;
		group.group.redraw();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		if (SwtHelper.isWidgetNullOrDisposed(group.group)) {
			return;
		}
		group.callbacks.setDragging(false);

		group.group.highlighted = null;
		group.group.dropSource = null;
		group.group.redraw();
	}
}
