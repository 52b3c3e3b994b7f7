/*
 * Mouse listener for a clickable crumb label. Pressing the button darkens the label's background
 * and releasing it lightens it. If the release happens inside the label, the crumb's DocsViewModel
 * action is passed to the consumer.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Label;

class ClickHandler extends MouseAdapter {
    final Label label;
    final Crumb crumb;
    final Consumer action;
    final CrumbView view;

    ClickHandler(CrumbView view, Label label, Crumb crumb, Consumer action) {
        this.view = view;
        this.label = label;
        this.crumb = crumb;
        this.action = action;
    }

    /**
     * Gives the label a pressed look while the button is held; HoverHighlighter's mouseExit later
     * restores the parent's background.
     */
    public void mouseDown(MouseEvent e) {
        Color highlight = this.label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        this.label.setBackground(highlight);
    }

    @Override
    public void mouseUp(MouseEvent e) {
        Color highlight = this.label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        this.label.setBackground(highlight);
        // mouseX and mouseY are label-relative values written by MouseMoveTracker. For a label of
        // size 80x20, a last move at (30,10) fires the action and one at (90,10) does not.
        Point size = this.label.getSize();
        // Only fire when the button is released while still over the label
        if (this.view.mouseX < size.x && this.view.mouseY < size.y && this.crumb != null && this.action != null) {
            this.action.accept(this.crumb.getAction());
        }
    }

}
