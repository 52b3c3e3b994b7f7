package t3.utils.gui.widgets.panels;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel with a label; both keep their native background under a theme.
 */
public class LabeledPanel extends Composite {

    /**
     * Style bits go to Composite unchanged; the panel keeps no state of its own.
     */
    public LabeledPanel(Composite parent, int style) {
        super(parent, style);
    }
}
