/*
 * Moves the parent control as the mouse moves, using a start point and parent location held in
 * shared references. DragStartListener sets those references on mouse down, and while the start
 * point is null nothing moves.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * While a drag is on, moves the parent by the distance the mouse went since the drag started.
 */
class DragMoveListener implements MouseMoveListener {
    final AtomicReference<Point> dragStart;
    final Control control;
    final Control parent;
    final AtomicReference<Point> dragParentLoc;

    DragMoveListener(AtomicReference<Point> dragStart, Control control, Control parent,
            AtomicReference<Point> dragParentLoc) {
        this.dragStart = dragStart;
        this.control = control;
        this.parent = parent;
        this.dragParentLoc = dragParentLoc;
    }

    @Override
    public void mouseMove(MouseEvent e) {
        Point start = dragStart.get();
        if (start == null || parent.isDisposed()) {
            return;
        }
        // Pointer and start are both in display coordinates. For example, start (100,50), pointer
        // (130,45) and stored origin (10,10) give a new location of (40,5).
        Point now = control.toDisplay(e.x, e.y);
        Point origin = dragParentLoc.get();
        parent.setLocation(origin.x + now.x - start.x, origin.y + now.y - start.y);
    }
}
