/*
 * Copies each mouse-move position, relative to the label, into the CrumbView, so ClickHandler can
 * tell whether a release happened inside the label.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

class MouseMoveTracker implements MouseMoveListener {
    final CrumbView view;

    MouseMoveTracker(CrumbView view) {
        this.view = view;
    }

    public void mouseMove(MouseEvent e) {
        this.view.mouseX = e.x;
        this.view.mouseY = e.y;
    }

}
