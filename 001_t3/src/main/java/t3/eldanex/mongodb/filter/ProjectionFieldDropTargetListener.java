/*
 * Drop-target listener on a whole projection row. Entering marks the row as insertion point and
 * hover target and pushes it onto the container's drag stack. Leaving pops it, and on a matching
 * pop keeps it only as the hover target. The drop goes to the Consumer through ConsumerDropTarget,
 * and the insertion point is cleared after that.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import t3.utils.ConsumerDropTarget;

class ProjectionFieldDropTargetListener extends ConsumerDropTarget {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionField projectionField;

    // ================================================================================
    // Constructors
    // ================================================================================

    ProjectionFieldDropTargetListener(final ProjectionField projectionField,
                                             final Consumer consumer) {
        super(consumer);
        this.projectionField = projectionField;
    }

    // ================================================================================
    // Methods/Event Handlers
    // ================================================================================

    @Override
    public void dragEnter(final DropTargetEvent e) {
        // Unlike the combo's drop listener, this one runs whether or not the row is included.
        projectionField.container.setInsertBefore(projectionField);
        projectionField.container.setHoverTarget(projectionField.container.getInsertBefore());
        projectionField.container.pushDragEntry(projectionField);
        projectionField.container.redraw();
    }

    @Override
    public void dragLeave(final DropTargetEvent e) {
        // When popDragEntry returns false, the insertion point and hover target stay as they are.
        if (!projectionField.container.popDragEntry(projectionField)) {
            return;
        }
        projectionField.container.setInsertBefore(null);
        projectionField.container.setHoverTarget(projectionField);
        projectionField.container.redraw();
    }

    @Override
    public void consumeDroppedData(final Object data) {
        // The consumer set up in ProjectionField.addDropTarget sets and uses the insertion point,
        // so it has to run before the insertion point is cleared here.
        super.consumeDroppedData(data);
        projectionField.container.setInsertBefore(null);
        projectionField.container.redraw();
    }
}
