/*
 * Records the pointer in display coordinates and the parent's location in the shared references on
 * mouse down, and clears the start point on mouse up, which stops DragMoveListener from moving the
 * parent.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Starts dragging the parent on mouse down in the control and ends it on mouse up.
 */
class DragStartListener extends MouseAdapter {
    final AtomicReference<Point> dragStart;
    final Control control;
    final AtomicReference<Point> dragParentLoc;
    final Control parent;

    DragStartListener(AtomicReference<Point> dragStart, Control control, AtomicReference<Point> dragParentLoc,
            Control parent) {
        this.dragStart = dragStart;
        this.control = control;
        this.dragParentLoc = dragParentLoc;
        this.parent = parent;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Display coordinates stay fixed while the parent, and any control inside it, is being
        // moved.
        dragStart.set(control.toDisplay(e.x, e.y));
        dragParentLoc.set(parent.getLocation());
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Only the start point is cleared. The stored parent location stays and is overwritten on
        // the next mouse down.
        dragStart.set(null);
    }
}
