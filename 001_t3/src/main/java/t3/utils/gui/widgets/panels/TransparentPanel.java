package t3.utils.gui.widgets.panels;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel that takes its parent's colors under a theme.
 */
public class TransparentPanel extends Composite {

    /**
     * Style bits go to Composite unchanged; the panel keeps no state of its own.
     */
    public TransparentPanel(Composite parent, int style) {
        super(parent, style);
    }
}
