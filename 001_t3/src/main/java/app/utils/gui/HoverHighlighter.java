/*
 * Hover feedback for clickable crumb labels. Entering the label paints the theme's
 * "tertiary-background" colour, or the system highlight shadow as a fallback. Leaving copies the
 * parent's background back, which also clears the pressed shading left by ClickHandler.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.theming.Theme;

class HoverHighlighter extends MouseTrackAdapter {

    final Label label;
    final CrumbView view;

    HoverHighlighter(CrumbView view, Label label) {
        this.view = view;
        this.label = label;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        Color highlight = Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
        this.label.setBackground(highlight);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        this.label.setBackground(this.label.getParent().getBackground());
    }

}
