/*
 * Drop target that keeps the key-based drop handling it inherits and adds highlighting: while a
 * text drag hovers, the control and its direct children take the highlight colors. On leave they
 * take the parent's colors again.
 */
package t3.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.ColorUtils;
import app.utils.gui.HintTextBox;
import t3.utils.gui.theming.ThemeManager;

public class HighlightingDropTarget extends ConsumerDropTarget {

    protected Control control;

    public HighlightingDropTarget(Control control, Consumer consumer) {
        super(consumer);
        this.control = control;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Only text drags are highlighted, but dragLeave restores the colors for any drag type.
        if(TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
            // do highlighting
            if(!control.isDisposed()) {
                Color background = ColorUtils.getHighlightBackground();
                Color foreground = ColorUtils.getHighlightForeground();
                applyHighlight(control, background, foreground, true);
            }
        }

    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        // undo highlighting
        if(!control.isDisposed()) {
            // Restores the parent's current colors rather than colors saved on enter, so a control
            // that had its own colors ends up with its parent's.
            Color background = control.getParent().getBackground();
            Color foreground = control.getParent().getForeground();
            applyHighlight(control, background, foreground, true);
        }
    }

    /**
     * deep is true only for the target itself and children are called with false, so the highlight
     * reaches exactly one level down. Only Composite and Label instances are recolored, and any
     * other control is skipped.
     */
    protected void applyHighlight(Control control, Color background, Color foreground, boolean deep) {
        // apply highlight to the drag target and, when deep, to its direct children
        // if we're on mac and using a custom theme then we also don't apply the highlights to hint text boxes since they already have special highlighting
        if(control instanceof Composite || control instanceof Label) {
            control.setBackground(background);
            control.setForeground(foreground);
        }
        if(deep && control instanceof Composite) {
            Composite cc = ((Composite) control);
            for (Control child : cc.getChildren()) {
                // Disposed children are skipped, and so are HintTextBox children on macOS under a
                // custom theme.
                if(!child.isDisposed() && !(Platform.isMac() && ThemeManager.instance.isCustomTheme() && child instanceof HintTextBox)) {
                    applyHighlight(child, background, foreground, false);
                }
            }
        }
    }
}
