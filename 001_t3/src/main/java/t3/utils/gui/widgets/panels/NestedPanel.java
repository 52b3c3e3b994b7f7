package t3.utils.gui.widgets.panels;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel inside a panel; it and its children keep their native background under a theme.
 */
public class NestedPanel extends Composite {

    /**
     * Style bits go to Composite unchanged; the panel keeps no state of its own.
     */
    public NestedPanel(Composite parent, int style) {
        super(parent, style);
    }
}
