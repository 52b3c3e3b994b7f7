/*
 * Adds nothing to InfoPopup: every argument reaches the superclass unchanged.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The {@link InfoPopup} showing the statistics of a tree node.
 */
public class StatsPopup extends InfoPopup {

    public StatsPopup(Point location, Shell parent, Control control, Runnable onClick, Runnable onClose,
            boolean closeOnClickAway, boolean closeOnEscape, Color background) {
        // As in InfoPopup, a null background falls back to the tool tip color and onClose runs
        // when the popup's shell is disposed.
        super(location, parent, control, onClick, onClose, closeOnClickAway, closeOnEscape, background);
    }
}
