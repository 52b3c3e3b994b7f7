package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import app.utils.document.DocumentField;
import t3.utils.DragDataStore;

/**
 * Drops on the field or value of a rule. A document field dragged from a result view makes the
 * rule test that field for its value; a rule or group dragged inside the builder moves before this
 * rule. The control is highlighted while a drag is over it.
 */
class DropHandler extends DropTargetAdapter {
	final ConditionFactory factory;
	final Control control;
	final Color background;
	final Color foreground;

	DropHandler(ConditionFactory factory, Control control, Color background, Color foreground) {
		this.factory = factory;
		this.control = control;
		this.background = background;
		this.foreground = foreground;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// These are system selection colors; the saved background and foreground bring the control
		// back.
		control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		control.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		control.setBackground(background);
		control.setForeground(foreground);
	}

	@Override
	public void drop(DropTargetEvent event) {
		// The colors are restored before the checks, so a drop that is ignored still ends the
		// highlight.
		control.setBackground(background);
		control.setForeground(foreground);
		// Only text drops carry a DragDataStore key; all other drops are ignored.
		if (!TextTransfer.getInstance().isSupportedType(event.currentDataType) || !(event.data instanceof String)) {
			return;
		}
		// The dropped text is a key into DragDataStore.
		Object draggedData = DragDataStore.take((String) event.data);
		if (draggedData instanceof List) {
			List list = (List) draggedData;
			// Only the first dragged field is used, since a rule tests one field.
			if (!list.isEmpty() && list.get(0) instanceof DocumentField) {
				DocumentField field = (DocumentField) list.get(0);
				if (ValueEditor.isSupportedType(field.getFieldType())) {
					// The rule gets a new DocumentField built from the path, type and value, not
					// the dragged object itself.
					factory.setField(new DocumentField(field.getPath(), field.getFieldType(), field.getValue()));
				} else {
					// The rule stays unchanged; the user only sees the error.
					EmptyGroupPane.showUnsupportedTypeError(control.getShell());
				}
			}
		} else if (draggedData instanceof ProjectionNode) {
			// The target is set first, so dropOn places the moved node before this rule.
			factory.group.setDropTarget(factory);
			factory.group.dropOn((ProjectionNode) draggedData);
		}
	}
}
