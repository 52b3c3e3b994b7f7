/*
 * Tracks where a dragged item would land while a drag passes over a ProjectionContainer. It sets
 * the container's insertBefore and hoverTarget fields and asks it to redraw. The Consumer given
 * here goes to ConsumerDropTarget, which handles the drop itself; this class only overrides
 * dragEnter and dragLeave.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

import t3.utils.ConsumerDropTarget;
import t3.utils.widgets.SwtHelper;

class ContainerDropListener extends ConsumerDropTarget {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionContainer container;

    // ================================================================================
    // Constructors
    // ================================================================================

    ContainerDropListener(final ProjectionContainer container, final Consumer consumer) {
        super(consumer);
        this.container = container;
    }

    // ================================================================================
    // Drop Event Handlers
    // ================================================================================

    @Override
    public void dragEnter(final DropTargetEvent event) {
        // An empty container has no first child to measure against, so it only repaints and leaves
        // insertBefore untouched.
        if (container.children.isEmpty()) {
            container.redraw();
            return;
        }
        final ProjectionItem first = (ProjectionItem) container.children.get(0);
        // toDisplay(0, 0) gives the first child's top-left corner in display coordinates, the same
        // space as event.y. With that corner at y 100 and the pointer at event.y 90, the pointer
        // is above the first child, so the drop goes before it.
        final Point display = first.toDisplay(0, 0);
        if (display.y > event.y) {
            container.insertBefore = (ProjectionItem) container.children.get(0);
            container.hoverTarget = container.insertBefore;
            container.dragHistory.add(container);
            container.redraw();
        } else if (!SwtHelper.isWidgetNullOrDisposed(container.hoverTarget)) {
            container.insertBefore = container.hoverTarget;
            container.dragHistory.add(container);
            container.redraw();
        }
    }

    @Override
    public void dragLeave(final DropTargetEvent event) {
        // The insertion point is cleared only when popDragEntry returns true for this container;
        // on false the method returns with insertBefore and hoverTarget as they were.
        if (!container.popDragEntry(container)) {
            return;
        }
        // The old insertion point becomes the hover target, so that position stays marked after
        // the pointer has left.
        container.hoverTarget = container.insertBefore;
        container.insertBefore = null;
        container.redraw();
    }
};
