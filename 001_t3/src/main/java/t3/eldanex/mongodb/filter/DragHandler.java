package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.SupplierDragSource;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * Drags a rule to another place in the query builder. While it is dragged, its group marks it and
 * the builder knows that a drag from this group is going on.
 */
class DragHandler extends SupplierDragSource {
	final ConditionFactory factory;

	DragHandler(ConditionFactory factory, Supplier getDragData) {
		super(getDragData);
		this.factory = factory;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// Marks the drag as coming from this group until dragFinished resets it.
		factory.group.callbacks.setDragging(true);
		event.image = IconRegistry.getIcon(IconKey.DragRule);
		factory.group.highlighted = factory;
		// There is no drop target yet; the drop handlers set one.
		factory.group.dropSource = null;
		factory.group.redraw();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Runs on every finish, whether the drop succeeded or was cancelled.
		factory.group.callbacks.setDragging(false);
		factory.group.highlighted = null;
		factory.group.dropSource = null;
		factory.group.redraw();
	}
}
